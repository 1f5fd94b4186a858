/*
 * Forwards drawing calls to the Surface in canvas, adding only small conversions: drawSprite turns
 * the scale into fixed point, and drawSpriteAt uses the whole image as its source. The ImageHolder
 * constructor builds canvas from the holder's content and sets initialized. The no-argument
 * constructor leaves canvas null, so any drawing call then throws NullPointerException until
 * canvas is assigned.
 */
package unnamed;

// Graphics facade that delegates to a Surface.
public final class GraphicsWrapper {
    public Surface canvas;
    public boolean initialized;

    public final void drawRect(int x, int y, int w, int h) {
        canvas.drawRect(x, y, w, h);
    }

    /**
     * Fills rather than outlines, one pixel wider and taller than given: w 10 and h 4 fill an area
     * 11 by 5.
     */
    public final void drawOffsetRect(int x, int y, int w, int h) {
        canvas.fillRect(x, y, w + 1, h + 1);
    }

    // Forwards to Surface.drawSprite with the scale converted to fixed point.
    public final void drawSprite(ImageHolder texture, int srcX, int srcY, int srcW, int srcH, int scale, int dstX, int dstY, int transform) {
        canvas.drawSprite(texture.content.getImage(), srcX, srcY, srcW, srcH, Fixed.toFixed(scale), dstX, dstY, transform);
    }

    public final void fillRect(int x, int y, int w, int h) {
        canvas.fillRect(x, y, w, h);
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
        canvas.drawLine(x1, y1, x2, y2);
    }

    public final void setClip(int x, int y, int w, int h) {
        canvas.setClip(x, y, w, h);
    }

    public final void drawTiles(int x, int y, int w, int h, int mode, int tileSize) {
        canvas.drawTiles(x, y, w, h, mode, tileSize);
    }

    public final void clipRect(int x, int y, int w, int h) {
        canvas.clipRect(x, y, w, h);
    }

    public final void setColor(int rgb) {
        canvas.setColor(rgb);
    }

    // Draw a full-size sprite at (x, y) - no sub-region cropping.
    public final void drawSpriteAt(ImageHolder texture, int x, int y, int transform) {
        // Scale 0 goes through the same fixed-point conversion as any other scale.
        drawSprite(texture, 0, 0, texture.content.getWidth(), texture.content.getHeight(), 0, x, y, transform);
    }

    public GraphicsWrapper(ImageHolder texture) {
        initialized = true;
        new ShortTriple((byte)0);
        canvas = Surface.create(texture.content);
        new Layer(canvas.getBuffer());
    }

    public GraphicsWrapper() {
        new ShortTriple((byte)0);
    }
}
