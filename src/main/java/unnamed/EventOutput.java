/*
 * Declares no methods; BufferedEventOutput implements it and stores the events it receives.
 */
package unnamed;

public interface EventOutput {
}
