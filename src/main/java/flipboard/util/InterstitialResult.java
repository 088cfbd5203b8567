/*
 * Holds a single outcome, readArticle.
 */
package flipboard.util;

/**
 * How an interstitial page ended.
 */
public enum InterstitialResult {
    readArticle
}
