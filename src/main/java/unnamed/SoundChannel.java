package unnamed;

import java.util.Vector;

/**
 * Holds sound entries loaded by id and one shared player control taken from the sound manager.
 */
public final class SoundChannel
{
    public ByteSource resourceSource;
    public MediaPlayer soundControl;
    public Vector entries;
    public boolean enabled;
    public int selected;
    public int activeId;

    public SoundChannel() {
        soundControl = SoundManager.getInstance().getMainPlayer();
        entries = new Vector();
        enabled = true;
        selected = 0;
        activeId = -1;
        // Entry ids are the archive's: an entry's bytes are read whole.
        resourceSource = new ByteSource() {
            public byte[] getBytes(final int n) {
                return ArchiveReader.readEntry(n);
            }
        };
    }

    /**
     * Duplicate ids are ignored, so each id is loaded at most once.
     */
    public final void addEntry(final int n) {
        if (indexOf(n) != -1) {
            return;
        }
        entries.addElement(new AudioSource(resourceSource.getBytes(n), n));
    }

    /**
     * Makes entry n (added first if new; -1, a missing entry, is ignored) the active one and plays
     * it on the shared player; while the sound setting is off it is only selected. The active entry
     * already playing goes on as it is.
     */
    public final void play(final int n) {
        if (n == -1 || n == activeId && soundControl.isActive()) {
            return;
        }
        addEntry(n);
        activeId = n;
        soundControl.setSource(((AudioSource)entries.elementAt(indexOf(n))).source);
        if (GameState.soundOn) {
            soundControl.play();
        }
    }

    public final void setVolume(final int i) {
        // Maps a 0-100 percentage onto 0-255, e.g. 50 gives 127.
        soundControl.setVolume((short)(i * 255 / 100));
    }

    public final void setRepeat(final int n) {
        // Values 0 and 1 both mean play once; any other value loops.
        soundControl.setLooping(n != 0 && n != 1);
    }

    public final void stop() {
        if (activeId == -1) {
            return;
        }
        final int activeId = this.activeId;
        if (this.activeId != activeId) {
            return;
        }
        soundControl.stop();
    }

    public final int indexOf(final int n) {
        for (int i = 0; i < entries.size(); ++i) {
            if (((AudioSource)entries.elementAt(i)).entryId == n) {
                return i;
            }
        }
        return -1;
    }
}
