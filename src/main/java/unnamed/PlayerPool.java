package unnamed;

/**
 * Fixed set of four player slots; order keeps a counter value per slot so the oldest slot can be
 * found.
 */
public final class PlayerPool {
    private static short poolSize;
    private SoundPlayer[] players;
    private int[] order;
    private int counter;

    static {
        PlayerPool.poolSize = 4;
    }

    public PlayerPool() {
        players = new SoundPlayer[PlayerPool.poolSize];
        order = new int[PlayerPool.poolSize];
    }

    public final void setPlayer(final SoundPlayer soundPlayer, final int n) {
        synchronized (this) {
            players[n] = soundPlayer;
            // A higher counter means a more recently filled slot.
            order[n] = counter++;
        }
    }

    public final void removePlayer(final SoundPlayer soundPlayer) {
        synchronized (this) {
            for (int i = 0; i < PlayerPool.poolSize; ++i) {
                if (players[i] == soundPlayer) {
                    players[i] = null;
                    break;
                }
            }
        }
    }

    /**
     * Returns a slot index for a new player of the given MIME type, or -1. With takeEmpty set, the first
     * empty slot met is returned at once. Otherwise the oldest occupied slot is chosen, or the
     * oldest of the same type when preferLast is set, and its player is released or closed.
     */
    public final int acquire(final boolean takeEmpty, final String mimeType) {
        int closeIdx = Integer.MAX_VALUE;
        int freeIdx = -1;
        boolean preferLast = false;
        int lastIdx = -1;
        final SoundPlayer[] players = this.players;
        final int[] array = this.order;
        int older = Integer.MAX_VALUE;
        short newCnt = 0;
        synchronized (SoundManager.getInstance()) {
            for (int i = 0; i < PlayerPool.poolSize; ++i) {
                if (players[i] == null) {
                    if (takeEmpty) {
                        return i;
                    }
                }
                else if (players[i].mimeType == mimeType) {
                    ++newCnt;
                }
                if (mimeType.equals("audio/midi")) {
                    if (newCnt == 0) {
                        preferLast = true;
                    }
                }
                else if (mimeType.equals("audio/x-wav")) {
                    if (newCnt == 0) {
                        preferLast = true;
                    }
                }
                else if (mimeType.equals("audio/amr")) {
                    if (newCnt == 0) {
                        preferLast = true;
                    }
                }
                if (players[i] != null && players[i].mimeType == mimeType && array[i] < older) {
                    older = array[i];
                    lastIdx = i;
                }
                if (array[i] < closeIdx && players[i] != null) {
                    closeIdx = array[i];
                    freeIdx = i;
                }
            }
            // With none of the type held, the oldest occupied slot is taken all the same.
            if (preferLast && lastIdx != -1) {
                freeIdx = lastIdx;
            }
            if (freeIdx != -1) {
                final SoundPlayer soundPlayer = players[freeIdx];
                for (int j = 0; j <= 0; ++j) {
                    // A player still held by the first layer is only deallocated, not closed,
                    // before the slot is handed out.
                    if (SoundManager.getInstance().players[j].core.clip == soundPlayer) {
                        soundPlayer.release();
                        return freeIdx;
                    }
                }
                soundPlayer.close();
            }
            return freeIdx;
        }
    }

    /**
     * Suspending also stops the player (flush).
     */
    public static void setSuspended(final boolean suspended) {
        SoundManager.getInstance().suspended = suspended;
        if (suspended) {
            SoundManager.getInstance().flush();
        }
        // Leaving the suspension (a resume) plays the active music again.
        final SoundChannel music = Codec.getInstance().music;
        if (!suspended && music != null) {
            music.play(music.activeId);
        }
    }

    public static boolean isSuspended() {
        return SoundManager.getInstance().suspended;
    }
}
