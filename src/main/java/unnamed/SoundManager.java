/*
 * Single sound hub kept in GameMidlet.globals. It owns the player pool, the MediaPlayer array and
 * the master volume that PlayerCore.applyVolume multiplies in. PlayerCore locks on this object, so
 * its player calls and flush run one at a time.
 */
package unnamed;

public final class SoundManager {

    public PlayerPool playerPool;
    public MediaPlayer[] players;

    public short volume;
    public short appliedVolume;
    public boolean suspended;

    public SoundManager() {
        this.players = null;
        this.volume = 255;
        playerPool = new PlayerPool();
        appliedVolume = volume;
        // Registers itself before the players are built, so getInstance called during that build
        // gets this object.
        GameMidlet.globals.sound = this;
        this.players = MediaPlayer.createArray();
    }

    public static SoundManager getInstance() {
        if (GameMidlet.globals.sound == null) {
            GameMidlet.globals.sound = new SoundManager();
        }
        return GameMidlet.globals.sound;
    }

    public final MediaPlayer getMainPlayer() {
        return this.players[0];
    }

    /**
     * Stops only the main player, under the same lock that PlayerCore uses.
     */
    public final void flush() {
        synchronized (getInstance()) {
            for (int i = 0; i <= 0; ++i) {
                this.players[0].core.stop();
            }
        }
    }

    /**
     * Clamps to 0..255 (300 becomes 255, -4 becomes 0), then reapplies the main player's level
     * from the new master volume.
     */
    public final void setVolume(short volume) {
        if (volume > 255) {
            volume = 255;
        }
        if (volume < 0) {
            volume = 0;
        }
        this.volume = volume;
        this.appliedVolume = this.volume;
        for (int i = 0; i <= 0; ++i) {
            this.players[0].core.applyVolume();
        }
    }
}
