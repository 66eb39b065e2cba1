/*
 * Runs each command by posting it to the handler, so commands execute on the handler's thread in
 * the order they were posted.
 */
package unnamed;

import android.os.Handler;

import java.util.concurrent.Executor;

public final class CallbackExecutor implements Executor {
    private final Handler handler;

    public CallbackExecutor(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void execute(Runnable command) {
        handler.post(command);
    }
}
