/*
 * Controls playback of one sound through its PlayerCore, whose clip is a SoundPlayer wrapping a
 * MIDP Player. setSource swaps clips and play prefetches and then starts the current clip. Both
 * lock the SoundManager singleton so they don't interleave with other users of its playerPool.
 * setSource must run before play, since play reads core.clip without checking it for null.
 */
package unnamed;

import javax.microedition.media.Player;

public final class MediaPlayer {
    public PlayerCore core = new PlayerCore();

    public final void setSource(MediaSource source) {
        PlayerCore core = this.core;
        synchronized (SoundManager.getInstance()) {
            if (core.clip != null) {
                // The old clip is stopped when it is playing, or when it is only prepared while
                // sound is off.
                if (core.isActive() || core.isPrepared() && !GameState.soundOn) {
                    core.stop();
                }
                // The same source with a live player is kept as it is, including its prefetched
                // channel.
                if (core.source == source && core.clip.player != null) {
                    return;
                }
                // A prefetched clip keeps its pooled player; any other loaded clip is released
                // before the switch.
                if (core.clip.getState() != Player.PREFETCHED && core.clip.player != null) {
                    core.clip.release();
                }
            }
            core.source = source;
            // This resets the retry budget that play spends when start fails.
            core.retries = 0;
            if (core.source != null) {
                SoundPlayer clip = source.clip;
                core.clip = clip;
                if (clip.player == null) {
                    clip.load();
                }
                // Reapplies the stored looping flag to the new clip.
                core.setLooping(core.looping);
            } else {
                core.clip = null;
            }
            return;
        }
    }

    public final void play() {
        PlayerCore core = this.core;
        // The loop only repeats to retry after start throws, at most 20 times per source, because
        // retries is reset only in setSource.
        while (true) {
            SoundPlayer clip = core.clip;
            // Realized: prefetch on a free channel first
            if (clip.getState() == Player.REALIZED) {
                // A clip without a player is loaded first; if loading fails, the prefetch step is
                // skipped.
                if (clip.player != null || clip.load()) {
                    SoundManager system = SoundManager.getInstance();
                    boolean firstTry = true;
                    boolean done = false;
                    // Keeps asking the pool for a slot until the player is prefetched or acquire
                    // returns -1; after a failed prefetch, firstTry becomes false and is passed to
                    // acquire on the next request.
                    while (!done) {
                        try {
                            synchronized (system) {
                                int slot;
                                if (clip.player.getState() != Player.PREFETCHED && (slot = system.playerPool.acquire(firstTry, clip.mimeType)) != -1) {
                                    clip.player.prefetch();
                                    system.playerPool.setPlayer(clip, slot);
                                } else {
                                    done = true;
                                }
                            }
                        } catch (Throwable e) {
                            firstTry = false;
                        }
                    }
                }
            }
            try {
                synchronized (SoundManager.getInstance()) {
                    if (clip.getState() == Player.PREFETCHED) {
                        SoundManager.getInstance();
                        // While the pool is suspended, the clip stays prefetched but is not
                        // started.
                        if (!PlayerPool.isSuspended()) {
                            core.applyVolume();
                            if (core.needsRestart) {
                                core.needsRestart = false;
                            }
                            clip.player.start();
                        }
                    }
                }
                return;
            } catch (Throwable e) {
                // A failed start goes round the outer loop again, which repeats the prefetch step
                // before the next start.
                if (core.retries < 20) {
                    core.retries++;
                    continue;
                }
                return;
            }
        }
    }

    public final void stop() {
        this.core.stop();
    }

    public final boolean isActive() {
        return this.core.isActive();
    }

    /**
     * The level is stored first so that applyVolume pushes it to the current clip.
     */
    public final void setVolume(short level) {
        this.core.volume = level;
        this.core.applyVolume();
    }

    public final short getVolume() {
        return this.core.getVolume();
    }

    public final void setLooping(boolean looping) {
        this.core.setLooping(looping);
    }

    // Helper: Create MediaPlayer[] of size 1.
    public static MediaPlayer[] createArray() {

        // Returns a one-element array holding a new MediaPlayer.
        MediaPlayer[] players = new MediaPlayer[1];
        for (int i = 0; i <= 0; i++) {
            players[0] = new MediaPlayer();
        }
        return players;
    }
}
