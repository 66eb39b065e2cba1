/*
 * A creator that never returns an object: construct always throws IllegalStateException with the
 * stored message, and kind is never read.
 */
package unnamed;

public final class ErrorCreator implements ObjectCreator {
    public final String message;
    public final int kind;

    public ErrorCreator(String message, int kind) {
        this.message = message;
        this.kind = kind;
    }

    @Override
    public Object construct() {
        throw new IllegalStateException(message);
    }
}
