/*
 * Receives one message and a ReplyCallback through which to answer it.
 */
package unnamed;

public interface MessageHandler {
    void onMessage(Object message, ReplyCallback reply);
}
