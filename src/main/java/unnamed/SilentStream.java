package unnamed;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Fills the whole remaining buffer with zeros, stamped with the current time.
 */
public final class SilentStream implements AudioStream {
    /** Whether the recorder is reading from this stream instead of the real input. */
    public final AtomicBoolean active = new AtomicBoolean();

    @Override
    public ReadResult read(ByteBuffer buffer) {
        for (int i = buffer.position(); i < buffer.limit(); i++) {
            buffer.put(i, (byte) 0);
        }
        return new ReadResult(buffer.remaining(), System.nanoTime());
    }

    public void stop() {
        active.set(false);
    }
}
