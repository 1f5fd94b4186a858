package unnamed;

import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;

/**
 * Playback state of one MediaPlayer: the selected source, the SoundPlayer loaded from it, the loop
 * flag and a volume that is applied scaled by SoundManager's master volume.
 */
public final class PlayerCore {
    public SoundPlayer clip;
    public MediaSource source;
    public int retries;
    public boolean looping;
    public boolean needsRestart;
    // 0..255
    public short volume = 255;

    /**
     * True only while the player is started.
     */
    public final boolean isActive() {
        return this.clip != null && this.clip.getState() == Player.STARTED;
    }

    /**
     * True only while the player is prefetched, so a started player is not counted as prepared.
     */
    public final boolean isPrepared() {
        return this.clip != null && this.clip.getState() == Player.PREFETCHED;
    }

    /**
     * Stops a started player, which stays prefetched so a later play resumes it. Does nothing
     * without a clip or a player.
     */
    public final void stop() {
        // Locks the shared SoundManager, the same lock setLooping and applyVolume use.
        synchronized (SoundManager.getInstance()) {
            SoundPlayer clip = this.clip;
            if (clip == null || clip.player == null) {
                return;
            }
            try {
                // Only a started player is stopped; any failure is ignored and leaves the player
                // as it was.
                if (clip.player.getState() == Player.STARTED) {
                    clip.player.stop();
                }
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Kept for the next loaded player too; a looping player repeats until stopped.
     */
    public final void setLooping(boolean looping) {
        this.looping = looping;
        synchronized (SoundManager.getInstance()) {
            if (this.clip == null || this.clip.player == null) {
                return;
            }
            try {
                // A loop count of -1 repeats without end; 1 plays once.
                this.clip.player.setLoopCount(looping ? -1 : 1);
            } catch (Throwable e) {
            }
        }
    }

    /**
     * Sets the player's VolumeControl level (0..100) from volume and the master volume, both
     * 0..255. Players without a VolumeControl are left as they are.
     */
    public final void applyVolume() {
        SoundManager manager = SoundManager.getInstance();
        synchronized (manager) {
            if (this.clip == null || this.clip.player == null) {
                return;
            }
            try {
                VolumeControl control = (VolumeControl) this.clip.player.getControl("VolumeControl");
                if (control != null) {
                    // Volume 255 with master 128 gives 255 * 128 * 100 / 65025 = 50. The largest
                    // product, 6,502,500, fits in an int.
                    control.setLevel(this.volume * manager.appliedVolume * 100 / (255 * 255));
                }
            } catch (Throwable e) {
            }
        }
    }

    public final short getVolume() {
        return this.volume;
    }
}
