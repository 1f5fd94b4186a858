package unnamed;

/**
 * The game's scheduler: SystemEngine forwards every Engine call here. Its static state is read by
 * the menus, the match view and the tutorial.
 */
public final class GameState implements Engine {
    // 3 front-end menus, 5 match loading, 6 match running, 7 in-match menu, 8 leave the game.
    public static int state;
    // Keys held down, as InputCanvas's masks.
    public static int inputKeys;
    // Front-end page state 3 opens with.
    public static int pendingMode;
    public static int frameIndex;
    public static int countdown;
    public static boolean dirty;
    // Set to 1 when a match stage fails to load.
    public static int errorFlag;
    // The sound setting.
    public static boolean soundOn = true;

    // Keys pressed since the last update.
    private static int pressedKeys;
    private final InputCanvas screen;

    public GameState(InputCanvas screen) {
        this.screen = screen;
    }

    public static void goToState(int next) {
        state = next;
        // The match states (5 to 7) play the match music, the others the front end's.
        Codec.getInstance().listener.play(ResourceIndex.indexOf(next >= 5 && next <= 7 ? "/match.mid" : "/menu.mid"));
    }

    // Writes settings and progress to the record store.
    public static void saveAll() {
    }

    public static void setMuted(boolean muted) {
        soundOn = !muted;
        // Off stops the music; on plays the active track again.
        SoundChannel music = Codec.getInstance().listener;
        if (muted) {
            music.restart();
        } else {
            music.play(music.activeId);
        }
    }

    public static void setMusic(boolean on) {
    }

    public static void playTone(int ms) {
        VibrationController.getInstance().vibrate(ms);
    }

    public void start() {
        // The music (after the settings are read back): one looping track on the sound channel.
        SoundChannel music = Codec.getInstance().listener = new SoundChannel();
        music.setRepeat(-1);
        music.setVolume(80);
        music.play(ResourceIndex.indexOf("/menu.mid"));
    }

    public void update(long now) {
        frameIndex++;
        switch (state) {
        case 5: // match loading (match)
            break;
        case 6: // match running (match; tutorial in gameMode 5)
            if (Controller.gameMode == 5) {
                TutorialRunner.update();
            }
        case 7: // in-match menu (match and flow)
            break;
        default: // boot and front end (flow)
            break;
        }
        pressedKeys = 0;
    }

    public void dispatchEvent(GraphicsWrapper graphics) {
        switch (state) {
        case 5:
        case 6:
        case 7: // the match view (match)
            break;
        default: // boot and front end (flow)
            break;
        }
    }

    public void keyPressed(int key, long now) {
        inputKeys |= key;
        pressedKeys |= key;
    }

    public void keyReleased(int key, long now) {
        inputKeys &= ~key;
    }

    public void pointerPressed(int x, int y, long now) {
    }

    public void pointerReleased(int x, int y, long now) {
    }

    public void pause() {
    }

    public void resume() {
    }
}
