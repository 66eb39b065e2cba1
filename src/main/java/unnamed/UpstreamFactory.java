/*
 * Returns a fresh, empty StreamSource on every createSink call, whatever value kind holds.
 */
package unnamed;

public final class UpstreamFactory implements SourceFactory {
    public final int kind;

    public UpstreamFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public StreamSource createSink() {
        return new StreamSource();
    }
}
