// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common.audio;

import java.util.HashMap;
import java.util.Map;

public final class ChannelMixingAudioProcessor implements AudioProcessor {
    /** The matrix for each input channel count. */
    public final Map<Integer, ChannelMixingMatrix> matrices = new HashMap<>();

    public void putChannelMixingMatrix(ChannelMixingMatrix matrix) {
        matrices.put(matrix.inputChannelCount, matrix);
    }
}
