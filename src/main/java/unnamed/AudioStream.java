package unnamed;

import java.nio.ByteBuffer;

public interface AudioStream {
    /**
     * Writes audio into buffer from its position on, leaving position and limit unchanged, and
     * returns how many bytes were written.
     */
    ReadResult read(ByteBuffer buffer);
}
