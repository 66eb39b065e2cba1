// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

public final class ProgressHolder {
    /** Percent done, 0 to 100. */
    public int progress;
}
