package unnamed;

public interface InputBufferProvider {
    /** Hands an InputBuffer to callback.onSuccess, or reports why none is available. */
    void acquireBuffer(ResultCallback callback);
}
