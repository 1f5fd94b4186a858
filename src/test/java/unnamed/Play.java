package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Test steps inside the running game (see InGame): frames of the game's own update and paint, and
 * keys as InputCanvas hands them to the engine.
 */
public final class Play {
	public static final int LEFT = 1, RIGHT = 2, UP = 3, DOWN = 4, FIRE = 7, BACK = 13, SELECT = 14;

	/** The last frame painted by paint(). */
	public static Image screen = Image.createImage(360, 480);

	/**
	 * One frame as GameLoop.onUpdate runs it, without its pacing sleep: the game's clock moves on
	 * by one frame (83 ms), then the frame is painted.
	 */
	public static void frame() {
		GameLoop loop = GameLoop.getInstance();
		// Moving pausedTime back 83 ms advances the game's clock by one frame without sleeping.
		loop.pausedTime -= 83;
		loop.engine.update(InputCanvas.currentTime());
		loop.renderFrame();
		// The input canvas ticks after the frame has used the keys.
		loop.inputCanvas.tick();
		paint();
	}

	public static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	public static void paint() {
		// A new Surface each call, all drawing into the one screen image.
		Surface canvas = new Surface(new Point3i(360, 480, 24));
		canvas.graphics = screen.getGraphics();
		GameApp.current().paint(canvas);
	}

	/** Presses and releases a game key code (KeyMap's codes), a frame after each. */
	public static void press(int code) {
		InputCanvas input = GameLoop.getInstance().inputCanvas;
		// Takes two frames: one with the key down, one after its release.
		input.handleKey(code, true);
		frame();
		input.handleKey(code, false);
		frame();
	}

	/** Holds a game key code down for the frames, then lets it go and runs a frame. */
	public static void hold(int code, int frames) {
		InputCanvas input = GameLoop.getInstance().inputCanvas;
		input.handleKey(code, true);
		frames(frames);
		input.handleKey(code, false);
		frame();
	}

	public static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		// Alpha masked off, so black is 0.
		return rgb[0] & 0xFFFFFF;
	}
}
