/*
 * Maps each outcome of starting a service to an integer code: -1 for success, 401 or 402 for
 * refusals, and 500 when nothing starts.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;

import java.util.concurrent.Callable;

/** Starts the app's own service with the intent and returns a result code. */
public final class StartServiceCallable implements Callable<Integer> {
    public static final int STARTED = -1;
    public static final int NO_SERVICE = 500;
    public static final int SECURITY_ERROR = 401;
    public static final int BACKGROUND_REFUSED = 402; // IllegalStateException

    public final int kind;
    private final Context context;
    private final Intent intent;

    public StartServiceCallable(Context context, Intent intent, int kind) {
        this.kind = kind;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public Integer call() {
        // Setting the package confines the intent to this app, and it changes the caller's Intent
        // object itself.
        intent.setPackage(context.getPackageName());
        try {
            // startService returns null when no matching service exists, giving 500; a returned
            // ComponentName gives -1.
            return context.startService(intent) != null ? STARTED : NO_SERVICE;
        } catch (SecurityException e) {
            return SECURITY_ERROR;
        } catch (IllegalStateException e) {
            // The platform throws IllegalStateException when the app may not start a background
            // service, which maps to 402.
            return BACKGROUND_REFUSED;
        }
    }
}
