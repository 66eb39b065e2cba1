package unnamed;

import java.util.Arrays;
import java.util.List;

public final class AudioFormatTable {
    /** Common sample rates in Hz, ascending. */
    public static final List<Integer> ENTRIES = Arrays.asList(8000, 11025, 16000, 22050, 32000, 44100, 48000);
}
