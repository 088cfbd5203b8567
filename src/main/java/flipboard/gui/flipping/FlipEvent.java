/*
 * Names each stage of a flip, from its start through completion to when no flip is left.
 */
package flipboard.gui.flipping;

/**
 * What the flip container tells its flip listeners. FLIP_WILL_COMPLETE and FLIP_FINISHED carry the
 * FlipDirection; FLIP_STARTED, FLIPS_IDLE and FLIP_NEXT_TO_LOAD_MORE carry null.
 */
public enum FlipEvent {
    FLIP_STARTED,
    FLIP_WILL_COMPLETE,
    FLIP_FINISHED,
    FLIPS_IDLE,
    FLIP_NEXT_TO_LOAD_MORE
}
