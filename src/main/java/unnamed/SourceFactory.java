/*
 * Supplies a StreamSource through createSink; UpstreamFactory implements it.
 */
package unnamed;

public interface SourceFactory {
    StreamSource createSink();
}
