/*
 * Sends the answer to a binary message as a ByteBuffer.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface ByteReply {
    void send(ByteBuffer reply);
}
