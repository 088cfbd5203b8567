/*
 * Keeps insertion order and converts values as they are read; a wrong type gives null, 0 or false
 * instead of throwing.
 */
package flipboard.json;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A JSON object as a map, with typed getters.
 */
public class JsonMap extends LinkedHashMap<String, Object> {
    public JsonMap() {
    }

    public JsonMap(Map<String, ?> map) {
        super(map);
    }

    public String getString(String key) {
        Object value = get(key);
        return value == null ? null : value.toString();
    }

    public boolean getBoolean(String key) {
        Object value = get(key);
        // A Boolean is used as it is; otherwise only the exact string "true" counts, so "TRUE" or
        // 1 give false.
        return value instanceof Boolean ? (Boolean) value : "true".equals(value);
    }

    public int getInt(String key) {
        Object value = get(key);
        // Numbers are cut down by intValue, so 2.9 gives 2; a numeric string gives 0.
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    @SuppressWarnings("unchecked")
    public JsonMap getMap(String key) {
        Object value = get(key);
        // Wraps a copy of the nested map, so puts on the result do not reach this map.
        return value instanceof Map ? new JsonMap((Map<String, ?>) value) : null;
    }

    @SuppressWarnings("unchecked")
    public List<Object> getList(String key) {
        Object value = get(key);
        // Returns the stored list itself, not a copy.
        return value instanceof List ? (List<Object>) value : null;
    }
}
