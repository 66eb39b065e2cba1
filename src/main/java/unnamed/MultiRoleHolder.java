/*
 * Packs two untyped slots, primary and secondary, with an int type tag, so that one class can
 * serve many unrelated roles. Each constructor fills the slots for one role, and each method casts
 * them back to that role's types. The roles include a cross-process file lock, a reflective
 * object-creator lookup, EGL context, surface and framebuffer creation, message-channel handling
 * and replies, audio settings and audio buffer callbacks, camera opening, capture-session
 * notifications, font results, event-stream buffering and intent delivery to a service. State
 * lives only in the two slots and two static fields. Some roles need their calls in order:
 * acquireLock before releaseLock, createEglContext before releaseDisplay, and onListen before
 * onCancel.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.media.AudioFormat;
import android.media.MediaCodec;
import android.media.MediaRecorder;
import android.opengl.EGL14;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;
import android.os.Build;
import android.os.Trace;
import android.util.Base64;
import android.util.Log;
import android.util.Rational;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Constructor;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ShortBuffer;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.channels.OverlappingFileLockException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.collections.MapsKt;
import kotlin.collections.SetsKt;
import kotlin.coroutines.Continuation;

import kotlinx.coroutines.CancellableContinuationImpl;

/**
 * Methods do not check type before casting, so a method called on a holder built for another role
 * fails with a ClassCastException, or a NullPointerException when the slot it reads is empty.
 */
@SuppressWarnings("all")
public class MultiRoleHolder implements EventStreamHandler, ValueSupplier, ResultCallback, BinaryHandler, ReplyCallback, SourceFactory, GlObjectsFactory {
    /**
     * Created lazily inside bindService while holding lock, then reused by every later call in the
     * process, so the Context passed by the first caller is the one the binder keeps.
     */
    public static ServiceBinder connectionManager;
    /**
     * Type 1 holding the pair (0,0) in primary and (1,1) in secondary, because the three-argument
     * constructor puts its second argument in primary.
     */
    public static final MultiRoleHolder UNIT_RANGE;
    /**
     * Monitor that bindService holds while it reads or creates connectionManager, so that
     * concurrent first calls share one binder.
     */
    public static final Object lock;

    /**
     * Role tag read by replyWith, onFailure, onSuccess and toString to pick a branch; values not
     * listed in a switch fall to its default branch.
     */
    public final int type;

    /**
     * Public and mutable; its runtime class depends on the constructor used, and every cast
     * elsewhere assumes the matching role.
     */
    public Object primary;
    /**
     * onListen and onCancel reassign this slot after construction, so its value can change over
     * the holder's life.
     */
    public Object secondary;

    static {
        Float one = 1.0F;
        Float zero = 0.0F;
        FloatPair lower = new FloatPair(zero, zero);
        FloatPair upper = new FloatPair(one, one);
        UNIT_RANGE = new MultiRoleHolder(1, lower, upper);
        lock = new Object();
    }

    /**
     * The boolean only selects this overload; both slots stay null until a caller assigns them.
     */
    public MultiRoleHolder(int type, boolean unused) {
        this.type = type;
    }

    /**
     * Note the order: secondary comes before primary, the reverse of the three-argument
     * constructor.
     */
    public MultiRoleHolder(int type, Object secondary, Object primary, boolean unused) {
        // handleMessage builds its type-10 reply holder through this overload, so secondary is the
        // channel's holder, whose codec replyWith uses, and primary is the ByteReply it sends on.
        this.type = type;
        this.secondary = secondary;
        this.primary = primary;
    }

    /**
     * Type 4: keeps the flag set and builds a SparseArray with one EventInfo for each key present
     * in the flags, taken from eventListeners.
     */
    public MultiRoleHolder(FlagBits flagSet, SparseArray eventListeners) {
        this.type = 4;
        this.primary = flagSet;
        // Each key in the flags must have an entry in eventListeners, or requireNonNull throws a
        // NullPointerException and construction fails.
        SparseBooleanArray sparseBooleanArray = flagSet.flags;
        SparseArray sparseArray = new SparseArray(sparseBooleanArray.size());
        for (int i = 0; i < sparseBooleanArray.size(); i++) {
            DebugFlags.checkIndex(i, sparseBooleanArray.size());
            int key = sparseBooleanArray.keyAt(i);
            EventInfo eventInfo = (EventInfo) eventListeners.get(key);
            Objects.requireNonNull(eventInfo);
            // SparseBooleanArray returns its keys in ascending order, so append always adds at the
            // end and keeps the new array sorted without reshuffling.
            sparseArray.append(key, eventInfo);
        }
        this.secondary = sparseArray;
    }

    /**
     * Type 26 stores the application context and an UpstreamFactory, which createSink uses; every
     * other type stores the given context and a TaskExecutor, which processIntent uses.
     */
    public MultiRoleHolder(Context context, int type) {
        this.type = type;
        switch (type) {
            case 26:
                this.primary = context.getApplicationContext();
                this.secondary = new UpstreamFactory(2);
                break;
            default:
                this.primary = context;
                this.secondary = new TaskExecutor();
                break;
        }
    }

    public MultiRoleHolder(int type, Object primary, Object secondary) {
        this.type = type;
        this.primary = primary;
        this.secondary = secondary;
    }

    /**
     * Type 6 with the string in secondary and flags in primary.
     */
    public MultiRoleHolder(String str, DebugFlags flags, ChannelExtra extra) {
        this.type = 6;
        this.secondary = str;
        this.primary = flags;
    }

    /**
     * Type 8: get() reads the Rational from secondary when resolving sample rates.
     */
    public MultiRoleHolder(AudioSourceSpec audioSpec, Rational rational) {
        this.type = 8;
        Objects.requireNonNull(audioSpec);
        this.primary = audioSpec;
        this.secondary = rational;
    }

    /**
     * Type 28: the AtomicBoolean starts false and is both the monitor and the "class not found"
     * marker for createExtractor.
     */
    public MultiRoleHolder(ConstructorLoader loader) {
        this.type = 28;
        this.primary = loader;
        this.secondary = new AtomicBoolean(false);
    }

    /**
     * Type 14 with a component that must be non-null; settings may be null.
     */
    public MultiRoleHolder(SessionComponent component, ComponentSettings settings) {
        this.type = 14;
        Objects.requireNonNull(component);
        this.primary = component;
        this.secondary = settings;
    }

    /**
     * Type 13: openCamera gets the CameraManager through the provider in primary and threads from
     * secondary.
     */
    public MultiRoleHolder(ManagerProvider managerProvider, CameraThreads cameraThreads) {
        this.type = 13;
        Objects.requireNonNull(managerProvider);
        Objects.requireNonNull(cameraThreads);
        this.primary = managerProvider;
        this.secondary = cameraThreads;
    }

    /**
     * Roles that need no outside input. The default branch gives an empty ArrayList in primary
     * with secondary null; onListen uses this as its event queue.
     */
    public MultiRoleHolder(int type) {
        this.type = type;
        switch (type) {
            case 15:
                this.primary = new CaptureSessionProxy();
                this.secondary = SyncHelpers.newState(CollectionsKt.emptyList());
                break;
            case 16:
                StateHolder stateHolder = new StateHolder();
                stateHolder.state = SyncHelpers.newState(CollectionsKt.emptyList());
                this.primary = stateHolder;
                // Type 16 nests a fresh type-15 holder in secondary, so building one also builds a
                // second capture-session proxy and its own empty state.
                this.secondary = new MultiRoleHolder(15);
                break;
            case 17:
                this.primary = SetsKt.emptySet();
                this.secondary = MapsKt.emptyMap();
                break;
            case 29:
                // Type 29: createEglContext passes EGL_NO_CONTEXT as the share context, so new
                // contexts share nothing, and records each one in the list for releaseDisplay.
                this.primary = EGL14.EGL_NO_CONTEXT;
                this.secondary = new ArrayList();
                break;
            default:
                this.primary = new ArrayList();
                break;
        }
    }

    public MultiRoleHolder(MediaCodec.CryptoInfo cryptoInfo) {
        this.type = 24;
        this.primary = cryptoInfo;
        // Type 24: the pattern starts at 0 blocks to encrypt and 0 blocks to skip.
        this.secondary = new MediaCodec.CryptoInfo.Pattern(0, 0);
    }

    // Takes an exclusive lock on a file shared across processes; returns null if that fails.
    public static MultiRoleHolder acquireLock(Context context) {
        // On success the holder is type 23, with the channel in primary and the lock in secondary;
        // releaseLock reads them in that layout.
        FileChannel channel = null;
        FileLock lock = null;
        try {
            File file = new File(context.getFilesDir(), "generatefid.lock");
            channel = new RandomAccessFile(file, "rw").getChannel();
            // FileChannel.lock blocks until no other process holds the file. An overlapping lock
            // already held in this same process raises OverlappingFileLockException instead, which
            // is caught below and turned into a null return.
            lock = channel.lock();
            return new MultiRoleHolder(23, channel, lock);
        } catch (IOException | Error | OverlappingFileLockException e) {
            Log.e("CrossProcessLock", "encountered error while creating and acquiring the lock, ignoring", e);
            // Cleans up in reverse order of acquisition, and swallows failures here because the
            // caller already receives null and has nothing more to release.
            if (lock != null) {
                try {
                    lock.release();
                } catch (IOException ignored) {
                }
            }
            if (channel != null) {
                try {
                    channel.close();
                } catch (IOException ignored) {
                }
            }
            return null;
        }
    }

    /**
     * Returns a message for types that cannot be constructed, or null when the class is neither an
     * interface nor abstract. Interfaces are tested first because their modifiers also include
     * abstract, so they would otherwise get the abstract-class message.
     */
    public static String getInstantiationError(Class cls) {
        int modifiers = cls.getModifiers();
        if (Modifier.isInterface(modifiers)) {
            return "Interfaces can't be instantiated! Register an InstanceCreator or a TypeAdapter for this type. Interface name: "
                    + cls.getName();
        }
        if (Modifier.isAbstract(modifiers)) {
            return "Abstract classes can't be instantiated! Adjust the R8 configuration or register an InstanceCreator or a TypeAdapter for this type. Class name: "
                    + cls.getName() + "\nSee https://github.com/google/gson/blob/main/Troubleshooting.md#r8-abstract-class";
        }
        return null;
    }

    @Override
    public EGLSurface createFocusSurface(EGLContext context, EGLDisplay display) throws GlException {
        return GlHelper.createFocusSurface(context, display);
    }

    @Override
    public StreamSource createSink() {
        // Type 26: each call asks the factory for a new upstream sink and wraps it with the stored
        // application context.
        Context context = (Context) this.primary;
        UpstreamFactory upstreamFactory = (UpstreamFactory) this.secondary;
        return new DefaultStreamSource(context, upstreamFactory.createSink());
    }

    public boolean isFlagSet(int key) {
        // Type 4: SparseBooleanArray.get returns false for keys that were never put, so unknown
        // keys read as not set.
        return ((FlagBits) this.primary).flags.get(key);
    }

    /**
     * Builds type-8 audio settings from fixed values: the camcorder source, 16-bit PCM and one
     * channel. Rates are resolved from a preferred 44100 Hz and the Rational in secondary. The spec
     * in primary is only null-checked.
     */
    public Object get() {
        AudioSourceSpec audioSpec = (AudioSourceSpec) this.primary;
        Objects.requireNonNull(audioSpec);
        DebugFlags.debug("AudioConfigUtil", "Using default AUDIO source: 5");
        DebugFlags.debug("AudioConfigUtil", "Using default AUDIO source format: 2");
        DebugFlags.debug("DefAudioResolver", "Using fallback AUDIO channel count: 1");
        // Resolves with 44100 Hz and one channel as the preferred inputs, constrained by the
        // Rational from secondary; the two rates returned can differ.
        SampleRates rates = AudioRates.resolve(44100, 1, (Rational) this.secondary);
        int captureRate = rates.captureRate;
        int encodeRate = rates.encodeRate;
        DebugFlags.debug("DefAudioResolver", "Using AUDIO sample rate resolved from AudioSpec: Capture sample rate: " + captureRate + "Hz. Encode sample rate: " + encodeRate + "Hz.");
        List formats = AudioFormatTable.ENTRIES;
        AudioSettingsBuilder builder = new AudioSettingsBuilder(0);
        builder.audioSource = MediaRecorder.AudioSource.CAMCORDER;
        builder.audioFormat = AudioFormat.ENCODING_PCM_16BIT;
        builder.channelCount = 1;
        builder.captureSampleRate = captureRate;
        builder.encodeSampleRate = encodeRate;
        return builder.build();
    }

    @Override
    public void replyWith(Object reply) {
        // Type 10 encodes the reply with the channel codec and sends it as bytes. The default
        // branch resumes a coroutine continuation instead.
        switch (this.type) {
            case 10 -> {
                ((ByteReply) this.primary).send(((MessageCoder) ((ChannelSupport) ((MultiRoleHolder) this.secondary).secondary).codec).encodeMessage(reply));
                return;
            }
            default -> {
                Continuation continuation = (CancellableContinuationImpl) this.primary;
                // A list of two or more items is an error reply: item 0 is the code and item 1 the
                // message, both required, with optional details at index 2. For example,
                // ["bad","oops"] resumes with ChannelError("bad","oops",null). A list with zero or
                // one item resumes with Unit.
                if (reply instanceof List) {
                    List list = (List) reply;
                    if (list.size() > 1) {
                        String code = (String) Objects.requireNonNull(list.get(0));
                        String message = (String) Objects.requireNonNull(list.get(1));
                        String details = list.size() > 2 ? (String) list.get(2) : null;
                        ChannelError error = new ChannelError(code, message, details);
                        continuation.resumeWith(ResultKt.createFailure(error));
                    } else {
                        continuation.resumeWith(Unit.INSTANCE);
                    }
                } else {
                    // Any reply that is not a list, null included, resumes with a channel-error
                    // failure whose message names the channel held in secondary.
                    String message = TextJoin.of("Unable to establish connection on channel: '", (String) this.secondary, "'.");
                    continuation.resumeWith(ResultKt.createFailure(new ChannelError("channel-error", message, "")));
                }
                return;
            }
        }
    }

    @Override
    public void releaseDisplay(EGLDisplay display) throws GlException {
        // Destroys every context that createEglContext recorded, then releases the thread and
        // terminates the display, checking the EGL error after each step so the first failure
        // throws a GlException.
        ArrayList contexts = (ArrayList) this.secondary;
        for (int i = 0; i < contexts.size(); i++) {
            GlHelper.destroyContext((EGLContext) contexts.get(i), display);
        }
        EGL14.eglReleaseThread();
        GlHelper.checkEglError("Error releasing thread");
        EGL14.eglTerminate(display);
        GlHelper.checkEglError("Error terminating display");
    }

    @Override
    public EGLSurface createWindowSurface(EGLDisplay display, Object nativeWindow, int colorTransfer, boolean usePbufferSurface) throws GlException {
        // Starts from an 8-bit RGBA config with no extra surface attributes; only transfers 6 and
        // 7 change this.
        int[] attribList = GlHelper.SURFACE_ATTRS_NONE;
        int[] configList = GlHelper.CONFIG_8888;
        if (colorTransfer == 3 || colorTransfer == 10) {
            configList = GlHelper.CONFIG_8888;
        } else if (colorTransfer == 7 || colorTransfer == 6) {
            configList = GlHelper.CONFIG_1010102;
            if (!usePbufferSurface) {
                if (colorTransfer != 6) {
                    if (!GlHelper.isExtensionSupported("EGL_EXT_gl_colorspace_bt2020_hlg")) {
                        throw new GlException("BT.2020 HLG OpenGL output isn't supported.");
                    }
                    attribList = GlHelper.SURFACE_ATTRS_HLG;
                } else {
                    if (Build.VERSION.SDK_INT < 33
                            || !GlHelper.isExtensionSupported("EGL_EXT_gl_colorspace_bt2020_pq")) {
                        throw new GlException("BT.2020 PQ OpenGL output isn't supported.");
                    }
                    attribList = GlHelper.SURFACE_ATTRS_PQ;
                }
            }
        } else {
            CollectionCreator.fail(TextFormat.appendNumber(colorTransfer, "Unsupported color transfer: "));
            return null;
        }
        // Picks an EGL config matching the chosen list and creates the window surface with the
        // chosen attributes, at offset 0 in the attribute array.
        EGLSurface surface = EGL14.eglCreateWindowSurface(display, GlHelper.chooseConfig(display, configList), nativeWindow, attribList, 0);
        GlHelper.checkEglError("Error creating a new EGL surface");
        return surface;
    }

    /**
     * Tries sources in a fixed order, and the first match wins: EnumSet and EnumMap, then a
     * no-argument constructor on a non-abstract class, then a default container implementation,
     * then an error for interfaces and abstract classes, and finally an unsafe allocator or an
     * error, depending on useUnsafe.
     */
    public ObjectCreator getConstructor(TypeKey typeKey, boolean useUnsafe) {
        Type type = typeKey.type;
        Class cls = typeKey.rawType;
        HashMap hashMap = (HashMap) this.primary;
        if (hashMap.get(type) != null) {
            Failures.unreachable();
            return null;
        }
        if (hashMap.get(cls) != null) {
            Failures.unreachable();
            return null;
        }
        // Both enum containers get the full generic type, not just the raw class, and are handled
        // before any constructor search.
        if (EnumSet.class.isAssignableFrom(cls)) {
            return new EnumContainerCreator(type, 0);
        }
        if (cls == EnumMap.class) {
            return new EnumContainerCreator(type, 1);
        }
        AccessFilters.check((ArrayList) this.secondary);

        ObjectCreator defaultCreator = null;
        // Abstract classes and interfaces skip the constructor search. getDeclaredConstructor()
        // finds only a no-argument constructor, whatever its visibility; when none exists,
        // NoSuchMethodException leaves the result null.
        if (!Modifier.isAbstract(cls.getModifiers())) {
            Constructor declaredConstructor;
            try {
                declaredConstructor = cls.getDeclaredConstructor();
            } catch (NoSuchMethodException e) {
                declaredConstructor = null;
            }
            if (declaredConstructor != null) {
                ReflectAccessor accessor = ReflectSupport.ACCESSOR;
                String failure;
                try {
                    declaredConstructor.setAccessible(true);
                    failure = null;
                } catch (Exception e) {
                    failure = "Failed making constructor '" + ReflectSupport.describe(declaredConstructor)
                            + "' accessible; either increase its visibility or write a custom InstanceCreator or TypeAdapter for its declaring type: "
                            + e.getMessage() + ReflectSupport.troubleshootingNote(e);
                }
                // A failure to make the constructor accessible becomes an ErrorCreator carrying
                // the message, returned instead of thrown here.
                if (failure != null) {
                    defaultCreator = new ErrorCreator(failure, 0);
                } else {
                    defaultCreator = new ReflectiveCreator(5, declaredConstructor);
                }
            }
        }
        if (defaultCreator != null) {
            return defaultCreator;
        }

        CollectionCreator collectionCreator = null;
        // The first of ArrayList, LinkedHashSet, TreeSet and ArrayDeque that the requested type
        // can hold is chosen. For example, List and Collection take ArrayList, SortedSet takes
        // TreeSet, and Queue or Deque fall through to ArrayDeque. A type none of them fits leaves
        // the creator null.
        if (Collection.class.isAssignableFrom(cls)) {
            if (cls.isAssignableFrom(ArrayList.class)) {
                collectionCreator = new CollectionCreator(13);
            } else if (cls.isAssignableFrom(LinkedHashSet.class)) {
                collectionCreator = new CollectionCreator(14);
            } else if (cls.isAssignableFrom(TreeSet.class)) {
                collectionCreator = new CollectionCreator(15);
            } else if (cls.isAssignableFrom(ArrayDeque.class)) {
                collectionCreator = new CollectionCreator(16);
            }
        } else if (Map.class.isAssignableFrom(cls)) {
            // A string-keyed tree map only fits when the key type is String or not given.
            boolean stringKeys = false;
            if (cls.isAssignableFrom(StringTreeMap.class)) {
                stringKeys = true;
                // For example, Map<Integer,String> has the raw key type Integer, which clears the
                // flag and falls through to LinkedHashMap. A raw Map is not a ParameterizedType,
                // so it keeps the string-keyed map.
                if (type instanceof ParameterizedType) {
                    Type[] typeArguments = ((ParameterizedType) type).getActualTypeArguments();
                    if (typeArguments.length == 0 || TypeHelper.rawTypeOf(typeArguments[0]) != String.class) {
                        stringKeys = false;
                    }
                }
            }
            if (stringKeys) {
                collectionCreator = new CollectionCreator(8);
            } else if (cls.isAssignableFrom(LinkedHashMap.class)) {
                collectionCreator = new CollectionCreator(9);
            } else if (cls.isAssignableFrom(TreeMap.class)) {
                collectionCreator = new CollectionCreator(10);
            } else if (cls.isAssignableFrom(ConcurrentHashMap.class)) {
                collectionCreator = new CollectionCreator(11);
            } else if (cls.isAssignableFrom(ConcurrentSkipListMap.class)) {
                collectionCreator = new CollectionCreator(12);
            }
        }
        if (collectionCreator != null) {
            return collectionCreator;
        }

        // Reached by interfaces and abstract classes with no container match, and by concrete
        // classes that lack a no-argument constructor.
        String instantiationError = getInstantiationError(cls);
        if (instantiationError != null) {
            return new ErrorCreator(instantiationError, 1);
        }
        // A concrete class with no usable constructor gets an error creator unless useUnsafe
        // allows the reflective allocator built with mode 6.
        if (!useUnsafe) {
            String errorMessage = "Unable to create instance of " + cls + "; Register an InstanceCreator or a TypeAdapter for this type.";
            return new ErrorCreator(errorMessage, 2);
        }
        return new ReflectiveCreator(6, cls);
    }

    @Override
    public EGLContext createEglContext(EGLDisplay display, int version, int[] configAttributes) throws GlException {
        // Uses the share context in primary and records every new context in secondary;
        // releaseDisplay destroys them, so the list grows with each call.
        EGLContext context = GlHelper.createContext((EGLContext) this.primary, display, version, configAttributes);
        ((ArrayList) this.secondary).add(context);
        return context;
    }

    @Override
    public void handleMessage(ByteBuffer message, ByteReply reply) {
        // The handler receives the decoded message and a type-10 holder that wraps this holder and
        // the raw reply. A RuntimeException from decoding or from the handler is logged, and null
        // is sent so that a reply still goes out.
        ChannelSupport channel = (ChannelSupport) this.secondary;
        try {
            ((MessageHandler) this.primary).onMessage(((MessageCoder) channel.codec).decodeMessage(message), new MultiRoleHolder(10, this, reply, false));
        } catch (RuntimeException e) {
            Log.e("BasicMessageChannel#" + (String) channel.name, "Failed to handle message", e);
            reply.send(null);
        }
    }

    public ContainerExtractor createExtractor(Object... args) {
        // The AtomicBoolean's monitor makes loading and the missing-class check atomic.
        // loadConstructor runs on each call until ClassNotFoundException sets the flag, after
        // which every call returns null without trying again. Any other loading failure is
        // rethrown wrapped.
        Constructor constructor = null;
        synchronized ((AtomicBoolean) this.secondary) {
            if (!((AtomicBoolean) this.secondary).get()) {
                try {
                    constructor = ((ConstructorLoader) this.primary).loadConstructor();
                } catch (ClassNotFoundException e) {
                    ((AtomicBoolean) this.secondary).set(true);
                } catch (Exception e2) {
                    throw new RuntimeException("Error instantiating extension", e2);
                }
            }
        }
        if (constructor == null) {
            return null;
        }
        try {
            // The args are passed straight to the constructor; any failure, including a mismatch
            // in argument count or types, surfaces as an IllegalStateException.
            return (ContainerExtractor) constructor.newInstance(args);
        } catch (Exception e3) {
            throw new IllegalStateException("Unexpected error creating extractor", e3);
        }
    }

    @Override
    public FramebufferInfo createFramebuffer(int texId, int width, int height) throws GlException {
        // Generates one framebuffer, binds it, and attaches texture texId as color attachment 0 at
        // mip level 0, checking the GL error after each call. The framebuffer stays bound when the
        // method returns, and width and height are stored without being checked against the
        // texture.
        int[] framebuffers = new int[1];
        GLES20.glGenFramebuffers(1, framebuffers, 0);
        GlHelper.checkGlError();
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GlHelper.checkGlError();
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, texId, 0);
        GlHelper.checkGlError();
        return new FramebufferInfo(texId, framebuffers[0], width, height);
    }

    public void notifyClosed(String name) {
        Objects.requireNonNull(name);
        // Calls each callback in list order, passing the proxy in primary as the session; name
        // must be non-null.
        for (CameraCaptureSession.StateCallback callback : (List<CameraCaptureSession.StateCallback>) ((CallbackList) this.secondary).callbacks) {
            callback.onClosed((CaptureSessionProxy) this.primary);
        }
    }

    public void notifyConfigureFailed(String name) {
        Objects.requireNonNull(name);
        for (CameraCaptureSession.StateCallback callback : (List<CameraCaptureSession.StateCallback>) ((CallbackList) this.secondary).callbacks) {
            callback.onConfigureFailed((CaptureSessionProxy) this.primary);
        }
    }

    public void notifyConfigured(String name) {
        Objects.requireNonNull(name);
        for (CameraCaptureSession.StateCallback callback : (List<CameraCaptureSession.StateCallback>) ((CallbackList) this.secondary).callbacks) {
            callback.onConfigured((CaptureSessionProxy) this.primary);
        }
    }

    /**
     * Result 0 schedules a success task carrying the typeface; any other value is passed as-is to
     * a failure task. Both run on the executor in secondary, not on the calling thread.
     */
    public void dispatchResult(FontResult fontResult) {
        CallbackExecutor callbackExecutor = (CallbackExecutor) this.secondary;
        FontCallback fontCallback = (FontCallback) this.primary;
        int result = fontResult.result;
        if (result == 0) {
            Typeface typeface = fontResult.typeface;
            callbackExecutor.execute(new TypefaceTask(1, fontCallback, typeface));
        } else {
            callbackExecutor.execute(new FontFailureTask(fontCallback, result));
        }
    }

    /**
     * Pairs with acquireLock on a type-23 holder: it releases the lock before closing the channel
     * and only logs an IOException, so callers never see a failure.
     */
    public void releaseLock() {
        try {
            ((FileLock) this.secondary).release();
            ((FileChannel) this.primary).close();
        } catch (IOException e) {
            Log.e("CrossProcessLock", "encountered error while releasing, ignoring", e);
        }
    }

    /**
     * Wraps the open call in a trace section named after the camera. endSection sits in finally,
     * so the section closes even when openCamera throws CameraAccessException.
     */
    public Unit openCamera(String cameraId, CameraDevice.StateCallback stateCallback) throws CameraAccessException {
        CameraThreads cameraThreads = (CameraThreads) this.secondary;
        CameraManager cameraManager = (CameraManager) ((ManagerProvider) this.primary).get();
        String sectionName = TraceNames.forCamera(cameraId) + "#openCamera";
        try {
            Trace.beginSection(sectionName);
            // API 28 and above open the camera with the lazily created executor; older versions
            // use the handler, so callbacks arrive on whichever the platform level selects.
            if (Build.VERSION.SDK_INT >= 28) {
                Api28Calls.openCamera(cameraManager, cameraId, (Executor) cameraThreads.executorLazy.getValue(), stateCallback);
            } else {
                cameraManager.openCamera(cameraId, stateCallback, cameraThreads.getHandler());
            }
        } finally {
            Trace.endSection();
        }
        return Unit.INSTANCE;
    }

    public PendingTask processIntent(Intent intent) {
        // A base64 payload is decoded into a byte-array extra named rawData and its string extra
        // removed; malformed base64 makes Base64.decode throw IllegalArgumentException.
        String rawData64 = intent.getStringExtra("gcm.rawData64");
        boolean isForeground = false;
        if (rawData64 != null) {
            intent.putExtra("rawData", Base64.decode(rawData64, Base64.DEFAULT));
            intent.removeExtra("gcm.rawData64");
        }
        Context context = (Context) this.primary;
        TaskExecutor executor = (TaskExecutor) this.secondary;
        // Binding is required when running on O or later and the app targets API 26 or higher.
        // Only an intent without the foreground receiver flag then goes straight to bindService.
        boolean mustBind = SdkCheck.isAtLeastO() && context.getApplicationInfo().targetSdkVersion >= 26;
        if ((intent.getFlags() & Intent.FLAG_RECEIVER_FOREGROUND) != 0) {
            isForeground = true;
        }
        if (mustBind && !isForeground) {
            return bindService(context, intent, isForeground);
        }
        // In every other case, it starts the service on the executor first and then continues with
        // BindFallback, which receives the same context, intent and foreground flag.
        return DebugFlags.callAsync(executor, new StartServiceCallable(context, intent, 1)).continueWithTask(executor, new BindFallback(context, intent, isForeground));
    }

    @Override
    public void onFailure(Throwable throwable) {
        switch (this.type) {
            // Type 9: a failure from a provider other than the recorder's current one is ignored.
            // An IllegalStateException is only logged. Other errors reach the callback on its
            // executor when both are set.
            case 9 -> {
                AudioRecorder recorder = (AudioRecorder) this.secondary;
                if (recorder.bufferProvider != ((InputBufferProvider) this.primary)) {
                    return;
                }
                DebugFlags.debug("AudioSource", "Unable to get input buffer, the BufferProvider could be transitioning to INACTIVE state.");
                if (throwable instanceof IllegalStateException) {
                    return;
                }
                Executor executor = recorder.callbackExecutor;
                AudioCallback callback = recorder.callback;
                if (executor != null && callback != null) {
                    executor.execute(new NotifyTask(7, callback, throwable));
                }
            }
            default -> {
                // Must run on the main thread. It clears the stage's current request only when
                // that request is this one, and first detaches the pending future's listener so
                // nothing acts on the aborted request.
                ThreadChecks.checkMainThread();
                PendingCapture request = (PendingCapture) this.primary;
                CaptureStage stage = (CaptureStage) this.secondary;
                if (request == (PendingCapture) stage.currentRequest) {
                    DebugFlags.warn("CaptureNode", "request aborted, id=" + ((PendingCapture) stage.currentRequest).id);
                    ListenerHolder holder = (ListenerHolder) stage.pendingFuture;
                    if (holder != null) {
                        holder.listener = null;
                    }
                    stage.currentRequest = null;
                }
                return;
            }
        }
    }

    @Override
    public void onSuccess(Object result) {
        switch (this.type) {
            case 9 -> {
                InputBuffer inputBuffer = (InputBuffer) result;
                AudioRecorder recorder = (AudioRecorder) this.secondary;
                boolean sending = recorder.sending;
                SilentStream silentStream = recorder.silentStream;
                AudioStream stream = silentStream;
                AudioInput audioInput = recorder.audioInput;
                // Buffers arrive here only while the recorder is sending and this provider is
                // still current; anything else is cancelled so it is not left pending.
                if (sending && recorder.bufferProvider == (InputBufferProvider) this.primary) {
                    if (recorder.retrying) {
                        GlHelper.checkState(null, recorder.retryStartNanos > 0L);
                        // A restart is tried only after retryIntervalNanos has passed since
                        // retryStartNanos. On failure the timer restarts. For example, with an
                        // interval of 500 ms, a buffer arriving 300 ms after the last attempt
                        // keeps reading from the silent stream.
                        if (System.nanoTime() - recorder.retryStartNanos >= recorder.retryIntervalNanos) {
                            GlHelper.checkState(null, recorder.retrying);
                            try {
                                audioInput.start();
                                DebugFlags.debug("AudioSource", "Retry start AudioStream succeed");
                                silentStream.stop();
                                silentStream.active.set(false);
                                recorder.retrying = false;
                            } catch (AudioStreamException ex) {
                                DebugFlags.warnWithCause("AudioSource", "Retry start AudioStream failed", ex);
                                recorder.retryStartNanos = System.nanoTime();
                            }
                        }
                    }
                    // Read from the real stream unless a restart is still pending.
                    if (!recorder.retrying) {
                        stream = audioInput;
                    }
                    // A buffer that was already submitted or cancelled must not be filled again,
                    // so this path raises an illegal-state error instead.
                    if (!inputBuffer.finished.get()) {
                        ByteBuffer data = inputBuffer.byteBuffer;
                        ReadResult readResult = stream.read(data);
                        int size = readResult.sizeInBytes;
                        long timestampNs = readResult.timestampNs;
                        if (size > 0) {
                            // When muted, the bytes just read are overwritten from muteBuffer,
                            // which grows only when it is too small; a new Java byte array starts
                            // as all zeros. The position is then restored, and the limit marks the
                            // end of the overwritten bytes.
                            if (recorder.muted) {
                                byte[] muteBuffer = recorder.muteBuffer;
                                if (muteBuffer == null || muteBuffer.length < size) {
                                    recorder.muteBuffer = new byte[size];
                                }
                                int position = data.position();
                                data.put(recorder.muteBuffer, 0, size);
                                ((Buffer) data).limit(data.position()).position(position);
                            }
                            Executor executor = recorder.callbackExecutor;
                            // The amplitude is updated only when the timestamp has moved at least
                            // 200 since the last update, which limits how often the callback runs.
                            if (executor != null && timestampNs - recorder.lastAmplitudeTimestamp >= 200L) {
                                recorder.lastAmplitudeTimestamp = timestampNs;
                                AudioCallback callback = recorder.callback;
                                // Only 16-bit PCM is scanned, over the bytes just read. For example,
                                // a peak of 16384 gives an amplitude of about 0.5.
                                if (recorder.audioFormat == AudioFormat.ENCODING_PCM_16BIT) {
                                    ShortBuffer samples = data.asShortBuffer();
                                    // The limit counts shorts from the current position. For
                                    // example, a read of 4096 bytes scans 2048 samples.
                                    samples.limit(size / 2);
                                    double peak = 0.0;
                                    while (samples.hasRemaining()) {
                                        peak = Math.max(peak, Math.abs(samples.get()));
                                    }
                                    recorder.amplitude = peak / 32767.0;
                                    if (callback != null) {
                                        executor.execute(new NotifyTask(6, recorder, callback));
                                    }
                                }
                            }
                            ((Buffer) data).limit(data.position() + size);
                            inputBuffer.setPresentationTimeUs(timestampNs / 1000L);
                            inputBuffer.submit();
                        } else {
                            DebugFlags.warn("AudioSource", "Unable to read data from AudioStream.");
                            inputBuffer.cancel();
                        }
                        // The next buffer is requested after both a submit and a cancel, so an
                        // empty read does not stop the capture loop.
                        recorder.requestNextBuffer();
                    } else {
                        Failures.illegalState("The buffer is submitted or canceled.");
                    }
                } else {
                    inputBuffer.cancel();
                }
                return;
            }
            default -> {
                return;
            }
        }
    }

    /**
     * The shared binder is created once under lock. With wakeUp, the method returns an already
     * completed task with -1 and does not wait for delivery. Otherwise the send's result is mapped
     * on a new executor.
     */
    public static PendingTask bindService(Context context, Intent service, boolean wakeUp) {
        if (Log.isLoggable("FirebaseMessaging", Log.DEBUG)) {
            Log.d("FirebaseMessaging", "Binding to service");
        }
        ServiceBinder binder;
        synchronized (lock) {
            if (connectionManager == null) {
                connectionManager = new ServiceBinder(context);
            }
            binder = connectionManager;
        }
        if (wakeUp) {
            if (ChannelSupport.getInstance().hasWakeLockPermission(context)) {
                Object wakeLockGuard = SyncHelpers.wakeLockGuard;
                synchronized (wakeLockGuard) {
                    SyncHelpers.ensureWakeLock(context);
                    // The intent is marked wakeful, but the wake lock is acquired only when the
                    // mark was not already present, so an intent that is re-sent takes the lock
                    // once. The listener attached to the send receives the same intent.
                    boolean alreadyWakeful = service.getBooleanExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", false);
                    service.putExtra("com.google.firebase.iid.WakeLockHolder.wakefulintent", true);
                    if (!alreadyWakeful) {
                        SyncHelpers.wakeLock.acquire();
                    }
                    binder.send(service).addListener(new IntentListener(19, service));
                }
            } else {
                binder.send(service);
            }
            return DebugFlags.completedTask(-1);
        } else {
            TaskExecutor executor = new TaskExecutor();
            ResultMapper resultMapper = new ResultMapper(3);
            return binder.send(service).continueWith(executor, resultMapper);
        }
    }

    @Override
    public void onCancel(Object arguments) {
        // Drops the output stored by onListen.
        this.secondary = null;
    }

    @Override
    public void onListen(Object arguments, EventOutput eventOutput) {
        // Replays every queued event, in order, to the new output, then empties the queue and
        // keeps the output in secondary. The output must be a BufferedEventOutput, or the cast
        // throws.
        ArrayList queue = (ArrayList) this.primary;
        int size = queue.size();
        int i = 0;
        while (i < size) {
            Object next = queue.get(i);
            i++;
            ((BufferedEventOutput) eventOutput).success((Map) next);
        }
        queue.clear();
        this.secondary = (BufferedEventOutput) eventOutput;
    }

    @Override
    public String toString() {
        // Type 0 builds a field-by-field description, type 22 prints the map in primary, and every
        // other type falls back to Object.toString.
        switch (this.type) {
            case 0: {
                DescriptionBuilder builder = new DescriptionBuilder(MultiRoleHolder.class.getSimpleName(), 5);
                ReferenceStrength keyStrength = (ReferenceStrength) this.primary;
                if (keyStrength != null) {
                    String text = AsciiText.toLowerCase(keyStrength.toString());
                    DescriptionBuilder entry = new DescriptionBuilder(4, false);
                    ((DescriptionBuilder) builder.next).next = entry;
                    builder.next = entry;
                    entry.value = text;
                    entry.name = "keyStrength";
                }
                if ((EquivalenceRule) this.secondary != null) {
                    DescriptionBuilder entry = new DescriptionBuilder(4, false);
                    ((DescriptionBuilder) builder.next).next = entry;
                    builder.next = entry;
                    entry.value = "keyEquivalence";
                }
                return builder.toString();
            }
            case 22:
                return ((HashMap) this.primary).toString();
            default:
                return super.toString();
        }
    }
}
