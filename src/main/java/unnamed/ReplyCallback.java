/*
 * Receives the reply object sent back for a handled message.
 */
package unnamed;

public interface ReplyCallback {
    void replyWith(Object reply);
}
