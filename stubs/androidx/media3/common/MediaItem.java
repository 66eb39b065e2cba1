// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common;

import android.net.Uri;

public final class MediaItem {
    public final Uri uri;
    /** Null when the whole source is used. */
    public final ClippingConfiguration clippingConfiguration;

    private MediaItem(Uri uri, ClippingConfiguration clippingConfiguration) {
        this.uri = uri;
        this.clippingConfiguration = clippingConfiguration;
    }

    public static final class Builder {
        private Uri uri;
        private ClippingConfiguration clippingConfiguration;

        public Builder setUri(Uri uri) {
            this.uri = uri;
            return this;
        }

        public Builder setClippingConfiguration(ClippingConfiguration clippingConfiguration) {
            this.clippingConfiguration = clippingConfiguration;
            return this;
        }

        public MediaItem build() {
            // The library fills in an unclipped default here, never null; this stub passes null
            // when no clipping was set.
            return new MediaItem(uri, clippingConfiguration);
        }
    }

    public static final class ClippingConfiguration {
        public final long startPositionMs;
        public final long endPositionMs;

        private ClippingConfiguration(long startPositionMs, long endPositionMs) {
            this.startPositionMs = startPositionMs;
            this.endPositionMs = endPositionMs;
        }

        public static final class Builder {
            private long startPositionMs;
            /**
             * The library marks an open end with C.TIME_END_OF_SOURCE, not Long.MAX_VALUE.
             */
            private long endPositionMs = Long.MAX_VALUE;

            public Builder setStartPositionMs(long startPositionMs) {
                this.startPositionMs = startPositionMs;
                return this;
            }

            public Builder setEndPositionMs(long endPositionMs) {
                this.endPositionMs = endPositionMs;
                return this;
            }

            public ClippingConfiguration build() {
                return new ClippingConfiguration(startPositionMs, endPositionMs);
            }
        }
    }
}
