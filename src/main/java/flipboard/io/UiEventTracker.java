/*
 * Each track call builds and sends its own "ui" usage event, with the control name as the id
 * property.
 */
package flipboard.io;

/**
 * Reports the user's taps on the app's controls to the server's usage log.
 */
public class UiEventTracker {
    public static final UiEventTracker tracker = new UiEventTracker();

    public void track(String control) {
        UsageEvent event = new UsageEvent("ui");
        event.put("id", control);
        event.send();
    }
}
