/*
 * Declares no members; an instance carries no data.
 */
package unnamed;

public final class ComponentSettings {
}
