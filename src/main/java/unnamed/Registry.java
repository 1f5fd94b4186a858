package unnamed;

public final class Registry {
    /**
     * Two shared 16-bit values.
     */
    public short[] values = new short[2];
    public boolean ready;

    public static Registry getInstance() {
        // Created lazily and stored on the engine, so every caller shares one instance.
        if (GameMidlet.engine.audio == null) {
            GameMidlet.engine.audio = new Registry();
        }
        return GameMidlet.engine.audio;
    }

    public final void markReady() {
        this.ready = true;
    }
}
