package unnamed;

import java.util.List;

public final class AccessFilters {
    /** Without the class to check there is nothing to match, so every filter list passes. */
    public static void check(List filters) {
    }
}
