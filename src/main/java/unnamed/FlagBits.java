/*
 * Wraps a SparseBooleanArray of flags; the array is stored as given, not copied.
 */
package unnamed;

import android.util.SparseBooleanArray;

public final class FlagBits {
    public final SparseBooleanArray flags;

    public FlagBits(SparseBooleanArray flags) {
        this.flags = flags;
    }
}
