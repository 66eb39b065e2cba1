package unnamed;

import android.content.Intent;

import java.util.function.Consumer;

/** Once delivery completes, releases the wake lock taken for the intent, if it still holds one. */
public final class IntentListener implements Consumer<PendingTask> {
    private static final String WAKEFUL = "com.google.firebase.iid.WakeLockHolder.wakefulintent";

    public final int kind;
    private final Intent intent;

    public IntentListener(int kind, Intent intent) {
        this.kind = kind;
        this.intent = intent;
    }

    @Override
    public void accept(PendingTask task) {
        synchronized (SyncHelpers.wakeLockGuard) {
            if (intent.getBooleanExtra(WAKEFUL, false)) {
                intent.removeExtra(WAKEFUL);
                SyncHelpers.wakeLock.release();
            }
        }
    }
}
