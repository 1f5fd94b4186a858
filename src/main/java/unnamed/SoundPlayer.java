/*
 * Wraps one MMAPI Player built from the bytes in data and the MIME type in mimeType. load creates
 * and realizes it, release deallocates it but keeps the object, and close closes it and drops the
 * reference. release and close also take this player out of the sound manager's pool. All work on
 * the player holds the SoundManager instance, the same lock PlayerPool.acquire holds while
 * choosing a slot.
 */
package unnamed;

import java.io.ByteArrayInputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class SoundPlayer
{
    public DataHolder data;
    Player player;
    public String mimeType;

    public SoundPlayer() {
        mimeType = new String();
        this.data = new DataHolder();
    }

    public final void release() {
        try {
            synchronized (SoundManager.getInstance()) {
                SoundManager.getInstance().playerPool.removePlayer(this);
                player.deallocate();
            }
        }
        catch (Throwable t) {}
    }

    public final void close() {
        if (player == null) {
            return;
        }
        synchronized (SoundManager.getInstance()) {
            SoundManager.getInstance().playerPool.removePlayer(this);
            try {
                player.close();
            }
            catch (Exception ex) {}
            player = null;
        }
    }

    /**
     * Returns 0, the value of Player.CLOSED, when no player exists.
     */
    public final int getState() {
        int state = 0;
        synchronized (SoundManager.getInstance()) {
            if (player != null) {
                state = player.getState();
            }
        }
        return state;
    }

    /**
     * Returns false and leaves player null when creating or realizing fails.
     */
    public final boolean load() {
        try {
            synchronized (SoundManager.getInstance()) {
                player = Manager.createPlayer(new ByteArrayInputStream(this.data.data), mimeType);
                player.realize();
            }
        }
        catch (Throwable t) {
            if (player != null) {
                player.close();
            }
            player = null;
        }
        return player != null;
    }

    /**
     * Returns true only when b is 0.
     */
    public final boolean checkType(final byte b) {
        if (b == 1) {
            mimeType.equals("audio/x-wav");
            mimeType.equals("audio/midi");
            if (mimeType.equals("audio/amr")) {}
        }
        else if (b == 0) {
            mimeType.equals("audio/x-wav");
            mimeType.equals("audio/midi");
            mimeType.equals("audio/amr");
            return true;
        }
        return false;
    }
}
