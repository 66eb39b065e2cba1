// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common;

public final class MimeTypes {
    public static final String AUDIO_AAC = "audio/mp4a-latm";
    public static final String VIDEO_H265 = "video/hevc";

    private MimeTypes() {}
}
