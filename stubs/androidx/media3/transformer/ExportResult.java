// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

import androidx.media3.common.ColorInfo;

public final class ExportResult {
    /** The stream is absent or removed. */
    public static final int CONVERSION_PROCESS_NA = 0;
    public static final int CONVERSION_PROCESS_TRANSCODED = 1;
    public static final int CONVERSION_PROCESS_TRANSMUXED = 2;
    public static final int CONVERSION_PROCESS_TRANSMUXED_AND_TRANSCODED = 3;

    public final int videoConversionProcess;
    public final int audioConversionProcess;
    /** The output video's colour, or null when it is not known (then it is SDR). */
    public final ColorInfo colorInfo;

    public ExportResult(int videoConversionProcess, int audioConversionProcess, ColorInfo colorInfo) {
        this.videoConversionProcess = videoConversionProcess;
        this.audioConversionProcess = audioConversionProcess;
        this.colorInfo = colorInfo;
    }
}
