/*
 * Declares no methods; implementing it adds no behavior.
 */
package unnamed;

public interface ErrorSink {
}
