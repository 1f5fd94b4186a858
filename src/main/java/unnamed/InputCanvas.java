/*
 * Feeds key and pointer events to the engine and keeps per-frame key state as bitmasks. Logical
 * codes from KeyMap become bits in pressedKeys (held), newlyPressed and releasedKeys; tick clears
 * the last two, so they cover only events since the previous tick. While inputDelay is above zero,
 * tick counts it down and every input handler returns early. Timestamps exclude paused time, and
 * render installs the wrapped surface as the codec's graphics before the engine paints.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class InputCanvas extends Canvas {

    /**
     * Keys currently held: a bit is set on press and cleared on release.
     */
    private int pressedKeys;
    private int newlyPressed;
    private int releasedKeys;
    /**
     * Ticks left during which input is ignored.
     */
    private int inputDelay;

    private GraphicsWrapper screenState;

    /**
     * Clears all key state and any input delay on the game loop's canvas.
     */
    public static void resetInput() {

        InputCanvas input = GameLoop.getInstance().inputCanvas;

        input.inputDelay = 0;
        input.pressedKeys = 0;
        input.newlyPressed = 0;
        input.releasedKeys = 0;

    }

    /**
     * Milliseconds minus accumulated pause time, used for every input timestamp.
     */
    public static long currentTime() {

        long currentTime = GameApp.currentMillis();
        GameLoop loop = GameLoop.getInstance();

        return currentTime - loop.pausedTime;

    }

    public final int getWidth() {
        return ViewHolder.getScreenSize().getX();
    }

    public final int getHeight() {
        return ViewHolder.getScreenSize().getY();
    }

    public final void keyPressed(int keyCode) {
        handleKey(KeyMap.mapKey(keyCode), true);
    }

    public final void keyReleased(int keyCode) {
        handleKey(KeyMap.mapKey(keyCode), false);
    }

    /**
     * Repeats are ignored, so holding a key reports a single press.
     */
    public final void keyRepeated(int keyCode) {
    }

    static {
        int[] keyBits = new int[]{32, 1, 64, 4, 16, 8, 131072, 2, 262144};
    }

    public InputCanvas() {
        screenState = new GraphicsWrapper();
        KeyMap.getInstance().setEnabled(true);
    }

    public final void tick() {

        if (inputDelay > 0) {
            inputDelay--;
        }

        newlyPressed = 0;
        releasedKeys = 0;

    }

    /**
     * Points the reusable wrapper at this frame's surface and makes it the codec's graphics, so
     * font drawing inside engine.paint goes to that surface.
     */
    public final void render(Surface canvas) {

        GraphicsWrapper state = screenState;

        if (state.initialized) {
            state.canvas = null;
            state.initialized = false;
        }

        state.canvas = canvas;
        GameLoop.getInstance().codec.graphics = state;
        GameLoop.getInstance().engine.paint(screenState);

    }

    /**
     * Drawing happens in render, not through the platform paint callback.
     */
    public final void paint(Graphics g) {
    }

    public final void handleKey(int keyCode, boolean isPressed) {

        if (inputDelay > 0) {
            return;
        }

        int keyVal;

        // Each logical key maps to one bit, e.g. key 3 to 4 and key 13 to 32; unmapped keys give 0
        // and are not tracked.
        switch (keyCode) {
            case 1:
                keyVal = 1;
                break;
            case 2:
                keyVal = 2;
                break;
            case 3:
                keyVal = 4;
                break;
            case 4:
                keyVal = 8;
                break;
            case 7:
                keyVal = 16;
                break;
            case 8:
                keyVal = 1048576;
                break;
            case 9:
                keyVal = 524288;
                break;
            case 10:
                keyVal = 8388608;
                break;
            case 11:
                keyVal = 2097152;
                break;
            case 12:
                keyVal = 4194304;
                break;
            case 13:
                keyVal = 32;
                break;
            case 14:
                keyVal = 64;
                break;
            case 15:
                keyVal = 262144;
                break;
            case 16:
                keyVal = 131072;
                break;
            case 17:
                keyVal = 128;
                break;
            case 18:
                keyVal = 256;
                break;
            case 19:
                keyVal = 512;
                break;
            case 20:
                keyVal = 1024;
                break;
            case 21:
                keyVal = 2048;
                break;
            case 22:
                keyVal = 4096;
                break;
            case 23:
                keyVal = 8192;
                break;
            case 24:
                keyVal = 16384;
                break;
            case 25:
                keyVal = 32768;
                break;
            case 26:
                keyVal = 65536;
                break;
            default:
                keyVal = 0;
        }

        int bit = keyVal;

        if (bit != 0) {

            boolean pressed = isPressed;
            int mask = bit;

            InputCanvas target = this;
            long time = currentTime();

            Engine engine = GameLoop.getInstance().engine;

            // A press sets the bit in the held and newly pressed sets; a release clears it from
            // held and marks it released. The engine is told either way.
            if (pressed) {

                target.newlyPressed |= mask;
                target.pressedKeys |= mask;
                engine.keyPressed(mask, time);

            } else {

                target.releasedKeys |= mask;
                target.pressedKeys &= ~mask;
                engine.keyReleased(mask, time);

            }
        } else if (KeyMap.toRawKey(keyCode) != 0) {
            currentTime();
        }
    }

    public final void handlePointerPressed(int x, int y) {

        if (inputDelay > 0) {
            return;
        }

        Engine engine = GameLoop.getInstance().engine;
        long time = currentTime();

        getHeight();
        engine.pointerPressed(x, y, time);

    }

    public final void handlePointerReleased(int x, int y) {

        if (inputDelay > 0) {
            return;
        }

        GameLoop.getInstance().engine.pointerReleased(x, y, currentTime());

    }

    public final void handlePointerDragged() {

        if (inputDelay > 0) {
            return;
        }

        currentTime();

    }

}
