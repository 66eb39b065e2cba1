// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common;

import android.media.MediaFormat;

public final class ColorInfo {
    public final int colorTransfer;

    private ColorInfo(int colorTransfer) {
        this.colorTransfer = colorTransfer;
    }

    /** True for the PQ (ST 2084) and HLG transfers. */
    public static boolean isTransferHdr(ColorInfo colorInfo) {
        return colorInfo != null
                && (colorInfo.colorTransfer == MediaFormat.COLOR_TRANSFER_ST2084
                        || colorInfo.colorTransfer == MediaFormat.COLOR_TRANSFER_HLG);
    }

    public static final class Builder {
        private int colorTransfer;

        public Builder setColorTransfer(int colorTransfer) {
            this.colorTransfer = colorTransfer;
            return this;
        }

        public ColorInfo build() {
            return new ColorInfo(colorTransfer);
        }
    }
}
