/*
 * Keeps one logger per name in a shared map; each logger tags its lines with its name and writes
 * them through android.util.Log. The level methods all go through print, which drops the message
 * when enabled is false and otherwise formats it with format. format first replaces %t with a
 * stack trace taken inside format, so the trace shows the chain of calls that led to the log call.
 * It then applies String.format and falls back to the pattern itself when the arguments don't fit
 * it.
 */
package flipboard.util;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's logger: one instance per name, printing to the platform log. Format strings use
 * String.format; a %t stands for the caller's stack trace.
 */
public class DisplayFormats {
    /**
     * loggers must be declared before main because static fields initialize in order; otherwise
     * main's forName call would find the map still null.
     */
    private static final Map<String, DisplayFormats> loggers = new HashMap<>();
    public static final DisplayFormats main = forName("main");

    final String name;
    boolean enabled = true;

    private DisplayFormats(String name) {
        this.name = name;
    }

    /**
     * This is synchronized because the map is a plain HashMap shared by every thread. A name
     * always returns the same instance, so enabled, once set on it, holds for every user of that
     * name.
     */
    public static synchronized DisplayFormats forName(String name) {
        DisplayFormats log = loggers.get(name);
        if (log == null) {
            log = new DisplayFormats(name);
            loggers.put(name, log);
        }
        return log;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void debug(String fmt, Object... args) {
        print(android.util.Log.DEBUG, fmt, args);
    }

    public void info(String fmt, Object... args) {
        print(android.util.Log.INFO, fmt, args);
    }

    public void warning(String fmt, Object... args) {
        print(android.util.Log.WARN, fmt, args);
    }

    public void error(String fmt, Object... args) {
        print(android.util.Log.ERROR, fmt, args);
    }

    public void error(Throwable t) {
        print(android.util.Log.ERROR, "%s", android.util.Log.getStackTraceString(t));
    }

    void print(int level, String fmt, Object... args) {
        if (enabled) {
            android.util.Log.println(level, name, format(fmt, args));
        }
    }

    static String format(String fmt, Object... args) {
        if (fmt.contains("%t")) {
            // Percent signs inside the trace are doubled so that String.format prints them
            // literally instead of reading them as conversions.
            fmt = fmt.replace("%t", android.util.Log.getStackTraceString(new Throwable()).replace("%", "%%"));
        }
        try {
            return String.format(fmt, args);
        } catch (RuntimeException e) {
            return fmt;
        }
    }
}
