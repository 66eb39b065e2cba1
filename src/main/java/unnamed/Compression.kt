package unnamed

enum class AudioMode { PASSTHROUGH, REENCODE, STRIP }

/** What the caller asks of a compression; null values leave the choice to the estimate. */
data class CompressionOptions(
    val codec: String = "h264",
    val hdrMode: String = "toneMap",
    val audioMode: AudioMode = AudioMode.PASSTHROUGH,
    val audioChannels: Long? = null,
    val audioBitrate: Long? = null,
    val trimStartMs: Long? = null,
    val trimEndMs: Long? = null,
    val maxDimension: Long? = null,
    val videoBitrate: Long? = null,
    val targetSizeMb: Double? = null,
    val defaultMaxDimension: Long = 1280L,
    val baseVideoBitrate: Long = 4_000_000L,
    val maxFrameRate: Long = 30L,
)

data class CompressionEstimate(
    val targetWidth: Int,
    val targetHeight: Int,
    val targetFrameRate: Int,
    val targetVideoBitrate: Long,
    val targetAudioBitrate: Long,
    val clippingDurationMs: Long,
    val estimatedOutputBytes: Long,
    val isFastpathEligible: Boolean,
    val isLikelyLarger: Boolean,
)

data class CompressionResult(
    val path: String,
    val originalSize: Long,
    val outputSize: Long,
    val width: Long,
    val height: Long,
    val durationMs: Long,
    val videoCodec: String,
    val audioCodec: String?,
    val passthrough: Boolean,
    val keptOriginal: Boolean,
    val toneMapped: Boolean,
    val codecFallback: Boolean,
    val audioReencoded: Boolean,
    val elapsedMs: Long,
)

class CompressionException(val code: String, message: String, val details: String?) : Exception(message)

data class CodecChoice(val useHevc: Boolean, val codecFallback: Boolean)

/**
 * HEVC is used when it was asked for and an encoder exists, or when HDR is kept (HDR editing is
 * probed on HEVC). Asking for HEVC and not getting it is a fallback.
 */
fun chooseCodec(
    requestedHevc: Boolean,
    hevcEncoderAvailable: Boolean,
    keepHdr: Boolean,
    sourceIsHdr: Boolean,
    hdrSupported: Boolean,
): CodecChoice {
    val useHevc = requestedHevc && hevcEncoderAvailable || keepHdr && sourceIsHdr && hdrSupported
    return CodecChoice(useHevc, requestedHevc && !useHevc)
}
