/*
 * Wraps a ByteBuffer with its presentation time and a one-shot finished flag; submit and cancel
 * both end the buffer's life, and whichever call comes second throws.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

public final class InputBuffer {
    public final AtomicBoolean finished = new AtomicBoolean();
    public final ByteBuffer byteBuffer;
    public long presentationTimeUs;

    public InputBuffer(ByteBuffer byteBuffer) {
        this.byteBuffer = byteBuffer;
    }

    public void setPresentationTimeUs(long presentationTimeUs) {
        this.presentationTimeUs = presentationTimeUs;
    }

    public void submit() {
        finish();
    }

    public void cancel() {
        finish();
    }

    private void finish() {
        // getAndSet checks and sets in one atomic step, so two threads racing to finish get
        // exactly one success and one IllegalStateException.
        if (finished.getAndSet(true)) {
            throw new IllegalStateException("The buffer is submitted or canceled.");
        }
    }
}
