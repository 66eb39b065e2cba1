package unnamed;

/**
 * Names the logger that ResourceHolder writes to.
 */
public final class ServiceProbe {
}
