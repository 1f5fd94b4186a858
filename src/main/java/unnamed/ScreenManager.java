package unnamed;

public final class ScreenManager {

    public PlayerPool renderer;
    public MediaPlayer[] layers;

    public short maxBrightness;
    public short shownBrightness;
    public boolean dirty;

    public ScreenManager() {
        this.layers = null;
        this.maxBrightness = (short) 255;
        renderer = new PlayerPool();
        shownBrightness = (short) maxBrightness;
        // Registers itself before the layers are built, so getInstance called during that build
        // gets this object.
        GameMidlet.globals.sound = this;
        this.layers = MediaPlayer.createArray();
    }

    public static ScreenManager getInstance() {
        if (GameMidlet.globals.sound == null) {
            GameMidlet.globals.sound = new ScreenManager();
        }
        return GameMidlet.globals.sound;
    }

    public final MediaPlayer getBaseLayer() {
        return this.layers[0];
    }

    public final void flush() {
        // Locks the shared instance, not this, so flush is serialised with other users of that
        // lock.
        synchronized (getInstance()) {
            // Only layer 0 is handled.
            for (int i = 0; i <= 0; ++i) {
                this.layers[0].player.stop();
            }
        }
    }

    public final void setBrightness(short brightness) {
        // Clamped to 0..255.
        if (brightness > 255) {
            brightness = 255;
        }
        if (brightness < 0) {
            brightness = 0;
        }
        this.maxBrightness = brightness;
        this.shownBrightness = this.maxBrightness;
        for (int i = 0; i <= 0; ++i) {
            this.layers[0].player.applyVolume();
        }
    }
}
