// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;
import android.os.Build;
import androidx.media3.common.ColorInfo;
import java.util.ArrayList;
import java.util.List;

public final class EncoderUtil {
    private EncoderUtil() {}

    /**
     * The device's encoders for the MIME type that report the HDR-editing feature (API 33 and
     * later; none before). The colour info is not consulted.
     */
    public static List<MediaCodecInfo> getSupportedEncodersForHdrEditing(String mimeType, ColorInfo colorInfo) {
        List<MediaCodecInfo> encoders = new ArrayList<>();
        if (Build.VERSION.SDK_INT < 33) {
            return encoders;
        }
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (!info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)
                        && info.getCapabilitiesForType(type)
                                .isFeatureSupported(MediaCodecInfo.CodecCapabilities.FEATURE_HdrEditing)) {
                    encoders.add(info);
                    break;
                }
            }
        }
        return encoders;
    }
}
