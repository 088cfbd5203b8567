/*
 * MediaPlayer lifecycle states sent as PLAYERSTATE_CHANGED data.
 */
package flipboard.service.audio;

/**
 * The media player's state, sent with PLAYERSTATE_CHANGED.
 */
public enum PlayerState {
    PREPARING,
    PREPARED,
    STARTED,
    PAUSED,
    STOPPED
}
