package flipboard.data;

/**
 * A map of strings that keeps its insertion order (share targets by service, server answers).
 */
public class StringMap extends java.util.LinkedHashMap<String, String> {
}
