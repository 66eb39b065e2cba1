/*
 * Holds many small single-argument callbacks in one class, where the integer fixed at construction
 * picks which one invoke runs. Some cases cast and drop their argument and return a constant.
 * Others filter coroutine context elements, format values as text, test single characters or
 * register video MIME types. One case prunes an expiring timestamp map. The instance keeps no
 * mutable state, so one object can be reused for its case.
 */
package unnamed;

import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import kotlin.Unit;
import kotlin.collections.ArraysKt;
import kotlin.collections.CollectionsKt;
import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.functions.Function1;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.ExecutorCoroutineDispatcher;
import kotlinx.coroutines.debug.internal.DebugProbesImpl;

public final class CaseDispatcher implements Function1 {
    public final int caseId;

    public CaseDispatcher(int caseId) {
        this.caseId = caseId;
    }

    /**
     * The argument is ignored; this constructor always selects case 10, the timestamp-map pruning.
     */
    public CaseDispatcher(TimestampKeys t) {
        this.caseId = 10;
    }

    @Override
    public final Object invoke(Object p0) {
        switch (this.caseId) {
            case 0: {
                ResultHolder infoHolder = (ResultHolder) p0;
                return Unit.INSTANCE;
            }
            case 1: {
                ErrorSink messageSink = (ErrorSink) p0;
                return null;
            }
            case 2: {
                ValueChecker checker = (ValueChecker) p0;
                return true;
            }
            case 3: {
                // Returns the element itself only when it is a CoroutineDispatcher, otherwise
                // null, so it can serve as a type filter over context elements.
                return (CoroutineContext.Element) p0 instanceof CoroutineDispatcher ? p0 : null;
            }
            case 4: {
                // Arrays are joined with ", " and no prefix, suffix or truncation (limit -1), and
                // each element goes back through case 4, so a nested array {1, {2, 3}} renders as
                // "1, 2, 3".
                return p0 instanceof Object[] ? ArraysKt.joinToString((Object[]) p0, ", ", "", "", -1, "...", new CaseDispatcher(4)) : String.valueOf(p0);
            }
            case 5: {
                DebugProbesImpl.CoroutineOwner coroutineOwner = (DebugProbesImpl.CoroutineOwner) p0;
                // True when the coroutine has no context, its context holds no Job, or that Job
                // has not completed; false only for a completed Job.
                return coroutineOwner.info.getContext() == null || coroutineOwner.info.getContext().get(kotlinx.coroutines.Job.Key) == null || !coroutineOwner.info.getContext().get(kotlinx.coroutines.Job.Key).isCompleted();
            }
            case 6: {
                CapabilityRegistry profile = (CapabilityRegistry) p0;
                Objects.requireNonNull(profile);
                // listOfNotNull keeps the three fixed types and drops whichever optional types are
                // null, so the list holds three to seven entries.
                List videoMimes = CollectionsKt.listOfNotNull("video/avc", "video/mp4v-es", "video/3gpp", VideoMimeTypes.firstOptional, VideoMimeTypes.secondOptional, VideoMimeTypes.thirdOptional, VideoMimeTypes.fourthOptional);
                profile.register(videoMimes, VideoMimeTypes.options());
                return Unit.INSTANCE;
            }
            case 7: {
                return (CoroutineContext.Element) p0 instanceof ExecutorCoroutineDispatcher ? p0 : null;
            }
            case 8: {
                Throwable throwable = (Throwable) p0;
                if (DebugFlags.isEnabled("CXCP")) Log.d("CXCP", "setTorchIfRequired: torch control completed");
                return Unit.INSTANCE;
            }
            case 9: {
                Throwable throwable = (Throwable) p0;
                if (DebugFlags.isEnabled("CXCP")) Log.d("CXCP", "setExternalFlashAeModeAsync: state3AControl.updateSignal completed");
                return Unit.INSTANCE;
            }
            case 10: {
                ExpiryMap timeMap = (ExpiryMap) p0;
                long remainingCount = 0;
                // Only entries whose value is a Set are processed; any other value, such as the
                // count under countKey, is skipped.
                for (Map.Entry e : (Set<Map.Entry>) timeMap.asMap().entrySet()) {
                    if (!(e.getValue() instanceof Set)) {
                        continue;
                    }
                    ExpiryKey key = (ExpiryKey) e.getKey();
                    Set timestamps = (Set) e.getValue();
                    String currentTimestamp = TimestampKeys.formatDate(System.currentTimeMillis());
                    // A key whose set lacks today's formatted timestamp is removed; otherwise its
                    // set is narrowed to that single timestamp and counted.
                    if (!timestamps.contains(currentTimestamp)) {
                        timeMap.remove(key);
                    } else {
                        Object[] elements = {currentTimestamp};
                        // Keep only the current timestamp as an unmodifiable set
                        HashSet<String> distinctSet = new HashSet<>(elements.length);
                        for (Object element : elements) {
                            Objects.requireNonNull(element);
                            if (!distinctSet.add((String) element)) {
                                // A repeated element is reported and the callback returns null at
                                // once, leaving the count unwritten.
                                ErrorHelper.report(element, "duplicate element: ");
                                return null;
                            }
                        }
                        timeMap.set(key, Collections.unmodifiableSet(distinctSet));
                        remainingCount++;
                    }
                }
                // The count is written only when nonzero; zero removes countKey, so a missing key
                // means no entries are left.
                if (remainingCount == 0) {
                    timeMap.remove(TimestampKeys.countKey);
                } else {
                    timeMap.set(TimestampKeys.countKey, remainingCount);
                }
                return null;
            }
            case 11: {
                return (Character) p0 == '-';
            }
            case 12: {
                return (Character) p0 == ':';
            }
            case 13: {
                // Accepts the date-time separator in either case.
                return (Character) p0 == 'T' || (Character) p0 == 't';
            }
            case 14: {
                return (Character) p0 == '-';
            }
            case 15: {
                // Only ASCII digits '0' to '9' pass.
                return (Character) p0 >= '0' && (Character) p0 <= '9';
            }
            case 16: {
                return (Character) p0 == ':';
            }
            case 17: {
                Throwable error = (Throwable) p0;
                return Unit.INSTANCE;
            }
            case 18: {
                Throwable error = (Throwable) p0;
                return Unit.INSTANCE;
            }
            case 19: {
                // Two lowercase hex digits per byte; a negative byte is taken as unsigned, so -1
                // gives "ff" and 10 gives "0a".
                return String.format("%02x", (Byte) p0);
            }
            case 20: {
                Void unused = (Void) p0;
                return EmptyMarker.INSTANCE;
            }
            case 21: {
                List childFolders = (List) p0;
                return Unit.INSTANCE;
            }
            case 22: {
                Unit unit = (Unit) p0;
                return true;
            }
            case 23: {
                return String.format("%02x", (Byte) p0);
            }
            case 24: {
                ErrorSink messageSink = (ErrorSink) p0;
                return Unit.INSTANCE;
            }
            default: {
                // Any caseId outside 0 to 24 lands here and returns the holder's state field.
                StateHolder store = (StateHolder) p0;
                return store.state;
            }
        }
    }
}
