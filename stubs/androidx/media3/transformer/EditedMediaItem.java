// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

import androidx.media3.common.MediaItem;
import java.util.List;

/**
 * Holds a media item, an audio-removal flag and effects, set through its Builder; effects default
 * to empty audio and video lists.
 */
public final class EditedMediaItem {
    public final MediaItem mediaItem;
    public final boolean removeAudio;
    public final Effects effects;

    private EditedMediaItem(MediaItem mediaItem, boolean removeAudio, Effects effects) {
        this.mediaItem = mediaItem;
        this.removeAudio = removeAudio;
        this.effects = effects;
    }

    public static final class Builder {
        private final MediaItem mediaItem;
        private boolean removeAudio;
        private Effects effects = new Effects(List.of(), List.of());

        public Builder(MediaItem mediaItem) {
            this.mediaItem = mediaItem;
        }

        public Builder setRemoveAudio(boolean removeAudio) {
            this.removeAudio = removeAudio;
            return this;
        }

        public Builder setEffects(Effects effects) {
            this.effects = effects;
            return this;
        }

        public EditedMediaItem build() {
            return new EditedMediaItem(mediaItem, removeAudio, effects);
        }
    }
}
