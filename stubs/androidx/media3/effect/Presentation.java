// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.effect;

import androidx.media3.common.Effect;

/** Scales the video to a height, keeping the aspect ratio. */
public final class Presentation implements Effect {
    public final int height;

    private Presentation(int height) {
        this.height = height;
    }

    public static Presentation createForHeight(int height) {
        return new Presentation(height);
    }
}
