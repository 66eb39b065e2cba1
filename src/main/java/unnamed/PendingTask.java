package unnamed;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * A task that completes once, with a result or an exception. Callbacks added before completion run
 * when it completes; those added after run at once.
 */
public final class PendingTask {
    private final List<Consumer<PendingTask>> listeners = new ArrayList<>();
    private boolean complete;
    private Object result;
    private Exception exception;

    public void setResult(Object value) {
        finish(value, null);
    }

    public void setException(Exception e) {
        finish(null, e);
    }

    private void finish(Object value, Exception e) {
        List<Consumer<PendingTask>> pending;
        synchronized (this) {
            if (complete) {
                throw new IllegalStateException("Task is already complete");
            }
            complete = true;
            result = value;
            exception = e;
            pending = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (Consumer<PendingTask> listener : pending) {
            listener.accept(this);
        }
    }

    public synchronized boolean isComplete() {
        return complete;
    }

    public synchronized Object getResult() {
        return result;
    }

    public synchronized Exception getException() {
        return exception;
    }

    public PendingTask addListener(Consumer<PendingTask> listener) {
        synchronized (this) {
            if (!complete) {
                listeners.add(listener);
                return this;
            }
        }
        listener.accept(this);
        return this;
    }

    /**
     * A task that completes with what the continuation makes of this one, run on the executor.
     */
    public PendingTask continueWith(Executor executor, Function<PendingTask, Object> continuation) {
        PendingTask next = new PendingTask();
        addListener(done -> executor.execute(() -> {
            try {
                next.setResult(continuation.apply(done));
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next;
    }

    /**
     * A task that completes as the task that the continuation returns does.
     */
    public PendingTask continueWithTask(Executor executor, Function<PendingTask, PendingTask> continuation) {
        PendingTask next = new PendingTask();
        addListener(done -> executor.execute(() -> {
            try {
                continuation.apply(done).addListener(inner -> next.finish(inner.getResult(), inner.getException()));
            } catch (Exception e) {
                next.setException(e);
            }
        }));
        return next;
    }
}
