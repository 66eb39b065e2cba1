/*
 * Declares no members; an instance carries no state.
 */
package unnamed;

public final class AudioSourceSpec {
}
