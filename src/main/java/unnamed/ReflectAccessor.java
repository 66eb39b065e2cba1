/*
 * An empty class; ReflectSupport keeps one shared instance as ACCESSOR.
 */
package unnamed;

public final class ReflectAccessor {
}
