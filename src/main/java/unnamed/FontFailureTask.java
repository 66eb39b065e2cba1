/*
 * A Runnable that reports the stored failure reason to the callback when run, so the failure can
 * be delivered through any executor or handler.
 */
package unnamed;

public final class FontFailureTask implements Runnable {
    final FontCallback callback;
    final int reason;

    public FontFailureTask(FontCallback callback, int reason) {
        this.callback = callback;
        this.reason = reason;
    }

    @Override
    public void run() {
        callback.onTypefaceRequestFailed(reason);
    }
}
