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

    /** The real input, the silent stream and the format all come from the settings. */
    public AudioRecorder(AudioSettingsBuilder.Settings settings) {
        audioInput = new AudioRecordInput(settings);
        silentStream = new SilentStream();
        audioFormat = settings.audioFormat();
    }

    public void requestNextBuffer() {
        bufferProvider.acquireBuffer(new MultiRoleHolder(9, bufferProvider, this));
    }
}
