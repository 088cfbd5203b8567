/*
 * Event labels sent with ad queries and ad event reports.
 */
package flipboard.service;

public enum AdEventType {
    IMPRESSION ("impression"),
    SKIPPED   ("skipped"),
    UNPLACED  ("unplaced");

    AdEventType(String str) { label = str; }

    public final String label;
}
