/*
 * Holds a Typeface for a FontCallback until run, so whoever executes the Runnable chooses the
 * thread the callback runs on.
 */
package unnamed;

import android.graphics.Typeface;

public final class TypefaceTask implements Runnable {
    public final int kind;
    final FontCallback callback;
    final Typeface typeface;

    public TypefaceTask(int kind, FontCallback callback, Typeface typeface) {
        this.kind = kind;
        this.callback = callback;
        this.typeface = typeface;
    }

    @Override
    public void run() {
        callback.onTypefaceRetrieved(typeface);
    }
}
