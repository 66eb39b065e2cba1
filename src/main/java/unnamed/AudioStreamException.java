/*
 * Checked exception with only a message, thrown when an audio input cannot start.
 */
package unnamed;

public final class AudioStreamException extends Exception {
    public AudioStreamException(String message) {
        super(message);
    }
}
