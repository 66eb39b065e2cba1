/*
 * Keeps a Type together with its raw Class, computed once through TypeHelper.rawTypeOf.
 */
package unnamed;

import java.lang.reflect.Type;

public final class TypeKey {
    public final Type type;
    public final Class rawType;

    public TypeKey(Type type) {
        this.type = type;
        this.rawType = TypeHelper.rawTypeOf(type);
    }
}
