// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

public final class Composition {
    public final EditedMediaItemSequence sequence;
    /** 0 keeps HDR; 1 and 2 tone-map it to SDR. */
    public final int hdrMode;

    private Composition(EditedMediaItemSequence sequence, int hdrMode) {
        this.sequence = sequence;
        this.hdrMode = hdrMode;
    }

    public static final class Builder {
        private final EditedMediaItemSequence sequence;
        private int hdrMode;

        public Builder(EditedMediaItemSequence sequence) {
            this.sequence = sequence;
        }

        public Builder setHdrMode(int hdrMode) {
            this.hdrMode = hdrMode;
            return this;
        }

        public Composition build() {
            return new Composition(sequence, hdrMode);
        }
    }
}
