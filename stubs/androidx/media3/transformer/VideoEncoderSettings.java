// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

public final class VideoEncoderSettings {
    public final int bitrate;
    public final int bitrateMode;

    private VideoEncoderSettings(int bitrate, int bitrateMode) {
        this.bitrate = bitrate;
        this.bitrateMode = bitrateMode;
    }

    public static final class Builder {
        /**
         * Defaults are 0 here; the library defaults to NO_VALUE and BITRATE_MODE_VBR.
         */
        private int bitrate;
        private int bitrateMode;

        public Builder setBitrate(int bitrate) {
            this.bitrate = bitrate;
            return this;
        }

        public Builder setBitrateMode(int bitrateMode) {
            this.bitrateMode = bitrateMode;
            return this;
        }

        public VideoEncoderSettings build() {
            return new VideoEncoderSettings(bitrate, bitrateMode);
        }
    }
}
