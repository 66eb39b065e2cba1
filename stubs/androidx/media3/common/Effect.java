// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common;

/** A video effect; any effect makes the video be transcoded. */
public interface Effect {}
