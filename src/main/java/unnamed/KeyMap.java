package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * Maps the device's raw key codes to the game's key codes (the codes InputCanvas.handleKey turns
 * into masks; 11 and 12 are the volume keys GameApp.handleKey steps).
 */
public final class KeyMap {
	/** Raw key codes, paired by index with GAME_CODES. */
	private static final int[] RAW_KEYS = { -3, -4, -1, -2, -5, -6, -7, Canvas.KEY_STAR, Canvas.KEY_POUND, '+', '-' };
	/**
	 * Matched to RAW_KEYS by index, so -3 gives 1 and '+' gives 11.
	 */
	private static final int[] GAME_CODES = { 1, 2, 3, 4, 7, 14, 13, 15, 16, 11, 12 };

	private boolean enabled;

	public static void init() {
		getInstance();
	}

	public static KeyMap getInstance() {
		if (GameMidlet.globals.keyMap == null) {
			GameMidlet.globals.keyMap = new KeyMap();
		}
		return GameMidlet.globals.keyMap;
	}

	public final void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * The game code of a raw key, or 0 for a key the game does not use or while mapping is off.
	 * The digit keys 0 to 9 give codes 17 to 26.
	 */
	public static int mapKey(int rawKey) {
		if (!getInstance().enabled) {
			return 0;
		}
		// Digits bypass the tables; KEY_NUM5 gives 22.
		if (rawKey >= Canvas.KEY_NUM0 && rawKey <= Canvas.KEY_NUM9) {
			return 17 + rawKey - Canvas.KEY_NUM0;
		}
		// The first match wins; a raw key listed in neither place gives 0.
		for (int i = 0; i < RAW_KEYS.length; i++) {
			if (RAW_KEYS[i] == rawKey) {
				return GAME_CODES[i];
			}
		}
		return 0;
	}

	/**
	 * The raw key of a game code, or 0; InputCanvas asks it for codes that have no mask.
	 */
	public static int toRawKey(int code) {
		// The codes 17 to 26 are not in GAME_CODES, so digit codes map back to 0.
		for (int i = 0; i < GAME_CODES.length; i++) {
			if (GAME_CODES[i] == code) {
				return RAW_KEYS[i];
			}
		}
		return 0;
	}
}
