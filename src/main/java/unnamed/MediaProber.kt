/*
 * Summarizes a media file: MediaExtractor reads each track's MediaFormat, and the first video
 * track plus whether any audio track exists fill a MediaInfo. Missing video keys give 0 for width,
 * height and duration and null for codec, frame rate and bitrate, while the byte count comes from
 * the file. The extractor is released in finally, on success or failure.
 */
package unnamed

import android.content.Context
import android.media.MediaExtractor
import android.media.MediaFormat
import java.io.File

data class MediaInfo(
    val width: Long,
    val height: Long,
    val durationMs: Long,
    val videoCodec: String?,
    val hasAudio: Boolean,
    val isHdr: Boolean,
    val frameRate: Double?,
    val sizeBytes: Long,
    val videoBitrate: Long?,
)

/** Reads a video file's tracks through the platform's MediaExtractor. */
class MediaProber(private val context: Context) {
    fun probe(path: String): MediaInfo {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path)
            val formats = (0 until extractor.trackCount).map { extractor.getTrackFormat(it) }
            // Picks the first track whose MIME type starts with the prefix, so a second video
            // track is never described; a track without a MIME key never matches.
            fun track(kind: String) = formats.firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith(kind) == true }
            val video = track("video/")
            val transfer = video?.getNumber(MediaFormat.KEY_COLOR_TRANSFER)?.toInt()
            // Duration is read in microseconds and divided by 1000, so 2,500,000 becomes 2500 ms.
            return MediaInfo(
                width = video?.getNumber(MediaFormat.KEY_WIDTH)?.toLong() ?: 0L,
                height = video?.getNumber(MediaFormat.KEY_HEIGHT)?.toLong() ?: 0L,
                durationMs = (video?.getNumber(MediaFormat.KEY_DURATION)?.toLong() ?: 0L) / 1000,
                videoCodec = when (val mime = video?.getString(MediaFormat.KEY_MIME)) {
                    null -> null
                    MediaFormat.MIMETYPE_VIDEO_AVC -> "h264"
                    // Other MIME types keep only the text after the slash, so video/x-vnd.on2.vp9
                    // becomes x-vnd.on2.vp9.
                    MediaFormat.MIMETYPE_VIDEO_HEVC -> "hevc"
                    else -> mime.substringAfter('/')
                },
                hasAudio = track("audio/") != null,
                isHdr = transfer == MediaFormat.COLOR_TRANSFER_ST2084 || transfer == MediaFormat.COLOR_TRANSFER_HLG,
                frameRate = video?.getNumber(MediaFormat.KEY_FRAME_RATE)?.toDouble(),
                sizeBytes = File(path).length(),
                videoBitrate = video?.getNumber(MediaFormat.KEY_BIT_RATE)?.toLong(),
            )
        } finally {
            extractor.release()
        }
    }
}
