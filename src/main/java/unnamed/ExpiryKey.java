/*
 * Key for ExpiryMap; equals is not overridden, so keys match by identity, not by name.
 */
package unnamed;

public final class ExpiryKey {
    public final String name;

    public ExpiryKey(String name) {
        this.name = name;
    }
}
