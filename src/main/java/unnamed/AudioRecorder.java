package unnamed;

import java.util.concurrent.Executor;

public final class AudioRecorder {
    public InputBufferProvider bufferProvider;
    public Executor callbackExecutor;
    public AudioCallback callback;
    public boolean sending;
    public SilentStream silentStream;
    public AudioInput audioInput;
    /** True while the real input failed to start and reads come from silentStream. */
    public boolean retrying;
    public long retryStartNanos;
    public long retryIntervalNanos;
    public boolean muted;
    public byte[] muteBuffer;
    public long lastAmplitudeTimestamp;
    public int audioFormat;
    public double amplitude;

    public void requestNextBuffer() {
        bufferProvider.acquireBuffer(new MultiRoleHolder(9, bufferProvider, this));
    }
}
