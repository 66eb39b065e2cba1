/*
 * Converts messages to ByteBuffer form and back again.
 */
package unnamed;

import java.nio.ByteBuffer;

public interface MessageCoder {
    ByteBuffer encodeMessage(Object message);

    Object decodeMessage(ByteBuffer message);
}
