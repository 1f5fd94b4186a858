package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A drawing surface: the MIDP Graphics of the screen (handed in by GameCanvas.paint) or of a
 * mutable image, with the size of the area it covers.
 */
public final class Surface {
	public Point3i size;
	public Graphics graphics;

	public Surface(Point3i size) {
		this.size = new Point3i(size);
	}

	/**
	 * A surface over the image's own mutable Graphics.
	 */
	public static Surface create(ImageSource source) {
		Surface canvas = new Surface(new Point3i(source.getWidth(), source.getHeight(), 24));
		canvas.graphics = source.getImage().getGraphics();
		return canvas;
	}

	/**
	 * The area the surface covers, as a Layer of (0, 0, width, height).
	 */
	public final Layer getBuffer() {
		// The sizes are cast to short, so a value above 32767 wraps negative.
		return new Layer((short) size.values[0], (short) size.values[1]);
	}

	public final void setColor(int rgb) {
		graphics.setColor(rgb);
	}

	public final void fillRect(int x, int y, int w, int h) {
		graphics.fillRect(x, y, w, h);
	}

	public final void drawRect(int x, int y, int w, int h) {
		graphics.drawRect(x, y, w, h);
	}

	public final void drawLine(int x1, int y1, int x2, int y2) {
		graphics.drawLine(x1, y1, x2, y2);
	}

	public final void setClip(int x, int y, int w, int h) {
		graphics.setClip(x, y, w, h);
	}

	public final void drawString(String text, int x, int y, int anchor) {
		graphics.drawString(text, x, y, anchor);
	}

	/**
	 * Draws a region of the image; the transform comes in 16.16 fixed point.
	 */
	public final void drawSprite(Image image, int srcX, int srcY, int srcW, int srcH, int transform, int dstX, int dstY, int anchor) {
		// A null image or an empty region draws nothing.
		if (image == null || srcW <= 0 || srcH <= 0) {
			return;
		}
		// Only the integer part is used; 3 << 16 gives transform 3.
		graphics.drawRegion(image, srcX, srcY, srcW, srcH, transform >> 16, dstX, dstY, anchor);
	}

	public final void fillArc(int x, int y, int w, int h, int startAngle, int arcAngle) {
		graphics.fillArc(x, y, w, h, startAngle, arcAngle);
	}

	/**
	 * A pitch mark of w by h copied from (srcX, srcY) of the marks art, which is missing: its blank
	 * outline stands in.
	 */
	public final void drawTile(int x, int y, int w, int h, int srcX, int srcY) {
		// MIDP drawRect covers width + 1 by height + 1 pixels, so w - 1 and h - 1 make the outline
		// exactly w by h.
		graphics.drawRect(x, y, w - 1, h - 1);
	}

	/**
	 * Fills the area; mode and tileSize do not change what a plain fill covers.
	 */
	public final void drawTiles(int x, int y, int w, int h, int mode, int tileSize) {
		graphics.fillRect(x, y, w, h);
	}

	/**
	 * Narrows the drawing frame (the clip) to the given area.
	 */
	public final void clipRect(int x, int y, int w, int h) {
		graphics.clipRect(x, y, w, h);
	}

	public final void resetTransform() {
		// Translating by minus the current offset puts the origin back at (0, 0).
		graphics.translate(-graphics.getTranslateX(), -graphics.getTranslateY());
	}

	/**
	 * Keeps the clip inside the surface; it never widens a clip the caller set.
	 */
	public final void resetClip() {
		graphics.clipRect(0, 0, size.values[0], size.values[1]);
	}

	public final void resetColor() {
		// Black.
		graphics.setColor(0);
	}

	/**
	 * MIDP Graphics has no alpha state: images carry their own alpha.
	 */
	public final void resetAlpha() {
	}
}
