/*
 * Concatenates the three strings in order; a null argument becomes "null".
 */
package unnamed;

public final class TextJoin {
    public static String of(String a, String b, String c) {
        return a + b + c;
    }
}
