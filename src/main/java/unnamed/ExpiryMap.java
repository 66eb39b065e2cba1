package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class ExpiryMap {
    private final Map<ExpiryKey, Object> values = new LinkedHashMap<>();

    /**
     * A copy, so callers may change the map while they walk it.
     */
    public synchronized Map asMap() {
        return new LinkedHashMap<>(values);
    }

    public synchronized void set(ExpiryKey key, Object value) {
        values.put(key, value);
    }

    public synchronized void remove(ExpiryKey key) {
        values.remove(key);
    }
}
