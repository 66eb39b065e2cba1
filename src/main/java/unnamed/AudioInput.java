package unnamed;

/**
 * The real audio source, such as the device's microphone.
 */
public interface AudioInput extends AudioStream {
    void start() throws AudioStreamException;
}
