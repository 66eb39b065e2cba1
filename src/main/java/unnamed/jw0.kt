package unnamed

import androidx.media3.transformer.Muxer
import java.io.FileOutputStream
import java.io.OutputStream

/** The project's muxer factory: it opens the file that an export writes. */
class jw0 : Muxer.Factory {
    /** Whether an existing output file is appended to instead of replaced. */
    var a = false

    override fun create(path: String): OutputStream = FileOutputStream(path, a)
}
