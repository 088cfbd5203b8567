/*
 * How much of a searched section SuggestionProvider last asked to fetch.
 */
package flipboard.service;

public enum DisplayMode {
    NONE,
    Medium,
    FULL;
}
