/*
 * Starts an event stream by handing it an output, and ends it through onCancel.
 */
package unnamed;

public interface EventStreamHandler {
    void onListen(Object arguments, EventOutput output);

    void onCancel(Object arguments);
}
