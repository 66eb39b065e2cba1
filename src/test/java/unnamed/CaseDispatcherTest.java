/*
 * Each case id picks a different behaviour for the same dispatcher, and each test feeds one case
 * an argument and checks what invoke returns. The run helper builds a new dispatcher for every
 * call, so the only state that lasts between assertions is held in the argument objects: the
 * registry, the expiry map and the coroutine owner. Robolectric supplies the Android log, which
 * the logging test reads back through its shadow to see whether anything was written.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import kotlin.Unit;
import kotlinx.coroutines.CompletableJob;
import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.ExecutorsKt;
import kotlinx.coroutines.JobKt;
import kotlinx.coroutines.debug.internal.DebugCoroutineInfoImpl;
import kotlinx.coroutines.debug.internal.DebugProbesImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CaseDispatcherTest {
    /**
     * A new dispatcher per call means a case never sees state left behind by an earlier call.
     */
    private static Object run(int caseId, Object argument) {
        return new CaseDispatcher(caseId).invoke(argument);
    }

    @Test
    public void keysValuesAndNestedArrays() {
        // Case 4 turns nested arrays into one flat comma-separated string, and a null element or a
        // null argument prints as "null", so {1, {2, null}} gives "1, 2, null".
        assertEquals("1, 2, null", run(4, new Object[]{1, new Object[]{2, null}}));
        assertEquals("null", run(4, null));
    }

    @Test
    public void castsContextElementsToDispatchers() {
        CoroutineDispatcher dispatcher = Dispatchers.getUnconfined();
        ExecutorCoroutineDispatcher executorDispatcher = ExecutorsKt.from(Executors.newSingleThreadExecutor());
        CompletableJob job = JobKt.Job(null);
        // Cases 3 and 7 return the argument itself only when it has the right type, and null
        // otherwise: case 3 accepts any coroutine dispatcher but not a Job, and case 7 accepts
        // only the executor-backed dispatcher, so the unconfined one gives null.
        assertSame(dispatcher, run(3, dispatcher));
        assertNull(run(3, job));
        assertSame(executorDispatcher, run(7, executorDispatcher));
        assertNull(run(7, dispatcher));
        // Closing the dispatcher shuts down its single-thread executor, so the thread does not
        // outlive the test.
        executorDispatcher.close();
    }

    @Test
    public void coroutineOwnerIsUnfinishedUntilItsJobCompletes() {
        CompletableJob job = JobKt.Job(null);
        // The owner wraps debug info bound to a fresh job, so case 5 reports true while that job
        // is active and false after complete() finishes it.
        DebugProbesImpl.CoroutineOwner owner = new DebugProbesImpl.CoroutineOwner(null, new DebugCoroutineInfoImpl(job, null, 0));
        assertEquals(true, run(5, owner));
        job.complete();
        assertEquals(false, run(5, owner));
    }

    @Test
    public void registersTheAlwaysPresentVideoTypes() {
        CapabilityRegistry registry = new CapabilityRegistry();
        run(6, registry);
        // The keys are compared in iteration order, so both which three types case 6 registers and
        // the order they are registered in matter.
        assertEquals(Arrays.asList("video/avc", "video/mp4v-es", "video/3gpp"), Arrays.asList(registry.registered.keySet().toArray()));
        // The avc entry must equal the options that VideoMimeTypes.options() returns.
        assertEquals(VideoMimeTypes.options(), registry.registered.get("video/avc"));
    }

    @Test
    public void logsCompletionOnlyWithTheDebugFlag() {
        run(8, null);
        run(9, null);
        // No tag level has been set yet, so neither case writes a log entry.
        assertTrue(ShadowLog.getLogsForTag("CXCP").isEmpty());
        ShadowLog.setLoggable("CXCP", Log.DEBUG);
        run(8, null);
        run(9, new RuntimeException());
        // Once DEBUG is loggable for the tag, each of cases 8 and 9 writes exactly one entry, two
        // in total; case 9 also accepts a throwable argument.
        assertEquals(2, ShadowLog.getLogsForTag("CXCP").size());
    }

    @Test
    public void prunesTimestampsToToday() {
        String today = TimestampKeys.formatDate(System.currentTimeMillis());
        // Yesterday is taken as 86,400,000 ms, one day, before now, and both dates go through the
        // same formatter that the pruning compares against.
        String yesterday = TimestampKeys.formatDate(System.currentTimeMillis() - 86_400_000L);
        ExpiryKey a = new ExpiryKey("a");
        ExpiryKey b = new ExpiryKey("b");
        ExpiryMap map = new ExpiryMap();
        map.set(a, new HashSet<>(Arrays.asList(today, yesterday)));
        map.set(b, new HashSet<>(Arrays.asList(yesterday)));
        // The count starts at 7 so the test can see that pruning rewrites it.
        map.set(TimestampKeys.countKey, 7L);
        // The dispatcher built from a TimestampKeys instance prunes the map in place and returns
        // null: key a keeps only today, key b loses its only date and is removed, and the count
        // becomes 1, which leaves two entries.
        assertNull(new CaseDispatcher(new TimestampKeys()).invoke(map));
        Map pruned = map.asMap();
        assertEquals(2, pruned.size());
        assertEquals(Set.of(today), pruned.get(a));
        assertEquals(1L, pruned.get(TimestampKeys.countKey));

        map.set(a, new HashSet<>(Arrays.asList(yesterday)));
        run(10, map);
        // When key a holds only a stale date, case 10 removes every entry, the count key included.
        assertTrue(map.asMap().isEmpty());
    }

    @Test
    public void formatsBytesAsHex() {
        // Both hex cases print two lowercase digits; byte -1 gives "ff" because its unsigned
        // value, 255, is what gets printed.
        assertEquals("0a", run(19, (byte) 10));
        assertEquals("ff", run(23, (byte) -1));
    }

    @Test
    public void matchesInstantParserCharacters() {
        assertEquals(true, run(11, '-'));
        // Case 14 rejects ':' even though cases 12 and 16 accept it, so each case tests its own
        // set of characters.
        assertEquals(false, run(14, ':'));
        assertEquals(true, run(12, ':'));
        assertEquals(true, run(16, ':'));
        assertEquals(true, run(13, 't'));
        assertEquals(false, run(13, 'x'));
        assertEquals(true, run(15, '9'));
        assertEquals(false, run(15, 'a'));
    }

    @Test
    public void plainCasesAndDefaultBranch() {
        StateHolder holder = new StateHolder();
        holder.state = "state";
        // Case 99 is not one of the listed ids, and the default branch returns the holder's state
        // field unchanged.
        assertEquals("state", run(99, holder));
        for (int caseId : new int[]{0, 17, 18, 21, 24}) {
            // These ids return the Kotlin Unit singleton, which assertSame checks by identity.
            assertSame(Unit.INSTANCE, run(caseId, null));
        }
        assertNull(run(1, null));
        assertEquals(true, run(2, null));
        assertEquals(true, run(22, Unit.INSTANCE));
        assertSame(EmptyMarker.INSTANCE, run(20, null));
    }

    @Test
    public void resourceHolderLogsUnderServiceProbe() {
        DelayPolicy first = new DelayPolicy() {};
        DelayPolicy second = new DelayPolicy() {};
        // Runnable::run executes tasks inline on the calling thread, and the two delay policies
        // are the last two constructor arguments; the second must end up in secondaryDelayPolicy.
        ResourceHolder holder = new ResourceHolder(Runnable::run, null, null, first, second);
        assertSame(second, holder.secondaryDelayPolicy);
        // The static logger takes its name from ServiceProbe rather than from ResourceHolder.
        assertEquals(ServiceProbe.class.getName(), ResourceHolder.logger.getName());
    }
}
