/*
 * A request moves from Idle to Loading to Loaded or Failed, and from Failed it can start again.
 */
package flipboard.io;

/**
 * Where an ImageRequest stands. The order matters: the states past Loading mean the load is over.
 */
public enum LoadState {
    Idle, Loading, Loaded, Failed
}
