/*
 * VideoExporter.exportWithFallback is run end to end under Robolectric: the media-extractor shadow
 * serves fake track formats for each file path, and output tracks are registered on out in advance
 * so the result can be probed. export starts the job on the main dispatcher and idles the main
 * looper in 100 ms steps until the deferred completes. While ExportJobs holds job "j", it pulls
 * the Transformer out of the job's stop handle by reflection so tests can inspect the composition
 * and encoder settings that were requested. reset clears ExportJobs' job and result maps, which
 * every test shares.
 */
package unnamed

import android.media.MediaCodecInfo.CodecCapabilities
import android.media.MediaFormat
import android.media.MediaFormat.*
import android.os.Looper
import androidx.media3.common.audio.ChannelMixingAudioProcessor
import androidx.media3.effect.Presentation
import androidx.media3.transformer.Composition
import androidx.media3.transformer.DefaultEncoderFactory
import androidx.media3.transformer.Transformer
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking
import org.junit.Assert.*
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

@RunWith(RobolectricTestRunner::class)
class VideoExporterTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private val out = File(ctx.filesDir, "out.mp4")
    private val progress = mutableListOf<Double>()
    /**
     * Stays null when no job is ever registered, as when the original file is copied.
     */
    private var transformer: Transformer? = null

    @Before
    fun reset() {
        ExportJobs.jobs.clear()
        ExportJobs.results.clear()
    }

    /**
     * Every video track is 30 fps and 10,000,000 µs (10 s) long, at 9,000,000 bit/s unless stated;
     * the colour transfer is set only when one is given.
     */
    private fun video(w: Int, h: Int, bitrate: Int = 9_000_000, mime: String = MIMETYPE_VIDEO_AVC, transfer: Int? = null) =
        createVideoFormat(mime, w, h).apply {
            setInteger(KEY_FRAME_RATE, 30)
            setInteger(KEY_BIT_RATE, bitrate)
            setLong(KEY_DURATION, 10_000_000L)
            transfer?.let { setInteger(KEY_COLOR_TRANSFER, it) }
        }

    private fun audio(channels: Int = 2, mime: String = MIMETYPE_AUDIO_AAC) = createAudioFormat(mime, 44100, channels)

    /**
     * Each format is registered as a track for the file's path with empty sample data, so only the
     * format metadata matters.
     */
    private fun tracks(file: File, vararg formats: MediaFormat) =
        formats.forEach { ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), it, ByteArray(0)) }

    /**
     * Writes size real bytes, 12,000,000 by default, so the file length matches the size the
     * results report.
     */
    private fun source(name: String, vararg formats: MediaFormat, size: Int = 12_000_000) = File(ctx.filesDir, name).apply {
        writeBytes(ByteArray(size) { it.toByte() })
        tracks(this, *formats)
    }

    private fun export(
        input: File,
        options: CompressionOptions = CompressionOptions(),
        probe: MediaInfo = MediaProber(ctx).probe(input.path),
        during: () -> Unit = {},
    ): CompressionResult {
        progress.clear()
        transformer = null
        // Dispatchers.Main runs on the paused main looper, so the export only makes progress while
        // the loop below idles it.
        val result = CoroutineScope(Dispatchers.Main).async {
            VideoExporter(ctx).exportWithFallback("j", input, probe, options, out) { progress += it }
        }
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            // Runs on every pass while the job exists, so a during callback must guard against
            // repeating itself, as the cancel test does with temp.
            ExportJobs.jobs["j"]?.let { job ->
                transformer = job.stop.javaClass.declaredFields.single().run { isAccessible = true; get(job.stop) } as Transformer
                during()
            }
        }
        return result.getCompleted()
    }

    private inline fun <reified T> asked(field: String) =
        Transformer::class.java.getDeclaredField(field).run { isAccessible = true; get(transformer) } as T

    private fun effects() = asked<Composition>("composition").sequence.item.effects

    /**
     * Null when no Presentation effect was requested, meaning the video is not resized.
     */
    private fun heightAsked() = effects().videoEffects.filterIsInstance<Presentation>().singleOrNull()?.height

    private fun videoBitrateAsked() = asked<DefaultEncoderFactory>("encoderFactory").requestedVideoEncoderSettings?.bitrate

    private fun failure(block: () -> Unit) = assertThrows(CompressionException::class.java, block)

    @Test
    fun compressesTo720WithRisingProgress() {
        val input = source("in.mp4", video(1920, 1080), audio())
        tracks(out, video(1280, 720), audio())
        val r = export(input)
        assertEquals(720, heightAsked())
        assertEquals(listOf(1280L, 720L, 12_000_000L, 5_000_000L), listOf(r.width, r.height, r.originalSize, r.outputSize))
        assertFalse(r.keptOriginal || r.audioReencoded || r.passthrough)
        assertEquals("aac", r.audioCodec)
        assertTrue(progress.size > 2)
        // A sorted, de-duplicated copy equal to the original proves progress strictly rises, and
        // it must end exactly at 1.0.
        assertEquals(progress.sorted().distinct(), progress)
        assertEquals(1.0, progress.last(), 0.0)
    }

    @Test
    fun copiesOriginalWhenEstimateIsNotSmaller() {
        // A 1,000,000-byte 720p source gives no smaller estimate, so the input is copied byte for
        // byte and no Transformer is ever created.
        val input = source("in.mp4", video(1280, 720), audio(), size = 1_000_000)
        val r = export(input)
        assertNull(transformer)
        assertTrue(r.keptOriginal)
        assertArrayEquals(input.readBytes(), out.readBytes())
        assertEquals(1.0, progress.last(), 0.0)
    }

    @Test
    fun cancelEndsTheRunningExport() {
        val input = source("in.mp4", video(1920, 1080), audio())
        var temp: File? = null
        val e = failure {
            export(input) {
                if (temp == null) {
                    temp = ExportJobs.jobs["j"]!!.tempFile
                    // Cancels once, from inside the running job; cancel returns true, and the code
                    // passed here becomes the exception's code.
                    assertTrue(ExportJobs.cancel("j", "userCancelled"))
                }
            }
        }
        assertEquals("userCancelled", e.code)
        assertFalse(temp!!.exists())
        assertFalse(out.exists())
        // Cancelling deletes the temp file and any output, and removes the job.
        assertTrue(ExportJobs.jobs.isEmpty())
    }

    @Test
    fun cancelledCallerStopsTheExportAndItsPolling() {
        val input = source("in.mp4", video(1920, 1080), audio())
        val looper = shadowOf(Looper.getMainLooper())
        val result = CoroutineScope(Dispatchers.Main).async {
            VideoExporter(ctx).exportWithFallback("j", input, MediaProber(ctx).probe(input.path), CompressionOptions(), out) {}
        }
        // Waits until the job is registered, so that cancellation hits an export already in
        // progress.
        while (ExportJobs.jobs["j"] == null) {
            looper.idleFor(Duration.ofMillis(100))
        }
        val temp = ExportJobs.jobs["j"]!!.tempFile
        result.cancel()
        looper.idle()
        assertTrue(result.isCancelled)
        assertTrue(ExportJobs.jobs.isEmpty())
        assertFalse(temp.exists())
        // A zero next-task time means nothing is left scheduled on the main looper, so polling
        // stopped along with the export.
        assertEquals(Duration.ZERO, looper.nextScheduledTaskTime)
    }

    @Test
    fun deletedInputIsFileNotFound() {
        val input = source("in.mp4", video(1920, 1080), audio())
        val probe = MediaProber(ctx).probe(input.path)
        input.delete()
        val e = failure { export(input, probe = probe) }
        assertEquals("fileNotFound", e.code)
        // The input is deleted after probing, so the export fails with fileNotFound and details
        // "2005".
        assertEquals("2005", e.details)
    }

    @Test
    fun probeHdrSupportNeedsKeptHdrTransferAndHdrEditingHevcEncoder() = runBlocking {
        val hdr = source("hdr.mp4", video(3840, 2160, mime = MIMETYPE_VIDEO_HEVC, transfer = COLOR_TRANSFER_ST2084))
        val noTransfer = source("sdr.mp4", video(3840, 2160, mime = MIMETYPE_VIDEO_HEVC))
        val exporter = VideoExporter(ctx)
        // Registers a fake encoder for the given MIME type whose capabilities turn the HDR-editing
        // feature on or off.
        fun addEncoder(mime: String, hdrEditing: Boolean) = ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("enc.$mime.$hdrEditing").setIsEncoder(true).setCapabilities(
                MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                    .setMediaFormat(createVideoFormat(mime, 3840, 2160).apply { setFeatureEnabled(CodecCapabilities.FEATURE_HdrEditing, hdrEditing) })
                    .setColorFormats(intArrayOf(CodecCapabilities.COLOR_FormatYUV420Flexible)).build(),
            ).build(),
        )
        addEncoder(MIMETYPE_VIDEO_HEVC, false)
        addEncoder(MIMETYPE_VIDEO_AVC, true)
        // An AVC encoder with HDR editing is not enough when the HEVC encoder lacks it.
        assertFalse(exporter.probeHdrSupport(hdr, true, true))
        ShadowMediaCodecList.reset()
        addEncoder(MIMETYPE_VIDEO_HEVC, true)
        assertTrue(exporter.probeHdrSupport(hdr, true, true))
        assertFalse(exporter.probeHdrSupport(hdr, true, false))
        assertFalse(exporter.probeHdrSupport(hdr, false, true))
        // True only with an HDR-editing HEVC encoder, both flags set and a source with an HDR
        // transfer.
        assertFalse(exporter.probeHdrSupport(noTransfer, true, true))
    }

    @Test
    fun dimensionsAreBoundedEvenAndNeverUpscaled() {
        fun height(w: Int, h: Int, max: Long = 1280) =
            export(source("$w.mp4", video(w, h), audio()), CompressionOptions(maxDimension = max)).let { heightAsked() }
        // 1088 × 1280 / 1920 is about 725.3, and the height is forced even, giving 724.
        assertEquals(724, height(1920, 1088))
        // 40 × 1280 / 4000 is 12.8, which is raised to 16.
        assertEquals(16, height(4000, 40))
        // A maximum of 4000 needs no shrinking, yet a Presentation is still requested, keeping the
        // height at 720.
        assertEquals(720, height(1281, 720, 4000))
        // A 640×360 source already fits, so no resize effect is requested.
        assertNull(height(640, 360))
        assertEquals(1_250_000L, out.length())
    }

    @Test
    fun targetSizeGivesBitrateOverTheClipWithFloorAndSourceCap() {
        fun size(mb: Double, start: Long? = null, end: Long? = null) = export(
            source("$mb.mp4", video(1920, 1080), audio()),
            CompressionOptions(trimStartMs = start, trimEndMs = end, targetSizeMb = mb),
        ).outputSize
        // The trim leaves 5 s of the 10 s clip, so the target size is spread over that part only.
        assertEquals(1_860_000L, size(2.0, 2000, 7000))
        // A tiny target hits the bitrate floor rather than going lower.
        assertEquals(250_000L, size(0.01))
        // A large target is capped by the source's own bitrate.
        assertEquals(11_250_000L, size(100.0))
    }

    @Test
    fun fastPathTransmuxesSourceWithin115PercentOfTarget() {
        val input = source("a.mp4", video(1280, 720, 4_600_000), audio())
        // 4,000,000 × 1.15 is 4,600,000, so a source at exactly that rate takes the fast path: no
        // bitrate, no effects and a byte-for-byte copy.
        val fast = export(input)
        assertNull(videoBitrateAsked())
        assertTrue(effects().videoEffects.isEmpty())
        assertTrue(fast.keptOriginal)
        assertArrayEquals(input.readBytes(), out.readBytes())
        val slow = export(source("b.mp4", video(1280, 720, 4_600_001), audio()))
        // One bit per second over the limit forces a real re-encode at the 4,000,000 target.
        assertEquals(4_000_000, videoBitrateAsked())
        assertFalse(slow.keptOriginal || slow.passthrough)
    }

    @Test
    fun sixChannelOrNonAacAudioIsReencodedToStereo() {
        val six = export(source("six.mp4", video(1920, 1080), audio(6)))
        val matrix = (effects().audioProcessors.single() as ChannelMixingAudioProcessor).matrices[6]!!
        val s = 0.7071068f
        // Row i holds the left and right weights for input channel i: inputs 0 and 1 pass straight
        // through, input 2 goes to both sides at 0.7071068, input 3 is dropped, and inputs 4 and 5
        // go to left and right at 0.7071068.
        assertArrayEquals(floatArrayOf(1f, 0f, 0f, 1f, s, s, 0f, 0f, s, 0f, 0f, s), matrix.coefficients, 0f)
        assertEquals(2, matrix.outputChannelCount)
        val opus = export(source("opus.mp4", video(1920, 1080), audio(2, MIMETYPE_AUDIO_OPUS)))
        // Stereo Opus is re-encoded without any channel-mixing processor.
        assertTrue(effects().audioProcessors.isEmpty())
        for (r in listOf(six, opus)) {
            assertTrue(r.audioReencoded)
            assertEquals(5_160_000L, r.outputSize)
        }
    }

    @Test
    fun failuresAreGroupedByCode() {
        val dir = File(ctx.filesDir, "dir.mp4").apply { mkdir() }
        tracks(dir, video(1920, 1080))
        // The directory has fake tracks, and its probe size is raised to 12,000,000 so it avoids
        // the copy path; reading it then fails with code io and details "2000".
        val io = failure { export(dir, probe = MediaProber(ctx).probe(dir.path).copy(sizeBytes = 12_000_000)) }
        assertEquals(listOf("io", "2000"), listOf(io.code, io.details))
        val hdr = source("hdr.mp4", video(1920, 1080, transfer = COLOR_TRANSFER_HLG), audio())
        val probe = MediaProber(ctx).probe(hdr.path)
        hdr.delete()
        val toneMap = failure { export(hdr, probe = probe) }
        assertEquals(listOf("unsupportedInput", "2005"), listOf(toneMap.code, toneMap.details))
        // The HLG input is deleted after probing, and the failure message lists both paths that
        // were tried, OpenGL then MediaCodec.
        assertTrue(toneMap.message!!.contains("OpenGL then MediaCodec"))
    }
}
