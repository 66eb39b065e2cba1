/*
 * MultiRoleHolder is driven through its messaging roles here: decoding a channel message and
 * encoding the reply, resuming a coroutine continuation from a typed reply, replaying queued
 * events to a listener, delivering a push intent to either a started or a bound service, and
 * taking a cross-process file lock. reset clears the static connection manager and wake lock so
 * that no test sees another's leftovers, sets targetSdkVersion to 35, and registers a fake binder
 * that copies every Intent sent to the bound service into handed. The asynchronous paths finish
 * only when a test idles the main looper.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Looper;
import android.os.Parcel;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.*;
import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.EmptyCoroutineContext;
import kotlinx.coroutines.CancellableContinuationImpl;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessagingTest {
    Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled only by the fake binder, so it stays empty when an intent is delivered by starting
     * the service instead.
     */
    List<Intent> handed = new ArrayList<>();

    @Before
    public void reset() {
        MultiRoleHolder.connectionManager = null;
        SyncHelpers.wakeLock = null;
        app.getApplicationInfo().targetSdkVersion = 35;
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, "Svc"), new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                // Reads the Intent as the first parcelable in the transaction data.
                handed.add(data.readParcelable(Intent.class.getClassLoader(), Intent.class));
                return true;
            }
        });
    }

    static ByteBuffer utf(String s) { return ByteBuffer.wrap(s.getBytes(StandardCharsets.UTF_8)); }

    /**
     * A null buffer stays null, so a null reply can be told apart from the text "null".
     */
    static String str(ByteBuffer b) { return b == null ? null : StandardCharsets.UTF_8.decode(b).toString(); }

    String handle(MessageHandler h) {
        MessageCoder coder = new MessageCoder() {
            public ByteBuffer encodeMessage(Object m) { return utf((String) m); }
            public Object decodeMessage(ByteBuffer b) { return str(b); }
        };
        // Starts as "unset", so a null result shows that the reply callback did run, with null.
        String[] out = {"unset"};
        // "ping" goes in encoded; the holder decodes it with the coder, calls the handler, encodes
        // the reply, and the callback decodes it into out.
        new MultiRoleHolder(0, h, new ChannelSupport("ch", coder)).handleMessage(utf("ping"), b -> out[0] = str(b));
        return out[0];
    }

    @Test
    public void handleMessageDecodesAndRepliesEncoded() {
        assertEquals("ping-pong", handle((m, r) -> r.replyWith(m + "-pong")));
        // A handler that throws makes the holder reply with null instead of passing the exception
        // on.
        assertNull(handle((m, r) -> { throw new IllegalStateException(); }));
    }

    Object reply(Object answer) {
        Object[] got = new Object[1];
        CancellableContinuationImpl c = new CancellableContinuationImpl(new Continuation<Object>() {
            public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            public void resumeWith(Object r) { got[0] = r; }
        }, 1);
        c.initCancellability();
        // Initialising cancellability and calling getResult leaves the continuation suspended, so
        // the later resume is delivered to resumeWith and lands in got.
        c.getResult();
        new MultiRoleHolder(7, c, "chan").replyWith(answer);
        try {
            // throwOnFailure rethrows a failed Result, and a ChannelError is turned into a
            // "code|message|details" string.
            ResultKt.throwOnFailure(got[0]);
            return got[0];
        } catch (ChannelError e) {
            return e.code + "|" + e.getMessage() + "|" + e.details;
        }
    }

    @Test
    public void typedCallReplyResumesContinuation() {
        assertEquals(Unit.INSTANCE, reply(List.of()));
        assertEquals(Unit.INSTANCE, reply(List.of("x")));
        assertEquals("c|m|d", reply(Arrays.asList("c", "m", "d")));
        assertEquals("c|m|null", reply(Arrays.asList("c", "m")));
        // An empty or single-element list resumes with Unit, three elements become code, message
        // and details, two leave details null, and a value that is not a list gives channel-error
        // naming the channel, with empty details.
        assertEquals("channel-error|Unable to establish connection on channel: 'chan'.|", reply("no list"));
    }

    @Test
    public void onListenReplaysQueueThenOnCancelDropsOutput() {
        MultiRoleHolder h = new MultiRoleHolder(3);
        // In role 3, primary holds the queue of events waiting for a listener.
        List<Object> queue = (List<Object>) h.primary;
        queue.add(Map.of("n", 1));
        queue.add(Map.of("n", 2));
        BufferedEventOutput out = new BufferedEventOutput();
        h.onListen(null, out);
        assertEquals(List.of(Map.of("n", 1), Map.of("n", 2)), out.events);
        assertTrue(queue.isEmpty());
        // onListen sends the queued events to the output in order, empties the queue and keeps the
        // output as secondary.
        assertSame(out, h.secondary);
        h.onCancel(null);
        assertNull(h.secondary);
    }

    Intent push(int flags) {
        // The caller's flags decide whether the intent counts as foreground; the raw data travels
        // as a text extra.
        return new Intent("com.google.firebase.MESSAGING_EVENT").addFlags(flags)
                .putExtra("gcm.rawData64", "AQID");
    }

    @Test
    public void foregroundPushStartsServiceWithRawData() {
        PendingTask t = new MultiRoleHolder(app, 0).processIntent(push(Intent.FLAG_RECEIVER_FOREGROUND));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, t.getResult());
        Intent started = shadowOf(app).getNextStartedService();
        // A foreground intent goes to a started service, whose intent carries rawData as the bytes
        // 1, 2, 3 and no longer has the text extra.
        assertArrayEquals(new byte[] {1, 2, 3}, started.getByteArrayExtra("rawData"));
        assertFalse(started.hasExtra("gcm.rawData64"));
        assertTrue(handed.isEmpty());
    }

    @Test
    public void backgroundPushIsBoundAndHanded() {
        PendingTask t = new MultiRoleHolder(app, 0).processIntent(push(0));
        // Without the foreground flag, the task stays incomplete until the main looper runs and
        // the intent passes through the binder.
        assertFalse(t.isComplete());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, t.getResult());
        assertArrayEquals(new byte[] {1, 2, 3}, handed.get(0).getByteArrayExtra("rawData"));
    }

    @Test
    public void wakeLockReleasedAfterDelivery() {
        shadowOf(app).grantPermissions("android.permission.WAKE_LOCK");
        PendingTask t = MultiRoleHolder.bindService(app, push(0), true);
        assertEquals(-1, t.getResult());
        // The result is already available while delivery is still pending, and the wake lock is
        // held until then.
        assertTrue(SyncHelpers.wakeLock.isHeld());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, handed.size());
        // Handing the intent to the binder releases the wake lock.
        assertFalse(SyncHelpers.wakeLock.isHeld());
    }

    @Test
    public void crossProcessLockAcquiresAndReleases() throws Exception {
        MultiRoleHolder h = MultiRoleHolder.acquireLock(app);
        // A second acquire returns null while the first lock is held, even within the same
        // process.
        assertNull(MultiRoleHolder.acquireLock(app));
        h.releaseLock();
        // releaseLock closes the file channel kept in primary, after which the lock can be
        // acquired again.
        assertFalse(((FileChannel) h.primary).isOpen());
        MultiRoleHolder again = MultiRoleHolder.acquireLock(app);
        assertNotNull(again);
        again.releaseLock();
    }
}
