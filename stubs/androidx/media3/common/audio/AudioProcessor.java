// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common.audio;

/** An audio processing step; any processor makes the audio be transcoded. */
public interface AudioProcessor {}
