package unnamed;

import android.media.AudioFormat;
import android.media.AudioRecord;

import java.nio.ByteBuffer;

/**
 * The device's microphone, read through an AudioRecord made from type-8 audio settings.
 */
public final class AudioRecordInput implements AudioInput {
    private final AudioRecord record;

    public AudioRecordInput(AudioSettingsBuilder.Settings settings) {
        int channelMask = settings.channelCount() == 1 ? AudioFormat.CHANNEL_IN_MONO : AudioFormat.CHANNEL_IN_STEREO;
        int bufferSize = AudioRecord.getMinBufferSize(settings.captureSampleRate(), channelMask, settings.audioFormat());
        record = new AudioRecord(settings.audioSource(), settings.captureSampleRate(), channelMask, settings.audioFormat(), bufferSize);
    }

    @Override
    public void start() throws AudioStreamException {
        try {
            record.startRecording();
        } catch (IllegalStateException ex) {
            throw new AudioStreamException("Unable to start AudioRecord: " + ex.getMessage());
        }
        if (record.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING) {
            throw new AudioStreamException("Unable to start AudioRecord with state: " + record.getRecordingState());
        }
    }

    /**
     * AudioRecord writes from the start of the buffer it is given, so it gets a slice that begins
     * at the position, and the position and limit of the buffer stay as they were.
     */
    @Override
    public ReadResult read(ByteBuffer buffer) {
        int size = record.read(buffer.slice(), buffer.remaining());
        return new ReadResult(size, System.nanoTime());
    }
}
