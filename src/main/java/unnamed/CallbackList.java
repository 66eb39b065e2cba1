package unnamed;

import java.util.List;

/**
 * Holds the current list of CameraCaptureSession.StateCallback; the list is replaced, not changed.
 */
public final class CallbackList {
    public volatile Object callbacks;

    public CallbackList(List callbacks) {
        this.callbacks = callbacks;
    }
}
