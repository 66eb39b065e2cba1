// Stand-in for the media library (androidx.media3), which no registry here serves.
package androidx.media3.transformer;

import java.io.IOException;
import java.io.OutputStream;

/** Writes the exported container. */
public interface Muxer {
    /** Opens the output file that an export writes. */
    interface Factory {
        OutputStream create(String path) throws IOException;
    }
}
