// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.effect;

import androidx.media3.common.Effect;

/** Drops frames down to a target frame rate. */
public final class FrameDropEffect implements Effect {
    public final float targetFrameRate;

    private FrameDropEffect(float targetFrameRate) {
        this.targetFrameRate = targetFrameRate;
    }

    public static FrameDropEffect createDefaultFrameDropEffect(float targetFrameRate) {
        return new FrameDropEffect(targetFrameRate);
    }
}
