/*
 * Builds a new empty collection chosen by kind: 8 gives a StringTreeMap, 9 to 12 give maps, 13 a
 * list, and 14 and 15 sets. fail only throws IllegalArgumentException with the message and plays
 * no part in construct.
 */
package unnamed;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;

public final class CollectionCreator implements ObjectCreator {
    public final int kind;

    public CollectionCreator(int kind) {
        this.kind = kind;
    }

    public static void fail(String message) {
        throw new IllegalArgumentException(message);
    }

    @Override
    public Object construct() {
        return switch (kind) {
            case 8 -> new StringTreeMap();
            case 9 -> new LinkedHashMap();
            case 10 -> new TreeMap();
            case 11 -> new ConcurrentHashMap();
            case 12 -> new ConcurrentSkipListMap();
            case 13 -> new ArrayList();
            case 14 -> new LinkedHashSet();
            case 15 -> new TreeSet();
            // The default arm takes every kind not listed, so kind 3 or kind 20 also yields an
            // ArrayDeque.
            default -> new ArrayDeque(); // 16
        };
    }
}
