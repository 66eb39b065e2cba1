/*
 * Collects audio settings in nullable fields, and build() copies them into an immutable Settings
 * record. Each field is unboxed during the copy, so a field that is still null throws
 * NullPointerException.
 */
package unnamed;

public final class AudioSettingsBuilder {
    public Integer audioSource;
    public Integer captureSampleRate;
    public Integer encodeSampleRate;
    public Integer channelCount;
    public Integer audioFormat;

    /** The argument is ignored. */
    public AudioSettingsBuilder(int unused) {
    }

    public Settings build() {
        return new Settings(audioSource, captureSampleRate, encodeSampleRate, channelCount, audioFormat);
    }

    public record Settings(int audioSource, int captureSampleRate, int encodeSampleRate, int channelCount, int audioFormat) {
    }
}
