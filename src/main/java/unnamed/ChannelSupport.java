/*
 * Holds a name and a codec, plus one process-wide instance that is created lazily with both set to
 * null. getInstance is synchronized, so concurrent callers get the same object.
 * hasWakeLockPermission stores its answer in wakeLockGranted under the instance lock. After that,
 * a permission change is not seen, and the context passed to later calls is ignored.
 */
package unnamed;

import android.content.Context;
import android.content.pm.PackageManager;

public final class ChannelSupport {
    private static ChannelSupport instance;

    public final Object name;
    public final Object codec;
    private Boolean wakeLockGranted;

    public ChannelSupport(Object name, Object codec) {
        this.name = name;
        this.codec = codec;
    }

    public static synchronized ChannelSupport getInstance() {
        if (instance == null) {
            instance = new ChannelSupport(null, null);
        }
        return instance;
    }

    /** Checked on the first call only. */
    public synchronized boolean hasWakeLockPermission(Context context) {
        if (wakeLockGranted == null) {
            wakeLockGranted = context.checkCallingOrSelfPermission("android.permission.WAKE_LOCK") == PackageManager.PERMISSION_GRANTED;
        }
        return wakeLockGranted;
    }
}
