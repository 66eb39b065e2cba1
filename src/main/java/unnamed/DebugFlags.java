package unnamed;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;

/**
 * Debug logging gated by the tag's loggable level, an index check, and the two ways to make a
 * PendingTask.
 */
public final class DebugFlags {
    public static boolean isEnabled(String tag) {
        return Log.isLoggable(tag, Log.DEBUG);
    }

    public static void debug(String tag, String msg) {
        if (isEnabled(tag)) {
            Log.d(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg);
        }
    }

    public static void warnWithCause(String tag, String msg, Throwable throwable) {
        if (Log.isLoggable(tag, Log.WARN)) {
            Log.w(tag, msg, throwable);
        }
    }

    public static void checkIndex(int index, int size) {
        if (index < 0 || index >= size) {
            throw new IndexOutOfBoundsException("index: " + index + ", size: " + size);
        }
    }

    /**
     * Runs the callable on the executor; the task completes with its result or its exception.
     */
    public static PendingTask callAsync(Executor executor, Callable callable) {
        PendingTask task = new PendingTask();
        executor.execute(() -> {
            try {
                task.setResult(callable.call());
            } catch (Exception e) {
                task.setException(e);
            }
        });
        return task;
    }

    public static PendingTask completedTask(Object value) {
        PendingTask task = new PendingTask();
        task.setResult(value);
        return task;
    }
}
