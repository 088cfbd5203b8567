/*
 * One shared instance hands out a fixed reflection distance.
 */
package flipboard.io;

/**
 * Display values the page renderer reads.
 */
public class DisplaySettings {
    public static final DisplaySettings shared = new DisplaySettings();

    /**
     * How far below the pages their reflection lies, in page heights.
     */
    public float getReflectionDistance() {
        // A quarter page: for an 800-pixel page the reflection lies 200 pixels below it.
        return 0.25f;
    }
}
