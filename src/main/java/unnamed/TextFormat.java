/*
 * Appends the number after the text, so (3, "v") gives "v3".
 */
package unnamed;

public final class TextFormat {
    public static String appendNumber(int number, String text) {
        return text + number;
    }
}
