/*
 * API level 26 is Android 8.0; any older device returns false.
 */
package unnamed;

import android.os.Build;

public final class SdkCheck {
    public static boolean isAtLeastO() {
        return Build.VERSION.SDK_INT >= 26;
    }
}
