/*
 * Lazily creates a single PointerState kept in GameMidlet.globals and returns it on every call;
 * markReady sets its tracking flag.
 */
package unnamed;

public final class PointerState {
    public short[] position = new short[2];
    public boolean tracking;

    public static PointerState getInstance() {
        if (GameMidlet.globals.pointer == null) {
            GameMidlet.globals.pointer = new PointerState();
        }
        return GameMidlet.globals.pointer;
    }

    public final void markReady() {
        this.tracking = true;
    }
}
