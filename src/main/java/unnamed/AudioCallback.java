/*
 * Listener for a failure and for amplitude values given as doubles.
 */
package unnamed;

public interface AudioCallback {
    void onError(Throwable t);

    void onAmplitude(double amplitude);
}
