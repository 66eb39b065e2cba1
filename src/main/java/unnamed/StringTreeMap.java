package unnamed;

import java.util.LinkedHashMap;

/** The default map for String keys: keeps insertion order and is not a SortedMap. */
public final class StringTreeMap extends LinkedHashMap<String, Object> {
}
