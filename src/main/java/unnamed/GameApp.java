/*
 * Base of the application: it tracks key state, draws a notice when the view is not portrait, and
 * paces frames. The constructor registers the instance as GameMidlet.globals.application, fills in
 * the notice text and records a start time. handleKey maps raw codes through keyMap to slots in
 * keyStates, releases a key that already holds a slot, and calls the subclass hooks with the
 * mapped code. configure and init fill keyMap, and both clear every slot first.
 */
package unnamed;

import javax.microedition.lcdui.Font;

/**
 * Base of the application. Constructing one makes it the current application
 * (Globals.application).
 */
public abstract class GameApp {

	public static GameApp current() {
		return GameMidlet.globals.application;
	}

	public void paint(Surface canvas) {
		// The fallback message is drawn on a fixed 480x360 black area only while the view is not
		// portrait.
		if (!OrientationCheck.isPortrait()) {
			Surface painter = canvas;
			try {
				// A failing setClip is ignored, and drawing still goes ahead.
				painter.setClip(0, 0, 480, 360);
			} catch (Exception ex) {
			}
			painter.setColor(0);
			painter.fillRect(0, 0, 480, 360);
			painter.setColor(16777215);
			Font font = Font.getFont(0, 0, 0);
			String title = TextConverter.toJavaString(titleText);
			String message = TextConverter.toJavaString(messageText);
			TextConverter.toJavaString(hintText);
			painter.graphics.setFont(font);
			// For a font 20 pixels high, y is 110 and the message sits at 220. x 240 is the middle
			// of the 480-wide area.
			int y = 120 - font.getHeight() / 2;
			painter.drawString(title, 240, y, 1);
			painter.drawString(message, 240, y << 1, 1);
		}
	}

	public boolean focused;

	public boolean dirty;

	public abstract void onKeyPressed(int key);

	public abstract void onKeyReleased(int key);

	public abstract void onUpdate();

	/**
	 * Maps a key code to a slot and mapped code. An entry of 0 means unmapped, and resolveKey then
	 * keeps the code itself.
	 */
	private short[] keyMap = new short[33];
	private boolean orientationChecked;
	public long[] frameTimes = null;
	private boolean ready;

	public void resume() {
	}

	public void pause() {
	}

	/**
	 * Per slot, the raw code holding it; 0 means the slot is free.
	 */
	public short[] keyStates = new short[33];
	public boolean paused;
	public int holdTime;
	public int lastKey;

	/**
	 * Sleeps for the rest of a 33 ms frame, at least 1 ms. A delta of 20 sleeps 13 ms, and one of
	 * 40 sleeps 1 ms.
	 */
	public void advance(int delta) {
		delta = 33 - delta;
		try {
			Thread.sleep(delta > 0 ? (long) delta : 1L);
		} catch (InterruptedException ex) {
		}
	}

	public abstract void onPointerPressed(int x, int y);

	public abstract void onPointerDragged(int x, int y);

	public abstract void onPointerReleased(int x, int y);

	/**
	 * Codes 11 and 12 change the volume by 51 on a press. Other codes are tracked in a slot
	 * given by keyMap, and continue re-runs the loop with new arguments instead of recursing.
	 */
	public final void handleKey(int keyCode, boolean released) {
		while (true) {
			if (!OrientationCheck.isPortrait()) {
				return;
			}
			switch (keyCode) {
			case 0:
				return;

			case 11:
				if (!released) {
					SoundManager sound = SoundManager.getInstance();
					sound.setVolume((short) (sound.volume + 51));
				}
				return;

			case 12:
				if (!released) {
					SoundManager sound = SoundManager.getInstance();
					sound.setVolume((short) (sound.volume - 51));
				}
				return;

			default: {
				int t = resolveKey(keyCode);
				// Before init, an unmapped code has keyMap entry 0, so all such keys share
				// slot 0.
				short i = keyMap[t];
				short state = keyStates[i];
				if (released) {
					if (state == keyCode) {
						keyStates[i] = 0;
						if (lastKey == keyCode)
							lastKey = 0;
						onKeyReleased(t);
						return;
					}
					// A release from a code that does not hold the slot is retried as a release of
					// the holder. If the slot is empty, that code is 0, which returns at case 0.
					if (ready) {
						released = true;
						keyCode = state;
						continue;
					}
				} else if (state != 0) {
					// A slot held by another key releases that key first.
					if (i == 0 || resolveKey(state) != t) {
						handleKey(state, true);
						if (!ready) {
							released = false;
							continue;
						}
					}
				} else {
					keyStates[i] = (short) keyCode;
					lastKey = keyCode;
					// Reset to the largest int on each new press.
					holdTime = Integer.MAX_VALUE;
					onKeyPressed(t);
				}
				return;
			}
			}
		}
	}

	public final void configure(int key, int value) {
		// Clears every slot so none keeps a code recorded under the previous mapping.
		clearKeyStates();
		keyMap[key] = (short) value;
	}

	private void clearKeyStates() {
		short[] ks = keyStates;
		int i = 33;
		do {
			ks[--i] = 0;
		} while (i > 0);
		lastKey = 0;
	}

	private int resolveKey(int t) {
		if (keyMap[t] != 0)
			t = keyMap[t];
		return t;
	}

	public final void renderFrame() {
		dirty = true;
	}

	public GameApp() {
		this.focused = true;
		this.dirty = true;
		this.lastKey = 0;
		this.ready = true;
		this.titleText = new ShortString();

		this.messageText = new ShortString();

		this.hintText = new ShortString();
		this.titleText.copyFrom(TextConverter.fromString("This orientation is not supported."));
		this.messageText.copyFrom(TextConverter.fromString("Rotate your device to continue."));

		GameMidlet.globals.application = this;
		KeyMap.init();
		this.frameTimes = new long[2];
		this.frameTimes[0] = System.currentTimeMillis();
		this.frameTimes[1] = 0;
	}

	private ShortString titleText;

	private ShortString messageText;

	private ShortString hintText;

	/**
	 * Keeps the third size value from the current context, sets the new width and height, then
	 * asks the canvas to update its view.
	 */
	public final void resize(int x, int y) {
		Point3i current = ViewHolder.context.size;
		Point3i target = new Point3i(x, y, current.values[2]);
		Point3i position = new Point3i(ViewHolder.context.size);
		position.values[0] = x;
		position.values[1] = y;
		ViewHolder.setScreenSize(target);
		GameMidlet.getCanvas().updateView();
	}

	public static long currentMillis() {
		return System.currentTimeMillis();
	}

	public static String readAppProperty(String name) {
		// Builds a new StateHolder on every call.
		return new StateHolder().state.getProperty(name);
	}

	public final void init() {
		clearKeyStates();
		// Gives each unmapped entry its own index, so lookups for those codes become identity.
		for (short k = 0; k < 33; k++) {
			if (keyMap[k] == 0) {
				keyMap[k] = k;
			}
		}
	}

	public static void repaintCurrent() {
		GameApp menu = GameMidlet.globals.application;

		if (!menu.orientationChecked) {
			menu.orientationChecked = true;
		}
		GameMidlet.instance.repaintScreen();
	}

}
