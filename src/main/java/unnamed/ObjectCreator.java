/*
 * Creates a new object; ReflectiveCreator implements it through reflection.
 */
package unnamed;

public interface ObjectCreator {
    Object construct();
}
