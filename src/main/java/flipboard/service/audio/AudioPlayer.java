/*
 * Plays one song at a time through an Android MediaPlayer and tells observers about activation,
 * song changes, player state and errors. play releases any previous MediaPlayer, sets the flags
 * and starts asynchronous preparation. The prepared listener then starts playback, while
 * completion and fail both end in stop. release resets playing and buffering and frees the
 * MediaPlayer. stop also clears active, and notifies only when the player was active.
 */
package flipboard.service.audio;

import android.media.MediaPlayer;

import flipboard.model.FeedItem;
import flipboard.util.DisplayFormats;
import flipboard.util.ObserverList;

/**
 * The app's audio player: the one that exists (player, null when none; FlipboardManager.getAudioPlayer
 * makes it), what it plays, and the events it sends its observers.
 */
public class AudioPlayer extends ObserverList<AudioPlayer, AudioEvent, Object> {
    public static AudioPlayer player;
    public static final DisplayFormats log = DisplayFormats.forName("audio");

    protected boolean playing;
    boolean active;
    boolean buffering;
    FeedItem currentSong;
    MediaPlayer mediaPlayer;

    public boolean isPlaying() {
        return playing;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBuffering() {
        return buffering;
    }

    public FeedItem getCurrentSong() {
        return currentSong;
    }

    /**
     * Streams the song's audio (its sourceURL); the player becomes active and buffers until the
     * stream is prepared, then plays. It counts as playing from the start, so that those told it
     * became active (the scrubber's playback header) see it playing.
     */
    public synchronized void play(FeedItem song) {
        // Frees the previous MediaPlayer before a new one is made, so two songs never play at
        // once.
        release();
        currentSong = song;
        buffering = true;
        playing = true;
        // AUDIO_BECAME_ACTIVE is sent only on the inactive-to-active change; playing a second song
        // while active sends just SONG_CHANGED.
        if (!active) {
            active = true;
            notifyObservers(AudioEvent.AUDIO_BECAME_ACTIVE, null);
        }
        notifyObservers(AudioEvent.SONG_CHANGED, song);
        MediaPlayer mp = mediaPlayer = new MediaPlayer();
        // Runs after play has returned, once preparation ends; buffering is cleared before
        // observers hear PREPARED and STARTED.
        mp.setOnPreparedListener(m -> {
            buffering = false;
            notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.PREPARED);
            m.start();
            notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.STARTED);
        });
        mp.setOnErrorListener((m, what, extra) -> {
            // Returning true marks the error handled, so MediaPlayer does not also call the
            // completion listener for it.
            fail("error " + what + "/" + extra);
            return true;
        });
        mp.setOnCompletionListener(m -> stop());
        try {
            mp.setDataSource(song.sourceURL);
            mp.prepareAsync();
        } catch (Exception e) {
            // Any exception from setDataSource or prepareAsync goes to fail, which logs it, sends
            // PLAYER_ERROR and stops.
            fail(e.toString());
        }
    }

    public synchronized void stop() {
        release();
        // Stopping an inactive player only releases; no events are sent. currentSong stays set
        // either way.
        if (active) {
            active = false;
            notifyObservers(AudioEvent.PLAYERSTATE_CHANGED, PlayerState.STOPPED);
            notifyObservers(AudioEvent.AUDIO_BECAME_INACTIVE, null);
        }
    }

    void fail(String why) {
        // A null currentSong is logged as null rather than throwing.
        log.warning("cannot play %s: %s", currentSong == null ? null : currentSong.sourceURL, why);
        notifyObservers(AudioEvent.PLAYER_ERROR, why);
        stop();
    }

    void release() {
        // Cleared even when there is no MediaPlayer, so play can rely on release resetting the
        // flags.
        playing = false;
        buffering = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
