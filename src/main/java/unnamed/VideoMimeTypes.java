package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaCodecList;

import java.util.Collections;
import java.util.Map;

/**
 * The optional video MIME types: each is set when the device lists a decoder for it, else null.
 */
public final class VideoMimeTypes {
    public static final String firstOptional = decodable("video/hevc");
    public static final String secondOptional = decodable("video/x-vnd.on2.vp8");
    public static final String thirdOptional = decodable("video/x-vnd.on2.vp9");
    public static final String fourthOptional = decodable("video/av01");

    private static String decodable(String mimeType) {
        for (MediaCodecInfo info : new MediaCodecList(MediaCodecList.REGULAR_CODECS).getCodecInfos()) {
            if (info.isEncoder()) {
                continue;
            }
            for (String type : info.getSupportedTypes()) {
                if (type.equalsIgnoreCase(mimeType)) {
                    return mimeType;
                }
            }
        }
        return null;
    }

    /**
     * The video types are registered with no extra options.
     */
    public static Map<String, Object> options() {
        return Collections.emptyMap();
    }
}
