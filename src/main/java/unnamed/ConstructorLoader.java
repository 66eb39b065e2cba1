package unnamed;

import java.lang.reflect.Constructor;

/** Loads an optional ContainerExtractor class by name. */
public final class ConstructorLoader {
    public final String className;
    public final Class[] parameterTypes;

    public ConstructorLoader(String className, Class... parameterTypes) {
        this.className = className;
        this.parameterTypes = parameterTypes;
    }

    /** Throws ClassNotFoundException when the class is absent. */
    public Constructor loadConstructor() throws ClassNotFoundException, NoSuchMethodException {
        return Class.forName(className).asSubclass(ContainerExtractor.class).getConstructor(parameterTypes);
    }
}
