package unnamed;

public final class MediaPlayer {
    public PlayerCore player = new PlayerCore();

    public final void setSource(MediaSource source) {
        PlayerCore core = this.player;
        // Changes are made while holding the sound system's lock, which play also takes.
        synchronized (SoundSystem.getInstance()) {
            if (core.clip != null) {
                if (core.isActive() || core.isPrepared() && !GameMidlet.engine.settings.soundOn) {
                    core.stop();
                }
                // Reselecting the loaded source keeps its player instead of reloading it.
                if (core.source == source && core.clip.player != null) {
                    return;
                }
                // 300 is Player.PREFETCHED
                if (core.clip.getState() != 300 && core.clip.player != null) {
                    core.clip.release();
                }
            }
            core.source = source;
            core.retries = 0;
            if (core.source != null) {
                SoundClip clip = source.clip;
                core.clip = clip;
                if (clip.player == null) {
                    clip.load();
                }
                core.setLooping(core.looping);
            } else {
                core.clip = null;
            }
            return;
        }
    }

    public final void play() {
        PlayerCore core = this.player;
        // Each failed start attempt loops again, up to 20 retries counted across calls until the
        // next setSource.
        while (true) {
            SoundClip clip = core.clip;
            // 200 is Player.REALIZED: prefetch on a free channel first
            if (clip.getState() == 200) {
                if (clip.player != null || clip.load()) {
                    SoundSystem system = SoundSystem.getInstance();
                    boolean firstTry = true;
                    boolean done = false;
                    while (!done) {
                        try {
                            synchronized (system) {
                                int slot;
                                // Prefetches only while a channel slot can be reserved; after any
                                // failure, reservations are made with firstTry false.
                                if (clip.player.getState() != 300 && (slot = system.channels.reserve(firstTry, clip.kind)) != -1) {
                                    clip.player.prefetch();
                                    system.channels.bind(clip, slot);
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
                synchronized (SoundSystem.getInstance()) {
                    if (clip.getState() == 300) {
                        SoundSystem.getInstance();
                        // While audio is suspended the clip stays prefetched and is not started.
                        if (!AudioState.isSuspended()) {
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
                if (core.retries < 20) {
                    core.retries++;
                    continue;
                }
                return;
            }
        }
    }

    public final void stop() {
        this.player.stop();
    }

    public final boolean isActive() {
        return this.player.isActive();
    }

    public final void setVolume(short level) {
        this.player.volume = level;
        this.player.applyVolume();
    }

    public final short getVolume() {
        return this.player.getVolume();
    }

    public final void setLooping(boolean looping) {
        this.player.setLooping(looping);
    }

    // Helper: Create MediaPlayer[] of size 1.
    public static MediaPlayer[] createArray() {

        MediaPlayer[] players = new MediaPlayer[1];
        for (int i = 0; i <= 0; i++) {
            players[0] = new MediaPlayer();
        }
        return players;
    }
}
