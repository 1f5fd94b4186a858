package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import net.rim.device.api.system.GlobalEventListener;
import net.rim.device.api.system.KeyListener;

/**
 * The displayed canvas. MIDP callbacks only post GameMidlet events; the loop thread hands them to
 * the current GameApp, runs its frames and asks for the repaints that draw it.
 */
public final class GameCanvas extends Canvas implements KeyListener, GlobalEventListener {
	/**
	 * Must be set before any MIDP callback arrives, since every callback posts through it.
	 */
	public static GameMidlet midlet;
	/** Set once the canvas may draw (event 7), and by the loop when a redraw is due. */
	public static boolean needsRedraw;
	public long lastPaintMillis;

	public GameCanvas() {
		setFullScreenMode(true);
	}

	/**
	 * Runs from the MIDlet's constructor, before GameMidlet.globals exists.
	 */
	public static void initialize() {
		needsRedraw = false;
	}

	public static boolean isPointerEnabled() {
		return GameMidlet.getCanvas().hasPointerEvents();
	}

	/** Event 1: a raw key went down. */
	public static void rawKeyPressed(int rawKey) {
		gameKeyPressed(KeyMap.mapKey(rawKey));
	}

	/** Event 2: a raw key came up. */
	public static void rawKeyReleased(int rawKey) {
		gameKeyReleased(KeyMap.mapKey(rawKey));
	}

	/** Event 3: a game key code went down. */
	public static void gameKeyPressed(int code) {
		GameMidlet.globals.application.handleKey(code, false);
	}

	/** Event 4: a game key code came up. */
	public static void gameKeyReleased(int code) {
		GameMidlet.globals.application.handleKey(code, true);
	}

	/**
	 * This reports the full-screen size set in the constructor.
	 */
	public final int getViewWidth() {
		return getWidth();
	}

	public final int getViewHeight() {
		return getHeight();
	}

	public final void updateView() {
		needsRedraw = true;
		repaint();
	}

	/** One frame of the current GameApp; the frame time is taken by the GameApp itself. */
	public final void updateFrame(int elapsedMillis) {
		GameApp.current().onUpdate();
	}

	/**
	 * serviceRepaints blocks until the pending paint has run, so the frame is on screen when this
	 * returns.
	 */
	public final void flushFrame() {
		repaint();
		serviceRepaints();
	}

	protected final void paint(Graphics g) {
		synchronized (GameMidlet.queueLock) {
			lastPaintMillis = System.currentTimeMillis();
			Surface canvas = ViewHolder.context;
			// The Graphics is only valid during this call, so the shared Surface gets the new one
			// on every paint.
			canvas.graphics = g;
			GameApp app = GameApp.current();
			app.paint(canvas);
			// A renderFrame call made inside app.paint is lost, because dirty is cleared
			// afterwards.
			app.dirty = false;
		}
	}

	protected final void keyPressed(int keyCode) {
		midlet.postEventWithArg((short) 1, keyCode);
	}

	protected final void keyReleased(int keyCode) {
		midlet.postEventWithArg((short) 2, keyCode);
	}

	protected final void pointerPressed(int x, int y) {
		// Coordinates are narrowed to short, so values above 32767 wrap.
		midlet.enqueueEvent((short) 9, (short) x, (short) y, (short) 0);
	}

	protected final void pointerDragged(int x, int y) {
		midlet.enqueueEvent((short) 10, (short) x, (short) y, (short) 0);
	}

	protected final void pointerReleased(int x, int y) {
		midlet.enqueueEvent((short) 11, (short) x, (short) y, (short) 0);
	}

	protected final void sizeChanged(int w, int h) {
		midlet.postResize((short) w, (short) h);
	}

	protected final void showNotify() {
		midlet.postEvent((short) 7);
		midlet.resumeGame();
	}

	/** A hidden canvas pauses the game; the loop restarts it once the canvas is shown again. */
	protected final void hideNotify() {
		midlet.needsRestart = true;
		midlet.pauseGame();
	}
}
