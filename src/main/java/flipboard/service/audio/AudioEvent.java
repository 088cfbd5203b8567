/*
 * Events the audio player sends observers about activity, songs, player state and errors.
 */
package flipboard.service.audio;

/**
 * What the audio player tells its observers.
 */
public enum AudioEvent {
    AUDIO_BECAME_ACTIVE,
    AUDIO_BECAME_INACTIVE,
    SONG_CHANGED,
    PLAYERSTATE_CHANGED,
    PLAYER_ERROR,
    MEDIAPLAYERSERVICE_UNREACHABLE
}
