/*
 * Serves as a Function so it can be chained after a start task. apply reads the start task's
 * result and returns either a new bind task or the same start task object.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.function.Function;

/** After a start attempt, binds instead if a background start was refused on API 26 or later. */
public final class BindFallback implements Function<PendingTask, PendingTask> {
    private final Context context;
    private final Intent intent;
    private final boolean isForeground;

    public BindFallback(Context context, Intent intent, boolean isForeground) {
        this.context = context;
        this.intent = intent;
        this.isForeground = isForeground;
    }

    @Override
    public PendingTask apply(PendingTask start) {
        // The check goes through Integer.valueOf(...).equals, so a null or non-Integer result
        // never matches, and the start task is returned unchanged.
        if (SdkCheck.isAtLeastO() && Integer.valueOf(StartServiceCallable.BACKGROUND_REFUSED).equals(start.getResult())) {
            return MultiRoleHolder.bindService(context, intent, isForeground);
        }
        return start;
    }
}
