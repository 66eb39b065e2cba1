/*
 * Builds a trace label, so camera "0" gives "Camera-0".
 */
package unnamed;

public final class TraceNames {
    public static String forCamera(String cameraId) {
        return "Camera-" + cameraId;
    }
}
