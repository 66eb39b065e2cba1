/*
 * MultiRoleHolder plays a different role depending on which constructor builds it, and these tests
 * cover several of those roles: EGL and GLES setup, building objects for reflected types, event
 * flags, sink and extractor creation, font-result dispatch, and toString text. The Egl and Gles
 * shadows replace a few native calls so that each one appends a marker to the static calls list
 * instead of touching a GPU. reset clears that list before every test, so glObjects sees only its
 * own sequence of calls. The typed fields es, ls and mi exist only to provide generic types
 * through reflection.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContextWrapper;
import android.graphics.Typeface;
import android.opengl.*;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import java.lang.reflect.Type;
import java.util.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = {GlAndCreatorsTest.Egl.class, GlAndCreatorsTest.Gles.class})
public class GlAndCreatorsTest {
    // Static because shadow methods are static and must reach the same list the test reads.
    static final List<Object> calls = new ArrayList<>();
    EnumSet<Thread.State> es;
    List<String> ls;
    Map<Integer, String> mi;

    @Implements(EGL14.class)
    public static class Egl extends ShadowEGL14 {
        @Implementation
        protected static boolean eglMakeCurrent(EGLDisplay d, EGLSurface s, EGLSurface r, EGLContext c) {
            // Records the context only when the draw and read surfaces are the same object, and
            // null otherwise, so the expected list also shows whether matching surfaces were
            // passed.
            return calls.add(s == r ? c : null);
        }

        @Implementation
        protected static boolean eglDestroyContext(EGLDisplay d, EGLContext c) {
            return calls.add(c);
        }

        @Implementation
        protected static boolean eglTerminate(EGLDisplay d) {
            return calls.add("end");
        }
    }

    @Implements(GLES20.class)
    public static class Gles extends ShadowGLES20 {
        @Implementation
        protected static void glBindFramebuffer(int t, int f) {
            calls.add("bind" + f);
        }

        @Implementation
        protected static void glFramebufferTexture2D(int t, int a, int tt, int tex, int l) {
            // Records the texture id followed by whether the attachment point was colour
            // attachment 0, which is where "tex7true" comes from.
            calls.add("tex" + tex + (a == GLES20.GL_COLOR_ATTACHMENT0));
        }
    }

    // Ext has only a two-argument constructor and no no-argument one, which the constructor-lookup
    // and unsafe-creation checks depend on.
    public static class Ext implements ContainerExtractor {
        final String s;
        final int n;

        public Ext(String s, int n) {
            this.s = s;
            this.n = n;
        }
    }

    @Before
    public void reset() {
        calls.clear();
    }

    @Test
    public void glObjects() throws Exception {
        MultiRoleHolder h = new MultiRoleHolder(29);
        EGLDisplay d = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        EGLContext a = h.createEglContext(d, 2, GlHelper.CONFIG_8888);
        EGLContext b = h.createEglContext(d, 3, GlHelper.CONFIG_1010102);
        assertNotNull(h.createFocusSurface(a, d));
        FramebufferInfo f = h.createFramebuffer(7, 4, 5);
        h.releaseDisplay(d);
        // Records appear in call order: context a, the bind of the new framebuffer id, the texture
        // attach, records of a and then b, and the terminate marker that releaseDisplay writes.
        assertEquals(List.of(a, "bind" + f.framebufferId, "tex7true", a, b, "end"), calls);
        // List equality compares with equals only, so assertSame confirms that the fifth entry is
        // the very context object b.
        assertSame(b, calls.get(4));
        assertNotEquals(0, f.framebufferId);
        assertNotNull(h.createWindowSurface(d, null, 3, false));
        // Transfer 7 fails with GlException, while transfer 2 with the last flag set is rejected
        // with IllegalArgumentException, and its message names the transfer number.
        assertThrows(GlException.class, () -> h.createWindowSurface(d, null, 7, false));
        assertEquals("Unsupported color transfer: 2",
                assertThrows(IllegalArgumentException.class, () -> h.createWindowSurface(d, null, 2, true)).getMessage());
    }

    MultiRoleHolder creators = new MultiRoleHolder(3, new HashMap<>(), new ArrayList<>());

    Object make(Type t, boolean unsafe) {
        // Wraps the type in a TypeKey, asks the holder for a constructor and builds one instance;
        // unsafe is passed straight through.
        return creators.getConstructor(new TypeKey(t), unsafe).construct();
    }

    String fail(Type t) {
        return assertThrows(IllegalStateException.class, () -> make(t, false)).getMessage();
    }

    Type f(String n) throws Exception {
        // Returns the field's generic type, so es, ls and mi give parameterized types such as
        // List<String> rather than raw classes.
        return getClass().getDeclaredField(n).getGenericType();
    }

    @Test
    public void getConstructorOrder() throws Exception {
        // The generic EnumSet field produces an empty set of Thread.State, so its complement is
        // every state.
        assertEquals(EnumSet.allOf(Thread.State.class), EnumSet.complementOf((EnumSet) make(f("es"), false)));
        assertEquals(StringBuilder.class, make(StringBuilder.class, false).getClass());
        assertEquals(ArrayList.class, make(f("ls"), false).getClass());
        assertEquals(LinkedHashSet.class, make(Set.class, false).getClass());
        assertEquals(TreeSet.class, make(SortedSet.class, false).getClass());
        assertEquals(ArrayDeque.class, make(Queue.class, false).getClass());
        // A raw Map gives StringTreeMap, but Map<Integer, String> gives LinkedHashMap, so the type
        // arguments change which map is chosen.
        assertEquals(StringTreeMap.class, make(Map.class, false).getClass());
        assertEquals(LinkedHashMap.class, make(f("mi"), false).getClass());
        // Each failure kind has its own message shape: an interface ends with its name, the
        // abstract Number contains its class name, Ext starts with "Unable to create instance of",
        // and Void, whose only constructor is private, fails while the constructor is being made.
        assertTrue(fail(Runnable.class).endsWith("Interface name: java.lang.Runnable"));
        assertTrue(fail(Number.class).contains("Class name: java.lang.Number"));
        assertTrue(fail(Ext.class).startsWith("Unable to create instance of " + Ext.class));
        // With unsafe set, Ext is created even without a no-argument constructor, and its field s
        // stays null, so no constructor body ran.
        assertNull(((Ext) make(Ext.class, true)).s);
        assertTrue(fail(Void.class).startsWith("Failed making constructor 'java.lang.Void()'"));
    }

    @Test
    public void eventFlags() {
        SparseBooleanArray flags = new SparseBooleanArray();
        flags.put(3, true);
        flags.put(5, false);
        SparseArray<EventInfo> l = new SparseArray<>();
        l.put(3, new EventInfo());
        // Key 5 is in the flags but has no EventInfo yet, so construction throws
        // NullPointerException; adding one for 5 lets the next construction succeed.
        assertThrows(NullPointerException.class, () -> new MultiRoleHolder(new FlagBits(flags), l));
        l.put(5, new EventInfo());
        MultiRoleHolder h = new MultiRoleHolder(new FlagBits(flags), l);
        assertTrue(h.isFlagSet(3));
        // Only a key stored as true counts as set; key 5, stored false, and key 4, which is
        // absent, both read false.
        assertFalse(h.isFlagSet(5) || h.isFlagSet(4));
    }

    @Test
    public void createSink() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        DefaultStreamSource s = (DefaultStreamSource) new MultiRoleHolder(new ContextWrapper(app), 26).createSink();
        // The sink keeps the application context rather than the ContextWrapper it was given, and
        // it wraps a plain StreamSource as its upstream.
        assertSame(app, s.context);
        assertEquals(StreamSource.class, s.upstream.getClass());
    }

    @Test
    public void createExtractor() {
        MultiRoleHolder h = new MultiRoleHolder(new ConstructorLoader(Ext.class.getName(), String.class, int.class));
        // The loader holds a class name and parameter types, and createExtractor passes its
        // arguments to the matching Ext constructor, giving s "a" and n 2.
        Ext e = (Ext) h.createExtractor("a", 2);
        assertEquals("a2", e.s + e.n);
        h = new MultiRoleHolder(new ConstructorLoader("unnamed.Absent"));
        // An unknown class name makes createExtractor return null instead of throwing.
        assertNull(h.createExtractor());
        h.primary = new ConstructorLoader(Ext.class.getName(), String.class, int.class);
        // Replacing primary after a failed lookup does not make this holder succeed; it still
        // returns null.
        assertNull(h.createExtractor("a", 2));
    }

    @Test
    public void dispatchResult() {
        List<Object> got = new ArrayList<>();
        FontCallback cb = new FontCallback() {
            public void onTypefaceRetrieved(Typeface t) {
                got.add(t);
            }

            public void onTypefaceRequestFailed(int reason) {
                got.add(reason);
            }
        };
        MultiRoleHolder h = new MultiRoleHolder(2, cb, new CallbackExecutor(new Handler(Looper.getMainLooper())));
        h.dispatchResult(new FontResult(0, Typeface.DEFAULT));
        h.dispatchResult(new FontResult(-3, null));
        // Both results are posted through the main-looper handler, so no callback runs until the
        // looper is idled.
        assertTrue(got.isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        // Code 0 delivers the typeface and a nonzero code is passed as the failure reason, both in
        // dispatch order.
        assertEquals(List.of(Typeface.DEFAULT, -3), got);
    }

    @Test
    public void describe() {
        // This role prints the key strength in lower case followed by a bare keyEquivalence
        // marker.
        assertEquals("MultiRoleHolder{keyStrength=weak, keyEquivalence}",
                new MultiRoleHolder(0, ReferenceStrength.WEAK, new EquivalenceRule()).toString());
        // Role 22 prints whatever toString the wrapped map gives.
        assertEquals("{a=1}", new MultiRoleHolder(22, new HashMap<>(Map.of("a", 1)), null).toString());
        FloatPair lo = (FloatPair) MultiRoleHolder.UNIT_RANGE.primary, hi = (FloatPair) MultiRoleHolder.UNIT_RANGE.secondary;
        // UNIT_RANGE spans from the pair (0, 0) to the pair (1, 1).
        assertEquals(List.of(0f, 0f, 1f, 1f), List.of(lo.first, lo.second, hi.first, hi.second));
    }
}
