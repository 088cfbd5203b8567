/*
 * The final outcomes, sent once to each Download's observers as the status argument.
 */
package flipboard.io;

/**
 * How a download ended.
 */
public enum DownloadStatus {
    Ready,
    Failed,
    NotFound,
    Timeout
}
