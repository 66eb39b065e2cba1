/*
 * The element class comes from the type's first type argument. A raw type, or an argument that is
 * a wildcard or a type variable, fails with IllegalStateException naming the type. Every kind
 * other than 0 takes the EnumMap path, and the error text splits the same way.
 */
package unnamed;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.EnumMap;
import java.util.EnumSet;

/** Kind 0 makes an empty EnumSet, kind 1 an empty EnumMap, of the type's first type argument. */
public final class EnumContainerCreator implements ObjectCreator {
    public final Type type;
    public final int kind;

    public EnumContainerCreator(Type type, int kind) {
        this.type = type;
        this.kind = kind;
    }

    @Override
    public Object construct() {
        if (type instanceof ParameterizedType) {
            Type element = ((ParameterizedType) type).getActualTypeArguments()[0];
            if (element instanceof Class) {
                return kind == 0 ? EnumSet.noneOf((Class) element) : new EnumMap((Class) element);
            }
        }
        throw new IllegalStateException((kind == 0 ? "Invalid EnumSet type: " : "Invalid EnumMap type: ") + type);
    }
}
