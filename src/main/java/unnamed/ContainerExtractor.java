/*
 * Has no methods; ConstructorLoader uses it to check a loaded class through asSubclass.
 */
package unnamed;

public interface ContainerExtractor {
}
