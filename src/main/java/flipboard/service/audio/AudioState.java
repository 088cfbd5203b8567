/*
 * Three display states a page uses to show audio playback.
 */
package flipboard.service.audio;

/**
 * How a page shows the audio: not playing, buffering or playing.
 */
public enum AudioState {
    NOT_PLAYING,
    BUFFERING,
    PLAYING
}
