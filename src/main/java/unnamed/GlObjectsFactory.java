/*
 * Declares the calls used to set up EGL and OpenGL objects: a context, a window or pbuffer
 * surface, a framebuffer for a texture id, a focus surface, and releasing a display, each
 * reporting failure as GlException.
 */
package unnamed;

import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLSurface;

public interface GlObjectsFactory {
    EGLContext createEglContext(EGLDisplay display, int version, int[] configAttributes) throws GlException;

    EGLSurface createWindowSurface(EGLDisplay display, Object surface, int colorTransfer, boolean usePbufferSurface) throws GlException;

    FramebufferInfo createFramebuffer(int texId, int width, int height) throws GlException;

    EGLSurface createFocusSurface(EGLContext context, EGLDisplay display) throws GlException;

    void releaseDisplay(EGLDisplay display) throws GlException;
}
