/*
 * Reports how many bytes one read produced and its timestamp in nanoseconds.
 */
package unnamed;

public final class ReadResult {
    public final int sizeInBytes;
    public final long timestampNs;

    public ReadResult(int sizeInBytes, long timestampNs) {
        this.sizeInBytes = sizeInBytes;
        this.timestampNs = timestampNs;
    }
}
