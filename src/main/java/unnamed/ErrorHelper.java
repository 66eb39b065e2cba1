/*
 * Always throws IllegalArgumentException whose text is the message followed directly by the
 * element.
 */
package unnamed;

public final class ErrorHelper {
    public static void report(Object element, String message) {
        throw new IllegalArgumentException(message + element);
    }
}
