/*
 * Forwards to the openCamera overload that takes an Executor, which exists from API 28, so the
 * state callback runs on that executor.
 */
package unnamed;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;

import java.util.concurrent.Executor;

public final class Api28Calls {
    public static void openCamera(CameraManager manager, String cameraId, Executor executor, CameraDevice.StateCallback callback) throws CameraAccessException {
        manager.openCamera(cameraId, executor, callback);
    }
}
