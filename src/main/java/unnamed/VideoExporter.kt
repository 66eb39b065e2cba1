/*
 * Compresses a video file with Media3 Transformer and reports what was written. exportWithFallback
 * reads the source's first audio track, calls estimate to choose size, frame rate and bitrates,
 * and then does one of two things: it copies the input unchanged when the estimate is not smaller,
 * or it builds an edited item with scaling, frame dropping, channel mixing and trimming and
 * exports it. Progress is polled on the main looper and passed to the caller's emitter. Each
 * running export is registered in ExportJobs under its job id so it can be cancelled from outside.
 * A failed tone-mapping export may be retried once with another HDR mode, and failures become
 * CompressionException codes. finishExport keeps the smaller of export and original, and
 * buildResult re-probes the final file.
 */
package unnamed

import android.content.Context
import android.media.MediaCodecInfo
import android.media.MediaCodecList
import android.media.MediaExtractor
import android.media.MediaFormat
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.ColorInfo
import androidx.media3.common.Effect
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.common.audio.ChannelMixingMatrix
import androidx.media3.effect.FrameDropEffect
import androidx.media3.effect.Presentation
import androidx.media3.transformer.AudioEncoderSettings
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.EditedMediaItem
import androidx.media3.transformer.EditedMediaItemSequence
import androidx.media3.transformer.Effects
import androidx.media3.transformer.EncoderUtil
import androidx.media3.transformer.ExportException
import androidx.media3.transformer.ExportResult
import androidx.media3.transformer.ProgressHolder
import androidx.media3.transformer.Transformer
import androidx.media3.transformer.VideoEncoderSettings

import java.io.File
import java.util.Locale

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Holds only the context and a main-looper handler. The suspend functions move blocking extractor,
 * codec-list and file work onto Dispatchers.IO.
 */
class VideoExporter(private val context: Context) {
    /**
     * Created on first use. It runs the progress poller and is stored in each ExportJob so the
     * poller's callbacks can be removed when the export ends.
     */
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }

    /**
     * Lowercases with Locale.ROOT, maps the AAC MIME type and its aliases to "aac", and maps
     * everything else, such as "audio/opus", to "unknown". Any non-AAC source therefore counts as
     * non-AAC later on.
     */
    private fun normalizeAudioCodec(codec: String): String =
        when (codec.lowercase(Locale.ROOT)) {
            "audio/mp4a-latm", "aac", "mp4a", "audio/aac" -> "aac"
            else -> "unknown"
        }

    /**
     * Re-probes the file actually written for dimensions, duration and video codec, reads its
     * first audio track's MIME, and stamps the time elapsed since startMs. The parameters come in
     * a different order from the CompressionResult arguments they fill, so toneMapped,
     * codecFallback and audioReencoded are placed differently at the constructor call.
     */
    private suspend fun buildResult(
        file: File,
        originalSize: Long,
        startMs: Long,
        passthrough: Boolean,
        keptOriginal: Boolean,
        audioReencoded: Boolean,
        toneMapped: Boolean,
        codecFallback: Boolean,
    ): CompressionResult {
        val info = MediaProber(context).probe(file.path)
        // When the probe reports no audio, the codec is null rather than "unknown".
        val audioCodec: String? = if (!info.hasAudio) {
            null
        } else {
            withContext(Dispatchers.IO) {
                // A fresh extractor is opened for each read and released in finally, even when
                // setDataSource throws.
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(file.path)
                    (0 until extractor.trackCount)
                        .map { extractor.getTrackFormat(it) }
                        .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                        ?.getString(MediaFormat.KEY_MIME)
                        ?.let { normalizeAudioCodec(it) }
                } finally {
                    extractor.release()
                }
            }
        }
        // The path is canonical and the size is the length on disk, which may be a copy of the
        // original.
        return CompressionResult(
            file.canonicalPath,
            originalSize,
            file.length(),
            info.width,
            info.height,
            info.durationMs,
            info.videoCodec ?: "unknown",
            audioCodec,
            passthrough,
            keptOriginal,
            toneMapped,
            codecFallback,
            audioReencoded,
            SystemClock.elapsedRealtime() - startMs,
        )
    }

    /**
     * Runs one job end to end in this order: audio facts, estimate, codec choice, then either a
     * Transformer export or a plain copy. Success is reported to ExportJobs.finish and then to the
     * emitter as 1.0. A cancelled or failed export deletes its temp file and throws
     * CompressionException.
     */
    internal suspend fun exportWithFallback(
        jobId: String,
        inputFile: File,
        probe: MediaInfo,
        options: CompressionOptions,
        outputFile: File,
        progressEmitter: suspend (Double) -> Unit,
    ): CompressionResult {
        // Start point for the elapsed time in the result. elapsedRealtime is unaffected by
        // wall-clock changes.
        val startMs = SystemClock.elapsedRealtime()
        // Taken before any work. The keep-or-replace decision in finishExport compares against
        // this size.
        val originalSize = inputFile.length()

        // Normalized codec of the first audio track, or null when the probe reports no audio.
        val sourceAudioCodec: String? = if (probe.hasAudio) {
            withContext(Dispatchers.IO) {
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(inputFile.path)
                    (0 until extractor.trackCount)
                        .map { extractor.getTrackFormat(it) }
                        .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                        ?.getString(MediaFormat.KEY_MIME)
                        ?.let { normalizeAudioCodec(it) }
                } finally {
                    extractor.release()
                }
            }
        } else {
            null
        }

        // Channel count of that same first audio track. It is null when there is no audio or the
        // format lacks the key, and a null count later disables channel mixing.
        val sourceAudioChannels: Int? = if (probe.hasAudio) {
            withContext(Dispatchers.IO) {
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(inputFile.path)
                    (0 until extractor.trackCount)
                        .map { extractor.getTrackFormat(it) }
                        .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                        ?.takeIf { it.containsKey(MediaFormat.KEY_CHANNEL_COUNT) }
                        ?.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } finally {
                    extractor.release()
                }
            }
        } else {
            null
        }

        // estimate repeats the audio, HEVC and HDR checks made here on its own, so each check runs
        // twice per job.
        val encodingParams = estimate(inputFile, probe, options)

        val requestedHevc = options.codec == "hevc"
        val keepHdr = options.hdrMode == "keepHdr"

        // Queried only when HEVC was requested. It is true when any regular codec is an encoder
        // listing the HEVC MIME type.
        val hevcDeviceSupported = if (!requestedHevc) false else withContext(Dispatchers.IO) {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, ignoreCase = true) }
            }
        }
        // False unless HDR is to be kept and the source is HDR; see probeHdrSupport.
        val hdrDecodeSupported = probeHdrSupport(inputFile, probe.isHdr, keepHdr)
        val codecChoice = chooseCodec(
            requestedHevc,
            hevcDeviceSupported,
            keepHdr,
            probe.isHdr,
            hdrDecodeSupported,
        )

        val useHevc = codecChoice.useHevc
        // AVC is used whenever chooseCodec does not pick HEVC.
        val outputMime = if (useHevc) MediaFormat.MIMETYPE_VIDEO_HEVC else MediaFormat.MIMETYPE_VIDEO_AVC
        val codecFallback = codecChoice.codecFallback

        // estimate never marks a fast-path job as likely larger, so a fast-path job always goes
        // through the Transformer.
        if (!encodingParams.isLikelyLarger) {
            val targetVideoBitrate = encodingParams.targetVideoBitrate
            val sourceWidth = probe.width.toInt()
            val sourceHeight = probe.height.toInt()
            val sourceFrameRate = probe.frameRate
            val videoEffects = buildList<Effect> {
                // Resizes only when the estimated size differs from the source.
                // Presentation.createForHeight scales to the target height and follows the input
                // aspect ratio, so targetWidth only enters this comparison. Example: 1920x1080
                // with target 960x540 adds a scale to 540 high.
                if (encodingParams.targetWidth != sourceWidth || encodingParams.targetHeight != sourceHeight) {
                    add(Presentation.createForHeight(encodingParams.targetHeight))
                }
                // Frames are dropped only below a known source rate, for example a 60 fps source
                // with target 30. An unknown source rate adds no effect.
                if (sourceFrameRate != null && encodingParams.targetFrameRate < sourceFrameRate) {
                    add(FrameDropEffect.createDefaultFrameDropEffect(encodingParams.targetFrameRate.toFloat()))
                }
            }

            // audioNeedsReencode below leaves out REENCODE and STRIP, which settle audio
            // themselves. Example in PASSTHROUGH mode: 5.1 AAC needs re-encoding because it has
            // more than 2 channels, and stereo Opus needs it because its codec is "unknown".
            val audioMode = options.audioMode
            val trimEndMs = options.trimEndMs
            // Audio that is kept but is not stereo-or-less AAC has to be transcoded.
            val audioNeedsReencode = audioMode != AudioMode.REENCODE &&
                audioMode != AudioMode.STRIP &&
                probe.hasAudio &&
                (sourceAudioCodec != "aac" || sourceAudioChannels != null && sourceAudioChannels > 2)

            val requestedChannels = options.audioChannels?.toInt()
            // REENCODE uses the requested channel count, which may be null. Forced re-encoding
            // caps the source count at 2 and assumes 2 when the count is unknown. Example: 6
            // source channels give 2 and mono gives 1. Every other case sets no target.
            val coercedChannels = if (audioMode == AudioMode.REENCODE) {
                requestedChannels
            } else if (audioNeedsReencode) {
                (sourceAudioChannels ?: 2).coerceAtMost(2)
            } else {
                null
            }

            // A mixer is added only when both counts are known and differ, so a null target or an
            // unknown source count keeps the layout untouched.
            val audioProcessors: List<AudioProcessor> = if (
                coercedChannels != null &&
                sourceAudioChannels != null &&
                coercedChannels != sourceAudioChannels
            ) {
                val audioProcessor = ChannelMixingAudioProcessor()
                val inputChannels: Int = sourceAudioChannels
                val outputChannels: Int = coercedChannels
                val downmixMatrix = if (inputChannels == 6 && outputChannels == 2) {
                    // 5.1 to stereo downmix
                    val inverseSqrt2 = 0.7071068f
                    // Coefficients are listed one input channel per row, left output then right.
                    // Inputs 0 and 1 pass straight to left and right, inputs 2, 4 and 5 are added
                    // at about 0.707 (1/√2), and input 3 is dropped.
                    ChannelMixingMatrix(
                        6,
                        2,
                        floatArrayOf(
                            1f, 0f,
                            0f, 1f,
                            inverseSqrt2, inverseSqrt2,
                            0f, 0f,
                            inverseSqrt2, 0f,
                            0f, inverseSqrt2,
                        ),
                    )
                } else {
                    // Any other pair of counts, for example 4 to 2, uses Media3's default matrix
                    // for those counts.
                    ChannelMixingMatrix.create(
                        inputChannels,
                        outputChannels,
                    )
                }
                audioProcessor.putChannelMixingMatrix(downmixMatrix)
                listOf(audioProcessor)
            } else {
                emptyList()
            }

            val mediaItemBuilder = MediaItem.Builder()
            mediaItemBuilder.setUri(Uri.fromFile(inputFile))
            val trimStartMs = options.trimStartMs
            // A clip is set when either bound is given. A missing start becomes 0 and a missing
            // end becomes the probed duration.
            if (trimStartMs != null || trimEndMs != null) {
                val clippingConfig = MediaItem.ClippingConfiguration.Builder()
                    .setStartPositionMs(trimStartMs ?: 0L)
                    .setEndPositionMs(trimEndMs ?: probe.durationMs)
                    .build()
                mediaItemBuilder.setClippingConfiguration(clippingConfig)
            }
            val targetMediaItem = mediaItemBuilder.build()

            // Audio is removed only in STRIP mode. The channel mixer and video effects built above
            // are applied together.
            val editedItem = EditedMediaItem.Builder(targetMediaItem)
                .setRemoveAudio(audioMode == AudioMode.STRIP)
                .setEffects(Effects(audioProcessors, videoEffects))
                .build()

            // Fast-path jobs use the factory defaults with no requested bitrate. Every other job
            // asks for CBR at the estimated video bitrate.
            val videoEncoderFactory = if (encodingParams.isFastpathEligible) {
                DefaultEncoderFactory.Builder(context).build()
            } else {
                val videoSettings = VideoEncoderSettings.Builder()
                    .setBitrate(targetVideoBitrate.toInt())
                    .setBitrateMode(MediaCodecInfo.EncoderCapabilities.BITRATE_MODE_CBR)
                    .build()
                val encoderBuilder = DefaultEncoderFactory.Builder(context)
                encoderBuilder.setRequestedVideoEncoderSettings(videoSettings)
                // REENCODE uses the estimate's clamped audio bitrate. Forced re-encoding uses a
                // fixed 128000.
                if (audioMode == AudioMode.REENCODE) {
                    encoderBuilder.setRequestedAudioEncoderSettings(
                        AudioEncoderSettings.Builder().setBitrate(encodingParams.targetAudioBitrate.toInt()).build(),
                    )
                } else if (audioNeedsReencode) {
                    encoderBuilder.setRequestedAudioEncoderSettings(
                        AudioEncoderSettings.Builder().setBitrate(128000).build(),
                    )
                }
                encoderBuilder.build()
            }

            // HDR input that cannot be kept has to be tone-mapped to SDR.
            val toneMapHdr = probe.isHdr && !hdrDecodeSupported
            // Shared by both runExport calls, so emitted progress never goes down. After a retry,
            // nothing is emitted until the new export passes the previous maximum.
            var lastProgress = 0.0

            // Runs one Transformer export of item into a new temp file. It suspends until the
            // listener, or a cancel through ExportJobs, completes the deferred, then returns the
            // outcome with its temp file. The caller must delete or move that file.
            suspend fun runExport(
                item: EditedMediaItem,
                videoMimeType: String,
                encoderFactory: DefaultEncoderFactory,
                hdrMode: Int,
            ): Pair<ExportOutcome, File> {
                val completion = CompletableDeferred<ExportOutcome>()
                val listener = ExportListener(jobId, completion)
                val composition = Composition.Builder(EditedMediaItemSequence.Builder(item).build())
                    .setHdrMode(hdrMode)
                    .build()
                val muxerFactory = FileMuxerFactory()
                muxerFactory.append = false
                val transformer = Transformer.Builder(context)
                    .setVideoMimeType(videoMimeType)
                    .setAudioMimeType(MimeTypes.AUDIO_AAC)
                    .setEncoderFactory(encoderFactory)
                    .setMuxerFactory(muxerFactory)
                    .addListener(listener)
                    .build()
                val tempFile = TempFiles.create(outputFile)
                val progressHolder = ProgressHolder()
                // Main-dispatcher scope for emitter calls. The SupervisorJob keeps one failing
                // emit from cancelling the others, and the scope is cancelled in finally.
                val scope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
                // lateinit lets the runnable refer to itself when it reschedules.
                lateinit var progressRunnable: Runnable
                // Polls every 250 ms on the main looper until its callbacks are removed. The
                // percentage is divided by 100, so 42 becomes 0.42, and only increases are
                // emitted.
                progressRunnable = Runnable {
                    if (transformer.getProgress(progressHolder) == Transformer.PROGRESS_STATE_AVAILABLE) {
                        val progress = progressHolder.progress / 100.0
                        if (progress > lastProgress) {
                            lastProgress = progress
                            scope.launch { progressEmitter(progress) }
                        }
                    }
                    mainHandler.postDelayed(progressRunnable, 250L)
                }
                // Registering before start lets outside code cancel the transformer. The last
                // lambda resolves the await below with ExportCancelled carrying the given reason.
                ExportJobs.jobs[jobId] = ExportJob(
                    { transformer.cancel() },
                    tempFile,
                    mainHandler,
                    progressRunnable,
                    { reason: String -> completion.complete(ExportCancelled(reason)) },
                )
                mainHandler.post(progressRunnable)
                val outcome = try {
                    transformer.start(composition, tempFile.path)
                    completion.await()
                } catch (e: Throwable) {
                    // The caller was cancelled or start threw: stop the export and drop its temp file.
                    ExportJobs.cancel(jobId, "cancelled")
                    throw e
                } finally {
                    // Removing the entry and its pending callbacks ends the polling loop, which
                    // would otherwise reschedule itself forever.
                    ExportJobs.jobs.remove(jobId)?.let { job ->
                        job.handler.removeCallbacks(job.progressRunnable)
                    }
                    scope.cancel()
                }
                return outcome to tempFile
            }

            // Declared with var because a tone-mapping retry replaces both values. The Composition
            // HDR mode is 2 when tone mapping and 0 otherwise.
            var (outcome, tempFile) = runExport(
                editedItem,
                outputMime,
                videoEncoderFactory,
                if (toneMapHdr) 2 else 0,
            )

            // The OpenGL tone-map path failed: retry with the MediaCodec path where it exists.
            var triedMediaCodec = false
            // Retries only a failure, not a cancellation, of a tone-mapping export on API 31 or
            // higher. The retry reuses the same item and encoder with HDR mode 1, and
            // triedMediaCodec later picks the error wording.
            if (outcome is ExportFailed && toneMapHdr && Build.VERSION.SDK_INT >= 31) {
                tempFile.delete()
                val retry = runExport(editedItem, outputMime, videoEncoderFactory, 1)
                outcome = retry.first
                tempFile = retry.second
                triedMediaCodec = true
            }

            // Every non-success outcome deletes its temp file and throws, so only a success
            // reaches finishExport.
            val exportResult: ExportResult = when (outcome) {
                is ExportCancelled -> {
                    tempFile.delete()
                    val reason = outcome.reason
                    // "interrupted" gets a message saying the job can be retried. Any other
                    // reason, such as "cancelled", gets the generic one. The reason also serves as
                    // the error code.
                    val message = if (reason == "interrupted") {
                        "The compression job was interrupted by the system before it completed and can be retried"
                    } else {
                        "The compression job was cancelled"
                    }
                    throw CompressionException(reason, message, null)
                }

                is ExportFailed -> {
                    tempFile.delete()
                    val exception = outcome.exception
                    val code = exception.errorCode
                    val exceptionMessage = exception.message
                    val suffix = if (exceptionMessage != null) ": $exceptionMessage" else ""
                    // Any failure of a tone-mapping export, whatever its code, is reported as
                    // unsupportedInput and names the paths that were tried.
                    if (toneMapHdr) {
                        val paths = if (triedMediaCodec) {
                            "the OpenGL then MediaCodec HDR tone-map paths"
                        } else {
                            "the OpenGL HDR tone-map path (MediaCodec fallback unavailable below API 31)"
                        }
                        throw CompressionException(
                            "unsupportedInput",
                            "No supported HDR tone-map path on this device -- exhausted $paths" +
                                " (Media3 export failed with code $code$suffix)",
                            code.toString(),
                        )
                    }
                    // A no-space message in the cause takes precedence over the numeric code, so a
                    // full disk reads as outOfSpace rather than io.
                    val causeMessage = exception.cause?.message?.lowercase(Locale.ROOT)
                    val errorCode = if (
                        causeMessage != null &&
                        (causeMessage.contains("enospc") || causeMessage.contains("no space left on device"))
                    ) {
                        "outOfSpace"
                    } else {
                        // Numeric codes are grouped into error categories, and unlisted codes
                        // become "unknown". The raw code is still passed as the third argument.
                        when (code) {
                            5001, 6001,
                            ExportException.ERROR_CODE_IO_UNSPECIFIED, 2001, 2002, 2003, 2004, 2006, 2007, 2008,
                            7001, 7002, 7003 -> "io"
                            ExportException.ERROR_CODE_IO_FILE_NOT_FOUND -> "fileNotFound"
                            3001 -> "decoderUnavailable"
                            3002, 3003 -> "unsupportedInput"
                            4001, 4002, 4003 -> "encoderUnavailable"
                            else -> "unknown"
                        }
                    }
                    throw CompressionException(
                        errorCode,
                        "Media3 export failed with code $code$suffix",
                        code.toString(),
                    )
                }

                is ExportSucceeded -> outcome.result
            }

            // The audio re-encoded flag is forced when audio was re-encoded by request or by need,
            // whatever Transformer reports.
            val result = finishExport(
                exportResult,
                tempFile,
                outputFile,
                inputFile,
                originalSize,
                startMs,
                probe.isHdr,
                codecFallback,
                audioMode == AudioMode.REENCODE || audioNeedsReencode,
            )
            // The result is recorded in ExportJobs before the final progress value is sent.
            ExportJobs.finish(Result.success(result), jobId)
            // The final 1.0 waits at most 3000 ms, so a slow emitter cannot hold up the return of
            // a finished result.
            withTimeoutOrNull(3000L) { progressEmitter(1.0) }
            return result
        }

        // The estimate is not smaller than the source, so the original is copied as it is.
        withContext(Dispatchers.IO) { inputFile.copyTo(outputFile, overwrite = true) }
        // On the copy path the result reports keptOriginal and nothing else. Passthrough is false
        // because nothing went through Transformer.
        val result = buildResult(outputFile, originalSize, startMs, false, true, false, false, false)
        ExportJobs.finish(Result.success(result), jobId)
        withTimeoutOrNull(3000L) { progressEmitter(1.0) }
        return result
    }

    /**
     * Puts the smaller of the export and the original at outputFile and derives the result flags
     * from Transformer's report. When the original is kept, every flag except keptOriginal is
     * false.
     */
    private suspend fun finishExport(
        exportResult: ExportResult,
        tempFile: File,
        outputFile: File,
        inputFile: File,
        originalSize: Long,
        startMs: Long,
        sourceIsHdr: Boolean,
        codecFallback: Boolean,
        forceAudioReencoded: Boolean,
    ): CompressionResult {
        // An output that is not smaller than the source is dropped in favour of the original.
        val keptOriginal = tempFile.length() >= originalSize
        // Example: a 9 MB temp file against an 8 MB source is deleted and the source is copied
        // instead. An equal size also keeps the original.
        if (!keptOriginal) {
            // renameTo reports failure by returning false, and that becomes an io
            // CompressionException.
            if (!tempFile.renameTo(outputFile)) {
                throw CompressionException("io", "Could not move the output into place", null)
            }
        } else {
            tempFile.delete()
            withContext(Dispatchers.IO) { inputFile.copyTo(outputFile, overwrite = true) }
        }
        // Audio counts as passthrough when transmuxed or absent.
        val videoTransmuxed = exportResult.videoConversionProcess == ExportResult.CONVERSION_PROCESS_TRANSMUXED
        val audioProcess = exportResult.audioConversionProcess
        // Passthrough means nothing was encoded: the video was transmuxed and the audio was
        // transmuxed or absent (NA).
        val passthrough = !keptOriginal && videoTransmuxed &&
            (audioProcess == ExportResult.CONVERSION_PROCESS_TRANSMUXED || audioProcess == ExportResult.CONVERSION_PROCESS_NA)
        val audioReencoded = !keptOriginal &&
            (audioProcess == ExportResult.CONVERSION_PROCESS_TRANSCODED ||
                audioProcess == ExportResult.CONVERSION_PROCESS_TRANSMUXED_AND_TRANSCODED ||
                forceAudioReencoded)
        val colorInfo = exportResult.colorInfo
        // A null colorInfo counts as SDR, so an HDR source with no reported output color is
        // flagged as tone-mapped.
        val outputIsHdr = if (colorInfo != null) ColorInfo.isTransferHdr(colorInfo) else false
        val toneMapped = !keptOriginal && sourceIsHdr && !outputIsHdr
        val fallback = !keptOriginal && codecFallback
        return buildResult(
            outputFile,
            originalSize,
            startMs,
            passthrough,
            keptOriginal,
            audioReencoded,
            toneMapped,
            fallback,
        )
    }

    /**
     * Decides whether an HDR source can stay HDR. It returns false unless keepHdr is requested and
     * the source is HDR. Otherwise it reads the first video track's color transfer and asks Media3
     * for H.265 encoders that support HDR editing with it. It checks H.265 whichever codec was
     * requested, and a missing transfer key yields false.
     */
    internal suspend fun probeHdrSupport(
        file: File,
        sourceIsHdr: Boolean,
        keepHdr: Boolean,
    ): Boolean {
        if (!keepHdr || !sourceIsHdr) {
            return false
        }
        val colorTransfer = withContext(Dispatchers.IO) {
            val extractor = MediaExtractor()
            try {
                extractor.setDataSource(file.path)
                (0 until extractor.trackCount)
                    .map { extractor.getTrackFormat(it) }
                    .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true }
                    ?.takeIf { it.containsKey(MediaFormat.KEY_COLOR_TRANSFER) }
                    ?.getInteger(MediaFormat.KEY_COLOR_TRANSFER)
            } finally {
                extractor.release()
            }
        }
        if (colorTransfer == null) {
            return false
        } else {
            return withContext(Dispatchers.IO) {
                EncoderUtil.getSupportedEncodersForHdrEditing(
                    MimeTypes.VIDEO_H265,
                    ColorInfo.Builder().setColorTransfer(colorTransfer).build(),
                ).isNotEmpty()
            }
        }
    }

    /**
     * Computes target size, frame rate and bitrates, then predicts the output size and decides the
     * fast-path and likely-larger flags. After its probes the work is plain arithmetic on probe
     * data and options.
     */
    private suspend fun estimate(
        file: File,
        probe: MediaInfo,
        options: CompressionOptions,
    ): CompressionEstimate {
        val sourceAudioCodec: String? = if (!probe.hasAudio) {
            null
        } else {
            withContext(Dispatchers.IO) {
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(file.path)
                    (0 until extractor.trackCount)
                        .map { extractor.getTrackFormat(it) }
                        .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                        ?.getString(MediaFormat.KEY_MIME)
                        ?.let { normalizeAudioCodec(it) }
                } finally {
                    extractor.release()
                }
            }
        }

        val sourceAudioChannels: Int? = if (!probe.hasAudio) {
            null
        } else {
            withContext(Dispatchers.IO) {
                val extractor = MediaExtractor()
                try {
                    extractor.setDataSource(file.path)
                    (0 until extractor.trackCount)
                        .map { extractor.getTrackFormat(it) }
                        .firstOrNull { it.getString(MediaFormat.KEY_MIME)?.startsWith("audio/") == true }
                        ?.takeIf { it.containsKey(MediaFormat.KEY_CHANNEL_COUNT) }
                        ?.getInteger(MediaFormat.KEY_CHANNEL_COUNT)
                } finally {
                    extractor.release()
                }
            }
        }

        val isHevc = options.codec == "hevc"
        val keepHdr = options.hdrMode == "keepHdr"
        val hevcEncoderAvailable = if (!isHevc) false else withContext(Dispatchers.IO) {
            MediaCodecList(MediaCodecList.REGULAR_CODECS).codecInfos.any { info ->
                info.isEncoder && info.supportedTypes.any { it.equals(MediaFormat.MIMETYPE_VIDEO_HEVC, ignoreCase = true) }
            }
        }

        val hdrDecodeSupported = probeHdrSupport(file, probe.isHdr, keepHdr)

        // Only useHevc is needed here, and choosing HEVC rules out the fast path.
        val useHevc = chooseCodec(
            isHevc,
            hevcEncoderAvailable,
            keepHdr,
            probe.isHdr,
            hdrDecodeSupported,
        ).useHevc

        val sourceWidth = probe.width.toInt()
        val sourceHeight = probe.height.toInt()
        val durationMs = probe.durationMs
        val sourceSize = probe.sizeBytes
        val sourceVideoCodec = probe.videoCodec ?: "unknown"
        val sourceVideoBitrate = probe.videoBitrate
        val sourceFrameRate = probe.frameRate
        val hasAudio = probe.hasAudio

        val maxDimensionOverride = options.maxDimension
        val videoBitrateOverride = options.videoBitrate
        val targetSizeMb = options.targetSizeMb
        val defaultMaxDimension = options.defaultMaxDimension
        val baseVideoBitrate = options.baseVideoBitrate
        val maxFrameRateSetting = options.maxFrameRate
        val audioMode = options.audioMode
        val isStripAudio = audioMode == AudioMode.STRIP
        val isPassthroughAudio = audioMode == AudioMode.PASSTHROUGH
        val audioBitrateOverride = options.audioBitrate
        val trimStartMs = options.trimStartMs
        val trimEndMs = options.trimEndMs

        val maxDimension = Math.max(sourceWidth, sourceHeight)
        val maxSourceDimension = maxDimension.toLong()
        // The bound is the override or the default, capped at the source's longer side so the
        // video is never upscaled. Example: 1920x1080 with bound 960 gives scale 0.5.
        val boundedDimension = Math.min(maxDimensionOverride ?: defaultMaxDimension, maxSourceDimension)
        val boundedDimensionDouble = boundedDimension.toDouble()
        val scale = boundedDimensionDouble / maxDimension

        // Scaled sizes are rounded down to even values, with 16 as the floor.
        val scaledWidth = Math.floor(sourceWidth * scale).toInt()
        // Example: 1000x750 at scale 0.5 gives 500 and 375, and the odd height becomes 374. Very
        // small results are raised to 16.
        val coercedWidth = Math.max(if (scaledWidth % 2 != 0) scaledWidth - 1 else scaledWidth, 16)
        val scaledHeight = Math.floor(sourceHeight * scale).toInt()
        val coercedHeight = Math.max(if (scaledHeight % 2 != 0) scaledHeight - 1 else scaledHeight, 16)

        val roundedFrameRate: Int? = if (sourceFrameRate != null) {
            // Rounds half up to the nearest integer: 29.97 becomes 30 and 23.976 becomes 24.
            Math.floor(sourceFrameRate.toDouble() + 0.5).toInt()
        } else {
            null
        }
        val maxFrameRate = maxFrameRateSetting.toInt()
        // The source rate is capped by the setting, for example 30 with a cap of 24 gives 24. An
        // unknown source rate takes the cap.
        val targetFrameRate = Math.min(maxFrameRate, roundedFrameRate ?: maxFrameRate)

        val clipStartMs = trimStartMs ?: 0L
        // The end defaults to the full duration, and an end before the start gives 0 seconds.
        val clippingDurationMs = ((trimEndMs ?: durationMs) - clipStartMs).coerceAtLeast(0L)
        val clippingSecs = clippingDurationMs / 1000.0

        // STRIP gives 0. Otherwise the override or 128000 is used, clamped to 8000..960000.
        val finalAudioBitrate = if (isStripAudio) {
            0L
        } else {
            (audioBitrateOverride ?: 128000L).coerceIn(8000L, 960000L)
        }

        // Priority order: explicit video bitrate, then target file size, then a scaled base
        // bitrate.
        var targetVideoBitrate = if (videoBitrateOverride != null) {
            videoBitrateOverride
        } else if (targetSizeMb != null) {
            // With no clip length the floor of 200000 is used. Example: 10 MB over 60 s with
            // 128000 audio gives 10e6·8/60 = 1,333,333, then ×0.97 = 1,293,333, minus 128000 =
            // 1,165,333 b/s.
            if (clippingSecs <= 0.0) {
                200000L
            } else {
                // Fit the requested size, keeping 3% headroom and leaving room for audio.
                Math.max((targetSizeMb * 1E06 * 8.0 / clippingSecs * 0.97 - finalAudioBitrate).toLong(), 200000L)
            }
        } else {
            // The base is scaled by the squared dimension ratio and by frame rate relative to 30.
            // Example: base 4,000,000 with bound 960 of default 1920 at 30 fps gives 1,000,000
            // b/s, and at 24 fps 800,000.
            val ratio = boundedDimensionDouble / defaultMaxDimension
            Math.max((baseVideoBitrate * ratio * ratio * (targetFrameRate / 30.0)).toLong(), 200000L)
        }
        // Cap at the source bitrate.
        if (sourceVideoBitrate != null) {
            // This cap also applies to an explicit override, so the target never exceeds a known
            // source bitrate.
            targetVideoBitrate = Math.min(targetVideoBitrate, sourceVideoBitrate)
        }

        // The target is capped at the source bitrate, so the bitrate test below passes when the
        // source is at most 1.15 × the target. Example: 1,100,000 against 1,000,000 passes because
        // 110,000,000 ≤ 115,000,000.
        val noTrim = trimStartMs == null && trimEndMs == null
        // The source already meets every target: H.264, AAC stereo-or-less audio, no resize,
        // no frame-rate cap, no trim and a bitrate within 15% of the target.
        val isFastpathEligible = sourceVideoCodec == "h264" &&
            (!hasAudio || sourceAudioCodec == "aac") &&
            (sourceAudioChannels == null || sourceAudioChannels <= 2) &&
            !useHevc &&
            isPassthroughAudio &&
            noTrim &&
            maxSourceDimension <= boundedDimension &&
            (roundedFrameRate == null || roundedFrameRate <= maxFrameRate) &&
            sourceVideoBitrate != null &&
            sourceVideoBitrate * 100L <= 115L * targetVideoBitrate

        // The fast path predicts the source size. Otherwise the prediction is (video + audio) ×
        // seconds / 8 plus 3%: for example 1,128,000 b/s over 60 s gives 8,713,800 bytes.
        val estimatedOutputBytes = if (isFastpathEligible) {
            sourceSize
        } else {
            Math.ceil((targetVideoBitrate + finalAudioBitrate) * clippingSecs / 8.0 * 1.03).toLong()
        }
        // The fast path is never likely larger. Otherwise an estimate equal to the source size
        // already counts as larger, which sends the job to the plain copy.
        val isLikelyLarger = !isFastpathEligible && estimatedOutputBytes >= sourceSize
        return CompressionEstimate(
            targetWidth = coercedWidth,
            targetHeight = coercedHeight,
            targetFrameRate = targetFrameRate,
            targetVideoBitrate = targetVideoBitrate,
            targetAudioBitrate = finalAudioBitrate,
            clippingDurationMs = clippingDurationMs,
            estimatedOutputBytes = estimatedOutputBytes,
            isFastpathEligible = isFastpathEligible,
            isLikelyLarger = isLikelyLarger,
        )
    }
}
