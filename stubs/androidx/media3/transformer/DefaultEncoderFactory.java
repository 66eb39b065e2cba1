// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

import android.content.Context;

public final class DefaultEncoderFactory {
    /** Null when nothing is requested, which leaves that stream as it is. */
    public final VideoEncoderSettings requestedVideoEncoderSettings;
    public final AudioEncoderSettings requestedAudioEncoderSettings;

    private DefaultEncoderFactory(VideoEncoderSettings video, AudioEncoderSettings audio) {
        requestedVideoEncoderSettings = video;
        requestedAudioEncoderSettings = audio;
    }

    public static final class Builder {
        private VideoEncoderSettings video;
        private AudioEncoderSettings audio;

        public Builder(Context context) {}

        public Builder setRequestedVideoEncoderSettings(VideoEncoderSettings settings) {
            video = settings;
            return this;
        }

        public Builder setRequestedAudioEncoderSettings(AudioEncoderSettings settings) {
            audio = settings;
            return this;
        }

        public DefaultEncoderFactory build() {
            return new DefaultEncoderFactory(video, audio);
        }
    }
}
