/*
 * Maps each audio player event to an AudioState and pushes that state, with the current song, to
 * every page view in the pager. A player error also shows a toast, with offline wording when the
 * network is down. Becoming active or inactive also switches which audio stream the volume keys
 * control, and posts a scrubber playback refresh. The state starts as not playing, so any event
 * that sets nothing, the default branch included, still pushes NOT_PLAYING to the pages.
 */
package flipboard.gui.section;

import android.content.Context;
import android.media.AudioManager;

import flipboard.activities.FlipboardActivity;
import flipboard.app.Str;
import flipboard.gui.Toaster;
import flipboard.gui.flipping.FlipCell;
import flipboard.io.NetworkManager;
import flipboard.service.audio.AudioEvent;
import flipboard.service.audio.AudioState;
import flipboard.service.audio.PlayerState;
import flipboard.util.ChangeObserver;

import java.util.Iterator;

final class AudioStateListener implements ChangeObserver {
    final SectionFragment fragment;

    AudioStateListener(SectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object observable, Object event, Object arg) {
        AudioEvent audioevent = (AudioEvent) event;
        Context context = fragment.getActivity();
        // This is the default for every branch that leaves it alone; for example,
        // AUDIO_BECAME_INACTIVE, and AUDIO_BECAME_ACTIVE while not buffering, both push
        // NOT_PLAYING.
        AudioState audiostate = AudioState.NOT_PLAYING;
        switch (audioevent) {
            default:
                break;

            case PLAYER_ERROR:
                // The toast needs a running FlipboardActivity; without one the error shows
                // nothing, but the pages still get NOT_PLAYING.
                if (context instanceof FlipboardActivity) {
                    FlipboardActivity flipboardactivity = (FlipboardActivity) context;
                    if (flipboardactivity.isRunning()) {
                        if (!NetworkManager.instance.isConnected()) {
                            Toaster.showError(flipboardactivity, context.getString(Str.audio_error_offline));
                        } else {
                            Toaster.showError(flipboardactivity, context.getString(Str.audio_error));
                        }
                    }
                }
                audiostate = AudioState.NOT_PLAYING;
                break;

            case MEDIAPLAYERSERVICE_UNREACHABLE:
                audiostate = AudioState.NOT_PLAYING;
                break;

            // A song change is shown as buffering; PLAYING only comes from a later
            // PLAYERSTATE_CHANGED carrying STARTED.
            case SONG_CHANGED:
                audiostate = AudioState.BUFFERING;
                break;

            case AUDIO_BECAME_ACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                // BUFFERING is pushed only when the player is both active and buffering; otherwise
                // this event pushes the default NOT_PLAYING.
                if (fragment.audioPlayer.isActive() && fragment.audioPlayer.isBuffering()) {
                    audiostate = AudioState.BUFFERING;
                }
                fragment.manager.runOnUiThread(new AudioActivePoster(this));
                break;

            case AUDIO_BECAME_INACTIVE:
                ((FlipboardActivity) context).setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                fragment.manager.runOnUiThread(new AudioInactivePoster(this));
                break;

            case PLAYERSTATE_CHANGED:
                // arg must be a PlayerState. PREPARED means buffering, STARTED means playing,
                // anything else not playing.
                PlayerState playerstate = (PlayerState) arg;
                switch (playerstate) {
                    default:
                        audiostate = AudioState.NOT_PLAYING;
                        break;

                    case PREPARED:
                        audiostate = AudioState.BUFFERING;
                        break;

                    case STARTED:
                        audiostate = AudioState.PLAYING;
                        break;
                }
                break;
        }

        // With no pager there are no pages to update, and the state computed above is dropped.
        if (fragment.pager != null) {
            FlipCell flippableview;
            // Every page view must be an ItemViewHolder, or the cast fails.
            for (Iterator iterator = fragment.pager.getFlippableViews().iterator(); iterator.hasNext(); ((ItemViewHolder) flippableview.getView()).setAudioState(audiostate, fragment.audioPlayer.getCurrentSong())) {
                flippableview = (FlipCell) iterator.next();
            }

        }
    }
}
