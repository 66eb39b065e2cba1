package unnamed

import androidx.media3.transformer.Muxer
import java.io.FileOutputStream
import java.io.OutputStream

/** The project's muxer factory: it opens the file that an export writes. */
class FileMuxerFactory : Muxer.Factory {
    /** Whether an existing output file is appended to instead of replaced. */
    var append = false

    override fun create(path: String): OutputStream = FileOutputStream(path, append)
}
