/*
 * The three outcomes PaywallUtil.getState gives for an item.
 */
package flipboard.util;

/**
 * What the paywall allows for an item: UNLIMITED (not metered, or subscribed), COUNTED (one of the
 * free views) or NONE (the free views are used up).
 */
public enum PaywallState {
    UNLIMITED, COUNTED, NONE
}
