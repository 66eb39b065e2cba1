/*
 * An immutable int id that marks one capture request.
 */
package unnamed;

public final class PendingCapture {
    public final int id;

    public PendingCapture(int id) {
        this.id = id;
    }
}
