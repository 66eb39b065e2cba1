// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.common.audio;

public final class ChannelMixingMatrix {
    public final int inputChannelCount;
    public final int outputChannelCount;
    /** Row i holds the weights of input channel i into each output channel. */
    public final float[] coefficients;

    public ChannelMixingMatrix(int inputChannelCount, int outputChannelCount, float[] coefficients) {
        this.inputChannelCount = inputChannelCount;
        this.outputChannelCount = outputChannelCount;
        this.coefficients = coefficients;
    }

    /** Input i feeds, at full weight, each output whose index equals it modulo the smaller count. */
    public static ChannelMixingMatrix create(int inputChannelCount, int outputChannelCount) {
        float[] coefficients = new float[inputChannelCount * outputChannelCount];
        for (int i = 0; i < inputChannelCount; i++) {
            for (int o = 0; o < outputChannelCount; o++) {
                if (i % outputChannelCount == o || o % inputChannelCount == i) {
                    coefficients[i * outputChannelCount + o] = 1f;
                }
            }
        }
        return new ChannelMixingMatrix(inputChannelCount, outputChannelCount, coefficients);
    }
}
