/*
 * A mutable box for one state object, read and written directly.
 */
package unnamed;

public final class StateHolder {
    public Object state;
}
