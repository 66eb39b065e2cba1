package unnamed;

import android.util.Rational;

public final class AudioRates {
    /**
     * Encodes at preferredRate and captures at preferredRate times ratio, or at preferredRate when
     * ratio is null. channelCount does not change the result.
     */
    public static SampleRates resolve(int preferredRate, int channelCount, Rational ratio) {
        int captureRate = ratio == null ? preferredRate : (int) Math.round(preferredRate * ratio.doubleValue());
        return new SampleRates(captureRate, preferredRate);
    }
}
