package unnamed;

public final class CaptureStage {
    /** The PendingCapture in progress, or null. */
    public Object currentRequest;
    /** A ListenerHolder for the current request's result, or null. */
    public Object pendingFuture;
}
