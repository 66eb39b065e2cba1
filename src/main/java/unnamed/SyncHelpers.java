package unnamed;

import android.content.Context;
import android.os.PowerManager;

import java.util.List;

public final class SyncHelpers {
    /**
     * Guards the creation and use of wakeLock.
     */
    public static final Object wakeLockGuard = new Object();

    public static PowerManager.WakeLock wakeLock;

    public static CallbackList newState(List callbacks) {
        return new CallbackList(callbacks);
    }

    /**
     * Creates the partial wake lock on first use; callers hold wakeLockGuard.
     */
    public static void ensureWakeLock(Context context) {
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wake:unnamed.MultiRoleHolder");
            wakeLock.setReferenceCounted(true);
        }
    }
}
