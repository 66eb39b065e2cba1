/*
 * Fits ObjectCreator over reflection, turning each failure into an IllegalStateException that
 * keeps the cause and names what was being built.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

/** Kind 5 calls the no-arg Constructor in target; kind 6 allocates the Class in target without one. */
public final class ReflectiveCreator implements ObjectCreator {
    public final int kind;
    public final Object target;

    public ReflectiveCreator(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object construct() {
        // Any kind other than 5, not just 6, falls through to the allocation path.
        if (kind == 5) {
            try {
                return ((Constructor) target).newInstance();
            } catch (Exception e) {
                throw new IllegalStateException("Failed to invoke constructor '" + ReflectSupport.describe((Constructor) target) + "' with no args", e);
            }
        }
        try {
            // Unsafe is reached by name and its theUnsafe field made accessible; allocateInstance
            // runs no constructor, so every field keeps its default value.
            Class unsafeClass = Class.forName("sun.misc.Unsafe");
            Field field = unsafeClass.getDeclaredField("theUnsafe");
            field.setAccessible(true);
            return unsafeClass.getMethod("allocateInstance", Class.class).invoke(field.get(null), target);
        } catch (Exception e) {
            throw new IllegalStateException("Unable to allocate an instance of " + target, e);
        }
    }
}
