// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

public final class EditedMediaItemSequence {
    public final EditedMediaItem item;

    private EditedMediaItemSequence(EditedMediaItem item) {
        this.item = item;
    }

    public static final class Builder {
        private final EditedMediaItem item;

        public Builder(EditedMediaItem item) {
            this.item = item;
        }

        public EditedMediaItemSequence build() {
            return new EditedMediaItemSequence(item);
        }
    }
}
