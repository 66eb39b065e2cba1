/*
 * Looks up the platform CameraManager from the stored Context on every call to get, without
 * caching it.
 */
package unnamed;

import android.content.Context;
import android.hardware.camera2.CameraManager;

public final class ManagerProvider {
    private final Context context;

    public ManagerProvider(Context context) {
        this.context = context;
    }

    public CameraManager get() {
        return context.getSystemService(CameraManager.class);
    }
}
