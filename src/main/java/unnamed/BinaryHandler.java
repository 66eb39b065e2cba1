/*
 * Handles one binary message and answers through the given ByteReply.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface BinaryHandler {
    void handleMessage(ByteBuffer message, ByteReply reply);
}
