/*
 * Immutable record of a texture id, a framebuffer id, and a width and height in pixels.
 */
package unnamed;

public final class FramebufferInfo {
    public final int texId;
    public final int framebufferId;
    public final int width;
    public final int height;

    public FramebufferInfo(int texId, int framebufferId, int width, int height) {
        this.texId = texId;
        this.framebufferId = framebufferId;
        this.width = width;
        this.height = height;
    }
}
