package unnamed;

public final class PointerState {
    /**
     * Two shared 16-bit values.
     */
    public short[] position = new short[2];
    public boolean tracking;

    public static PointerState getInstance() {
        // Created lazily and stored on the engine, so every caller shares one instance.
        if (GameMidlet.engine.audio == null) {
            GameMidlet.engine.audio = new PointerState();
        }
        return GameMidlet.engine.audio;
    }

    public final void markReady() {
        this.tracking = true;
    }
}
