/*
 * Lists the three ways a reference can be held: strongly, softly or weakly.
 */
package unnamed;

public enum ReferenceStrength {
    STRONG,
    SOFT,
    WEAK
}
