/*
 * Static EGL and GLES helpers: prebuilt attribute arrays for surfaces and configs, context and
 * pbuffer creation, config choice, and error checks. Each create or destroy call is followed by
 * checkEglError, which reads and clears the thread's last EGL error and turns anything but
 * EGL_SUCCESS into a GlException. That way an error surfaces at the call that caused it.
 * createContext and createFocusSurface both choose their config through chooseConfig, which keeps
 * the first match.
 */
package unnamed;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;
import android.opengl.GLES20;

public final class GlHelper {
    /**
     * The colorspace attribute key and its two BT.2020 values, used as key and value pairs in the
     * surface attribute lists below.
     */
    private static final int EGL_GL_COLORSPACE_KHR = 0x309D;
    private static final int EGL_GL_COLORSPACE_BT2020_PQ_EXT = 0x3340;
    private static final int EGL_GL_COLORSPACE_BT2020_HLG_EXT = 0x3540;

    /**
     * Each list ends with EGL_NONE, which EGL requires as the terminator; the HLG and PQ lists add
     * one colorspace key and value pair before it.
     */
    public static final int[] SURFACE_ATTRS_NONE = {EGL14.EGL_NONE};
    public static final int[] SURFACE_ATTRS_HLG = {EGL_GL_COLORSPACE_KHR, EGL_GL_COLORSPACE_BT2020_HLG_EXT, EGL14.EGL_NONE};
    public static final int[] SURFACE_ATTRS_PQ = {EGL_GL_COLORSPACE_KHR, EGL_GL_COLORSPACE_BT2020_PQ_EXT, EGL14.EGL_NONE};
    /**
     * CONFIG_8888 asks for 8-bit red, green, blue and alpha; CONFIG_1010102 asks for 10-bit color
     * with 2-bit alpha.
     */
    public static final int[] CONFIG_8888 = config(8, 8);
    public static final int[] CONFIG_1010102 = config(10, 2);

    /**
     * Builds key and value pairs for an ES2-renderable config with the given bits for red, green
     * and blue and the given alpha bits, usable for both window and pbuffer surfaces.
     */
    private static int[] config(int colorBits, int alphaBits) {
        return new int[] {
            EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
            EGL14.EGL_RED_SIZE, colorBits,
            EGL14.EGL_GREEN_SIZE, colorBits,
            EGL14.EGL_BLUE_SIZE, colorBits,
            EGL14.EGL_ALPHA_SIZE, alphaBits,
            EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
            EGL14.EGL_NONE
        };
    }

    /** Creates a 1x1 pbuffer surface and makes it current with context. */
    public static EGLSurface createFocusSurface(EGLContext context, EGLDisplay display) throws GlException {
        int[] attributes = {EGL14.EGL_WIDTH, 1, EGL14.EGL_HEIGHT, 1, EGL14.EGL_NONE};
        EGLSurface surface = EGL14.eglCreatePbufferSurface(display, chooseConfig(display, CONFIG_8888), attributes, 0);
        checkEglError("Error creating a pbuffer surface");
        // The same surface serves for drawing and reading, and the context becomes current on the
        // calling thread.
        EGL14.eglMakeCurrent(display, surface, surface, context);
        checkEglError("Error making the surface current");
        return surface;
    }

    public static EGLContext createContext(EGLContext shareContext, EGLDisplay display, int version, int[] configAttributes) throws GlException {
        // version sets the client API version, for example 2 for OpenGL ES 2.0 or 3 for ES 3.0.
        int[] attributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, version, EGL14.EGL_NONE};
        // shareContext lets the new context share objects such as textures; passing
        // EGL14.EGL_NO_CONTEXT shares nothing.
        EGLContext context = EGL14.eglCreateContext(display, chooseConfig(display, configAttributes), shareContext, attributes, 0);
        checkEglError("Error creating a context");
        return context;
    }

    public static void destroyContext(EGLContext context, EGLDisplay display) throws GlException {
        EGL14.eglDestroyContext(display, context);
        checkEglError("Error destroying a context");
    }

    public static EGLConfig chooseConfig(EGLDisplay display, int[] attributes) throws GlException {
        // Asks for at most one config, so only the first match is kept; count reports how many
        // were returned.
        EGLConfig[] configs = new EGLConfig[1];
        int[] count = new int[1];
        // Fails both when the call returns false and when it succeeds with zero matching configs.
        if (!EGL14.eglChooseConfig(display, attributes, 0, configs, 0, 1, count, 0) || count[0] < 1) {
            throw new GlException("No EGL config matches the attributes");
        }
        return configs[0];
    }

    public static boolean isExtensionSupported(String name) {
        // Queries the default display on every call; a null answer, as from a display that is not
        // initialized, yields false.
        String extensions = EGL14.eglQueryString(EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY), EGL14.EGL_EXTENSIONS);
        return extensions != null && extensions.contains(name);
    }

    public static void checkEglError(String message) throws GlException {
        // eglGetError also resets the error to EGL_SUCCESS, so each check sees only errors raised
        // since the previous check.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            throw new GlException(message + ", EGL error 0x" + Integer.toHexString(error));
        }
    }

    public static void checkGlError() throws GlException {
        // glGetError returns and clears one error flag per call; any other pending flags remain
        // for later calls.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            throw new GlException("GL error 0x" + Integer.toHexString(error));
        }
    }

    /**
     * Unlike the other checks, this throws an unchecked IllegalStateException, so callers need not
     * declare it.
     */
    public static void checkState(String message, boolean condition) {
        if (!condition) {
            throw new IllegalStateException(message);
        }
    }
}
