package unnamed;

import java.util.Vector;

/**
 * Holds sound entries loaded by id and one shared player control taken from the screen manager.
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
        soundControl = ScreenManager.getInstance().getBaseLayer();
        entries = new Vector();
        enabled = true;
        selected = 0;
        activeId = -1;
    }

    /**
     * Duplicate ids are ignored, so each id is loaded at most once.
     */
    public final void addEntry(final int n) {
        if (indexOf(n) != -1) {
            return;
        }
        entries.addElement(new SoundEntry(resourceSource.getBytes(n), n));
    }

    public final void setVolume(final int i) {
        // Maps a 0-100 percentage onto 0-255, e.g. 50 gives 127.
        soundControl.setVolume((short)(i * 255 / 100));
    }

    public final void setRepeat(final int n) {
        // Values 0 and 1 both mean play once; any other value loops.
        soundControl.setLooping(n != 0 && n != 1);
    }

    public final void restart() {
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
            if (((SoundEntry)entries.elementAt(i)).id == n) {
                return i;
            }
        }
        return -1;
    }
}
