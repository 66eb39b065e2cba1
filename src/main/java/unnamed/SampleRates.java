/*
 * Pairs the rate audio is captured at with the rate it is encoded at.
 */
package unnamed;

public final class SampleRates {
    public final int captureRate;
    public final int encodeRate;

    public SampleRates(int captureRate, int encodeRate) {
        this.captureRate = captureRate;
        this.encodeRate = encodeRate;
    }
}
