package unnamed;

import android.os.Handler;
import android.os.HandlerThread;

import java.util.concurrent.Executor;

import kotlin.Lazy;
import kotlin.LazyKt;

/**
 * One camera thread, started on first use, behind both the handler and the executor.
 */
public final class CameraThreads {
    private final Lazy<Handler> handlerLazy = LazyKt.lazy(() -> {
        HandlerThread thread = new HandlerThread("CameraThread");
        thread.start();
        return new Handler(thread.getLooper());
    });

    public final Lazy<Executor> executorLazy = LazyKt.lazy(() -> getHandler()::post);

    public Handler getHandler() {
        return handlerLazy.getValue();
    }
}
