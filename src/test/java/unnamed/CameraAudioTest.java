/*
 * Robolectric tests cover camera opening, fan-out of capture-session callbacks, cleanup after a
 * capture failure, and the audio recorder's buffer loop. The test class plays three roles for the
 * recorder: an audio input that writes 16384 and reports size bytes with timestamps 1.5 ms apart,
 * a buffer provider that keeps the latest callback and counts requests, and an AudioCallback that
 * logs errors and amplitudes. setUp wires these roles in and requests the first buffer, so each
 * test drives the loop by handing buffers to next.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.camera2.*;
import android.os.Looper;
import android.util.Rational;
import java.nio.ByteBuffer;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class CameraAudioTest implements AudioInput, InputBufferProvider, AudioCallback {
    final List<Object> log = new ArrayList<>();
    /**
     * Built from the settings for a default AudioSourceSpec at a 1:1 rational, which
     * defaultAudioSettings pins down.
     */
    final AudioRecorder rec = new AudioRecorder((AudioSettingsBuilder.Settings) new MultiRoleHolder(new AudioSourceSpec(), new Rational(1, 1)).get());
    ResultCallback next;
    /**
     * asks counts acquireBuffer calls, while starts and reads count input calls; size is the byte
     * count that read reports, 8 by default.
     */
    int asks, reads, starts, size = 8;
    long ts;
    boolean failStart;

    /**
     * Counts each call and throws when failStart is set, so a test can make the input fail to
     * open.
     */
    public void start() throws AudioStreamException {
        starts++;
        if (failStart) {
            throw new AudioStreamException("x");
        }
    }

    public ReadResult read(ByteBuffer b) {
        reads++;
        // Writes 16384, half of full scale 32768, into the first sample without moving the
        // position.
        b.putShort(b.position(), (short) 16384);
        // Each read advances the timestamp by 1,500,000 ns, so successive reads report 1.5 ms, 3
        // ms and so on.
        return new ReadResult(size, ts += 1_500_000);
    }

    public void acquireBuffer(ResultCallback c) {
        // Keeps only the latest callback, which feed answers with a fresh buffer.
        next = c;
        asks++;
    }

    public void onError(Throwable t) {
        log.add(t);
    }

    public void onAmplitude(double a) {
        log.add(a);
    }

    @Before
    public void setUp() {
        rec.bufferProvider = this;
        // A direct executor runs callbacks inline, so log is filled before feed returns.
        rec.callbackExecutor = Runnable::run;
        rec.callback = this;
        rec.sending = true;
        // Makes the first request, so next is set and asks is 1 before each test body runs.
        rec.requestNextBuffer();
    }

    /**
     * Answers the pending request with an empty 8-byte buffer and returns that buffer for
     * inspection.
     */
    InputBuffer feed() {
        InputBuffer b = new InputBuffer(ByteBuffer.allocate(8));
        next.onSuccess(b);
        return b;
    }

    @Test
    public void openCameraDeliversOnOpened() throws Exception {
        Context c = RuntimeEnvironment.getApplication();
        // Registers camera "0" with the shadow CameraManager so that openCamera can find it.
        shadowOf(c.getSystemService(CameraManager.class)).addCamera("0", ShadowCameraCharacteristics.newCameraCharacteristics());
        CameraThreads t = new CameraThreads();
        List<String> got = new ArrayList<>();
        new MultiRoleHolder(new ManagerProvider(c), t).openCamera("0", new CameraDevice.StateCallback() {
            public void onOpened(CameraDevice d) {
                got.add(d.getId());
            }

            public void onDisconnected(CameraDevice d) {}

            public void onError(CameraDevice d, int e) {}
        });
        // Drains the camera handler's looper and then the main looper, so the posted open and its
        // callback run before the assertions.
        shadowOf(t.getHandler().getLooper()).idle();
        shadowOf(Looper.getMainLooper()).idle();
        t.getHandler().getLooper().quit();
        assertEquals(List.of("0"), got);
        // Expects a section named Camera-0#openCamera to have been opened and closed again, with
        // no section left current.
        assertTrue(ShadowTrace.getPreviousSections().contains("Camera-0#openCamera"));
        assertTrue(ShadowTrace.getCurrentSections().isEmpty());
    }

    /**
     * Builds a session callback that logs each event's tag followed by the session object it
     * received.
     */
    static CameraCaptureSession.StateCallback session(List<Object> l) {
        return new CameraCaptureSession.StateCallback() {
            public void onConfigured(CameraCaptureSession s) {
                l.add("ok");
                l.add(s);
            }

            public void onConfigureFailed(CameraCaptureSession s) {
                l.add("fail");
                l.add(s);
            }

            public void onClosed(CameraCaptureSession s) {
                l.add("closed");
                l.add(s);
            }
        };
    }

    @Test
    public void sessionCallbacksGetProxy() {
        MultiRoleHolder h = new MultiRoleHolder(15);
        List<Object> a = new ArrayList<>(), b = new ArrayList<>();
        ((CallbackList) h.secondary).callbacks = List.of(session(a), session(b));
        h.notifyConfigured("s");
        h.notifyConfigureFailed("s");
        h.notifyClosed("s");
        // Each event must deliver h.primary instead of the "s" that was passed in.
        List<Object> want = List.of("ok", h.primary, "fail", h.primary, "closed", h.primary);
        assertEquals(want, a);
        assertEquals(want, b);
        MultiRoleHolder n = new MultiRoleHolder(16);
        assertEquals(15, ((MultiRoleHolder) n.secondary).type);
        assertTrue(new CaseDispatcher(99).invoke(n.primary) instanceof CallbackList);
    }

    @Test
    public void abortClearsOnlyCurrentRequest() throws Exception {
        PendingCapture r = new PendingCapture(1);
        CaptureStage s = new CaptureStage();
        ListenerHolder l = new ListenerHolder();
        l.listener = "L";
        s.currentRequest = r;
        s.pendingFuture = l;
        // A failure for a request other than the current one (id 0) must leave currentRequest and
        // the listener untouched.
        new MultiRoleHolder(3, new PendingCapture(0), s).onFailure(new Exception());
        Throwable[] off = new Throwable[1];
        // Reporting the current request from another thread must throw IllegalStateException and
        // clear nothing.
        Thread th = new Thread(() -> {
            try {
                new MultiRoleHolder(3, r, s).onFailure(new Exception());
            } catch (Throwable e) {
                off[0] = e;
            }
        });
        th.start();
        th.join();
        assertTrue(off[0] instanceof IllegalStateException);
        assertSame(r, s.currentRequest);
        assertEquals("L", l.listener);
        // Only the matching request, reported on the main thread, clears both the current request
        // and the pending listener.
        new MultiRoleHolder(3, r, s).onFailure(new Exception());
        assertNull(s.currentRequest);
        assertNull(l.listener);
    }

    @Test
    public void defaultAudioSettings() {
        // At a 2:1 rational the second value doubles from 44100 to 88200 while the third stays
        // 44100; the other fields stay 5, 1 and 2.
        assertEquals(new AudioSettingsBuilder.Settings(5, 44100, 44100, 1, 2), new MultiRoleHolder(new AudioSourceSpec(), new Rational(1, 1)).get());
        assertEquals(new AudioSettingsBuilder.Settings(5, 88200, 44100, 1, 2), new MultiRoleHolder(new AudioSourceSpec(), new Rational(2, 1)).get());
    }

    @Test
    public void feedReadsMicrophone() throws Exception {
        // The shadow AudioRecord yields four samples, 8 bytes, on each read: 100, -16384, 16384
        // and 7.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            public int readInDirectBuffer(ByteBuffer b, int n, boolean blocking) {
                b.putShort((short) 100).putShort((short) -16384).putShort((short) 16384).putShort((short) 7);
                return 8;
            }
        });
        rec.audioInput.start();
        long startUs = System.nanoTime() / 1000;
        InputBuffer b = feed();
        assertEquals(List.of((short) 100, (short) -16384, (short) 16384, (short) 7), List.of(b.byteBuffer.getShort(0), b.byteBuffer.getShort(2), b.byteBuffer.getShort(4), b.byteBuffer.getShort(6)));
        // 0.5 equals the peak magnitude 16384 as a fraction of 32768, within the 1e-3 tolerance.
        assertEquals(0.5, (Double) log.get(0), 1e-3);
        // The presentation time must fall between the test's start and now on the nanoTime clock,
        // in microseconds.
        assertTrue(b.presentationTimeUs >= startUs && b.presentationTimeUs <= System.nanoTime() / 1000);
        assertTrue(b.finished.get());
        // Once the buffer is filled and submitted the recorder asks again, which makes two
        // requests in all.
        assertEquals(2, asks);
    }

    @Test
    public void retryAfterIntervalElseSilence() {
        rec.audioInput = this;
        rec.retrying = true;
        rec.retryStartNanos = 1;
        // An interval of Long.MAX_VALUE means the retry time has not yet come, so the first feed
        // must call neither start nor read.
        rec.retryIntervalNanos = Long.MAX_VALUE;
        rec.silentStream.active.set(true);
        feed();
        assertEquals(0, starts + reads);
        // With a zero interval the next feed retries start; a failing start must leave retrying
        // on, restart the retry clock and skip the read.
        rec.retryIntervalNanos = 0;
        failStart = true;
        feed();
        assertEquals(1, starts);
        assertEquals(0, reads);
        assertTrue(rec.retrying && rec.retryStartNanos > 1);
        failStart = false;
        // A successful start then reads the input and turns off both retrying and the silent
        // stream.
        feed();
        assertEquals(1, reads);
        assertFalse(rec.retrying || rec.silentStream.active.get());
    }

    @Test
    public void muteEmptyAndFinishedBuffers() {
        rec.audioInput = this;
        // While muted, the 16384 that read writes must come out as 0 and the amplitude must be
        // logged as 0.0.
        rec.muted = true;
        InputBuffer b = feed();
        assertEquals(0, b.byteBuffer.getShort(0));
        assertEquals(List.of(0.0), log);
        rec.muted = false;
        // A size of 2 limits the read to the first sample, 16384, so the 32767 at byte 4 must not
        // count and the amplitude stays 0.5.
        size = 2;
        next.onSuccess(new InputBuffer(ByteBuffer.allocate(8).putShort(4, (short) 32767)));
        assertEquals(0.5, (Double) log.get(1), 1e-3);
        // A zero-byte read must still finish the buffer but leave presentationTimeUs at its
        // default of 0.
        size = 0;
        b = feed();
        assertTrue(b.finished.get());
        assertEquals(0, b.presentationTimeUs);
        // Four requests so far: the one from setUp plus one after each of the three buffers fed in
        // this test.
        assertEquals(4, asks);
        InputBuffer done = new InputBuffer(ByteBuffer.allocate(8));
        done.cancel();
        // Handing over an already cancelled buffer must throw on its second finish, and no new
        // request follows.
        assertThrows(IllegalStateException.class, () -> next.onSuccess(done));
        assertEquals(4, asks);
    }

    @Test
    public void audioFailures() {
        // A failure reported to a type-9 holder must add nothing to log, as the empty check below
        // confirms.
        new MultiRoleHolder(9, (InputBufferProvider) c -> {}, rec).onFailure(new RuntimeException());
        // An IllegalStateException passed to the pending buffer callback must not reach onError,
        // while a RuntimeException must.
        next.onFailure(new IllegalStateException());
        assertTrue(log.isEmpty());
        Exception e = new RuntimeException();
        next.onFailure(e);
        assertEquals(List.of(e), log);
    }
}
