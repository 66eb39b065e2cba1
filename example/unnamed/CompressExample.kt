/*
 * Robolectric test that drives a probe and an export against shadowed media. ShadowMediaExtractor
 * gives the input file and the output path each an H.264 track plus a shared AAC track, and
 * ShadowMediaCodecList gains one AVC encoder. All of this is registered before MediaProber reads
 * the input, and the probe result is then passed into exportWithFallback. The export runs in a
 * coroutine on the main dispatcher, which only moves forward while the test thread idles the main
 * looper. The result is printed once the deferred completes.
 */
package unnamed

import android.media.MediaCodecInfo
import android.media.MediaFormat
import android.os.Looper
import java.io.File
import java.time.Duration
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.MediaCodecInfoBuilder
import org.robolectric.shadows.ShadowMediaCodecList
import org.robolectric.shadows.ShadowMediaExtractor
import org.robolectric.shadows.util.DataSource

/**
 * Plays the host's part: makes a 10 s 1920x1080 H.264 video with stereo AAC known to the device,
 * compresses it with the default options and prints each progress value and the result.
 * Run it with: mvn -B -q test -Dtest=CompressExample
 */
@RunWith(RobolectricTestRunner::class)
class CompressExample {
    @Test
    fun compress() {
        val context = RuntimeEnvironment.getApplication()
        // 12,000,000 zero bytes give the input a size on disk; its tracks come from the extractor
        // shadow, which keys them by path.
        val input = File(context.filesDir, "input.mp4").apply { writeBytes(ByteArray(12_000_000)) }
        val output = File(context.filesDir, "output.mp4")
        // Duration is in microseconds: 10,000,000 µs is 10 s, the same as both video tracks.
        val audio = MediaFormat.createAudioFormat(MediaFormat.MIMETYPE_AUDIO_AAC, 44100, 2)
        audio.setLong(MediaFormat.KEY_DURATION, 10_000_000L)
        // The device reports the source's tracks, and the 1280x720 tracks of the written output.
        for ((file, width, height) in listOf(Triple(input, 1920, 1080), Triple(output, 1280, 720))) {
            val video = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, width, height)
            video.setInteger(MediaFormat.KEY_FRAME_RATE, 30)
            // 9,000,000 bit/s for 10 s comes to 11,250,000 bytes of video.
            video.setInteger(MediaFormat.KEY_BIT_RATE, 9_000_000)
            video.setLong(MediaFormat.KEY_DURATION, 10_000_000L)
            // For each path the video track is added before the audio track, so video is track 0
            // and audio is track 1.
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), video, ByteArray(0))
            ShadowMediaExtractor.addTrack(DataSource.toDataSource(file.path), audio, ByteArray(0))
        }
        // Registers an AVC encoder only, at 1920x1080 with flexible YUV420 color; no HEVC encoder
        // is added here.
        val encoderFormat = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, 1920, 1080)
        ShadowMediaCodecList.addCodec(
            MediaCodecInfoBuilder.newBuilder().setName("example.avc.encoder").setIsEncoder(true)
                .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder()
                    .setMediaFormat(encoderFormat).setIsEncoder(true)
                    .setColorFormats(intArrayOf(MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible))
                    .build())
                .build(),
        )

        val probe = MediaProber(context).probe(input.path)
        // The test thread is the main thread, so this coroutine cannot run until the loop below
        // idles the main looper.
        val result = CoroutineScope(Dispatchers.Main).async {
            VideoExporter(context).exportWithFallback("example", input, probe, CompressionOptions(), output) {
                println("progress: $it")
            }
        }
        // Each pass moves the looper's clock 250 ms ahead and runs whatever is due, including
        // delayed posts.
        while (!result.isCompleted) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250))
        }
        // getCompleted returns the export's value, or rethrows its failure.
        println(result.getCompleted())
    }
}
