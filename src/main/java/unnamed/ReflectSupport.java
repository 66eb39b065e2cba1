/*
 * Builds readable text for reflection failures: a constructor's class name with its parameter
 * types, and an extra hint for InaccessibleObjectException.
 */
package unnamed;

import java.lang.reflect.Constructor;
import java.util.StringJoiner;

public final class ReflectSupport {
    public static final ReflectAccessor ACCESSOR = new ReflectAccessor();

    /** For example "java.lang.String(char[], int)". */
    public static String describe(Constructor constructor) {
        // The prefix carries the declaring class and the open paren, so a no-argument constructor
        // still prints as Name().
        StringJoiner joiner = new StringJoiner(", ", constructor.getDeclaringClass().getName() + "(", ")");
        for (Class parameter : constructor.getParameterTypes()) {
            joiner.add(parameter.getSimpleName());
        }
        return joiner.toString();
    }

    public static String troubleshootingNote(Exception e) {
        // Matching by name needs no reference to the class itself; any other exception yields the
        // empty string.
        if (e.getClass().getName().equals("java.lang.reflect.InaccessibleObjectException")) {
            return "\nIts module must open the package to this code.";
        }
        return "";
    }
}
