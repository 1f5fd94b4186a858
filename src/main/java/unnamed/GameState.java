package unnamed;

/**
 * The game's scheduler: SystemEngine forwards every Engine call here. Its static state is read by
 * the menus, the match view and the tutorial.
 */
public final class GameState implements Engine {
    // 0 before the start, 3 front-end menus (the title page first), 5 match loading, 6 match running,
    // 7 in-match menu, 8 leave the game.
    public static int state;
    // Keys held down, as InputCanvas's masks.
    public static int inputKeys;
    // Front-end page state 3 opens with.
    public static int frontEndPage;
    /**
     * Counts update calls, one per frame, including frames spent in the menus.
     */
    public static int frameIndex;
    public static int countdown;
    /**
     * Set when settings or progress change; saveAll writes nothing unless it is set, and clears it
     * before writing.
     */
    public static boolean dirty;
    // Set to 1 when a match stage fails to load.
    public static int errorFlag;
    // The sound setting.
    public static boolean soundOn = true;

    // Keys pressed since the last update.
    static int pressedKeys;
    private final InputCanvas screen;

    public GameState(InputCanvas screen) {
        this.screen = screen;
    }

    /**
     * Every state change goes through here so that the frame delay, the music track and the page
     * stay in step with the state. In a match the delay is 103, 83 or 63 ms for slow, normal or
     * fast; elsewhere it is always 83.
     */
    public static void goToState(int next) {
        // Leaving the match frees its resources.
        if (state >= 5 && state <= 7 && next < 5) {
            // This runs only when going from a match state to a state below 5, not when moving
            // between 5, 6 and 7.
            MatchView.releaseResources();
        }
        state = next;
        // The match runs at the Match settings page's speed (vars[214]: 0 slow, 1 normal, 2 fast).
        GameLoop.FRAME_DELAY = next >= 5 && next <= 7 ? 103 - 20 * Config.vars[214] : 83;
        // The match states (5 to 7) play the match music, the others the front end's.
        Codec.getInstance().music.play(ResourceIndex.indexOf(next >= 5 && next <= 7 ? "/match.mid" : "/menu.mid"));
        // The front end opens on frontEndPage's page; the in-match menu on the pause page, or on the
        // stage's end in a training course.
        if (next == 3) {
            Config.showPage(frontEndPage);
        } else if (next == 7) {
            Config.showPage(Controller.gameMode == 5 && TutorialRunner.state >= 6 ? 41 : 40);
        }
    }

    // Writes settings and progress to the record store when they changed: vars (record 1, with the
    // sound and vibration settings in 206/207) and the competition's tables (records 6 and 9).
    public static void saveAll() {
        if (!dirty) {
            return;
        }
        dirty = false;
        // Copied into vars so that record 1 also carries the two settings.
        Config.vars[206] = Config.soundSetting;
        Config.vars[207] = Config.vibrationSetting;
        Config.saveRecord(Config.vars, 1);
        Config.saveRecord(Config.savedStamina, 6);
        Config.saveRecord(Config.roundGoals, 9);
    }

    public static void setMuted(boolean muted) {
        soundOn = !muted;
        // Off stops the music; on plays the active track again.
        SoundChannel music = Codec.getInstance().music;
        if (muted) {
            music.stop();
        } else {
            music.play(music.activeId);
        }
    }

    // The second toggle: the user's vibration preference (a new controller starts switched off).
    public static void setVibration(boolean on) {
        if (on) {
            VibrationController.getInstance().enable();
        } else {
            GameMidlet.globals.vibration = new VibrationController();
        }
    }

    public static void vibrate(int ms) {
        VibrationController.getInstance().vibrate(ms);
    }

    public void start() {
        // The team database and the saved settings and progress.
        Config.load();
        // A soundSetting of 0 means the sound is off.
        soundOn = Config.soundSetting != 0;
        // The music (after the settings are read back): one looping track on the sound channel.
        SoundChannel music = Codec.getInstance().music = new SoundChannel();
        music.setRepeat(-1);
        music.setVolume(80);
        music.play(ResourceIndex.indexOf("/menu.mid"));
        // A vibrationSetting of 0 means vibration is on.
        setVibration(Config.vibrationSetting == 0);
        // The title page (bank 2).
        frontEndPage = 1;
        // This must come after the music starts, because goToState plays the menu track again on
        // entering state 3.
        goToState(3);
    }

    public void update(long now) {
        frameIndex++;
        // Leaving the game, a frame after it was chosen.
        if (state == 8) {
            // Saved before quitting; state 0 stops later updates from quitting a second time.
            saveAll();
            state = 0;
            GameMidlet.instance.quitGame();
        }
        // The menus: the front end's pages (state 3) and the in-match page (state 7).
        if (state == 3 || state == 7) {
            int was = state;
            // Config.update can change state, for example to start a match, leave one, or quit.
            Config.update(pressedKeys);
            // A key that acted on a page does not reach the match too.
            if (state != was) {
                pressedKeys = 0;
            }
        }
        switch (state) {
        case 5: // match loading
            // A frame of the loading screen first, with no page left to show over the match. Then
            // the players, ball and rules for Controller.gameMode (the teams, squads and names are
            // Config's, set by startMatch), the kits, and the view's stages.
            if (Config.menuId != -1) {
                // The first loading frame only clears the page and returns, so the black loading
                // screen is painted before the long load below.
                Config.menuId = -1;
                break;
            }
            // Cleared so that a failure from an earlier load does not end this one.
            errorFlag = 0;
            Controller.newMatch();
            for (int k = 0; k < 5; k++) {
                // Each kit takes 6 entries and the first 5 are copied, so kit 2 is read from
                // indexes 12 to 16.
                MatchView.teamColors[0][k] = Config.teamKits[Config.vars[230]][6 * Config.vars[200] + k];
                MatchView.teamColors[1][k] = Config.teamKits[Config.vars[196]][6 * Config.vars[197] + k];
            }
            MatchView.kitVariant = 0;
            MatchView.bindLookupTables();
            // Stage 5 is never loaded here.
            for (int stage = 0; stage <= 6; stage++) {
                if (stage != 5) {
                    MatchView.loadStage(stage);
                }
            }
            // Every stage is attempted first; any failure sends the game back to the front end
            // instead of the match.
            if (errorFlag != 0) {
                goToState(3);
                break;
            }
            // One control and view step before state 6, so the first painted match frame is
            // already up to date.
            Controller.updateControl();
            MatchView.updateMatch();
            goToState(6);
            break;
        case 6: // match running (and the tutorial's script in gameMode 5)
            // 0x10 is the fire mask.
            Controller.firePressed = (pressedKeys & 0x10) != 0;
            if (Controller.gameMode == 5) {
                TutorialRunner.update();
                // A stage's end or the course's leaves the match running state.
                if (state != 6) {
                    break;
                }
            }
            // This is checked before the pause keys, so at the result fire or `*` (0x40) returns
            // to the front end instead of pausing.
            if (Controller.phase == 0x40000000 && (pressedKeys & 0x50) != 0) {
                // The result is shown: back to the front end.
                goToState(3);
                break;
            }
            // 0x60 is either soft key: 0x20 `#` or 0x40 `*`.
            if ((pressedKeys & 0x60) != 0) {
                // A soft key opens the pause page.
                goToState(7);
                break;
            }
            // During the tutorial the player steers only in tutorial state 2 or while its script
            // is inactive.
            if (Controller.gameMode != 5 || TutorialRunner.state == 2 || !TutorialRunner.active) {
                // Only the four held direction bits are passed on.
                Controller.onAction(Board.controlledPlayer, inputKeys & 0xF);
                Board.refresh();
                Controller.applyRules();
                Controller.updateControl();
            }
            MatchView.updateMatch();
            break;
        case 7: // in-match menu: the view keeps running for the panels
            MatchView.updateMatch();
            break;
        default: // boot and front end
            if (state == 3) {
                saveAll();
            }
            break;
        }
        // Cleared after every update, so a key pressed between two updates counts for exactly one
        // update.
        pressedKeys = 0;
    }

    public void paint(GraphicsWrapper graphics) {
        switch (state) {
        case 5: // loading
            graphics.setColor(0);
            // Clears the whole 360x480 screen.
            graphics.fillRect(0, 0, 360, 480);
            break;
        case 6:
        case 7: // the match view
            MatchView.paint(graphics);
            break;
        default: // boot and front end
            Config.paintMenu(graphics);
            break;
        }
    }

    public void keyPressed(int key, long now) {
        // A press sets both masks but a release clears only inputKeys, so a tap shorter than one
        // frame still reaches update.
        inputKeys |= key;
        pressedKeys |= key;
    }

    public void keyReleased(int key, long now) {
        inputKeys &= ~key;
    }

    public void pointerPressed(int x, int y, long now) {
        // Taps count only in state 3 and, in state 6, in the band y 380 to 419: x below 40 acts as
        // `*` (0x40), x of 320 or more as `#` (0x20), and anything between does nothing.
        if (state == 3) {
            pressedKeys |= Config.touch(x, y);
        } else if (state == 6 && y >= 380 && y < 420) {
            // The soft-key boxes of the match: `*` (select) and `#` (back).
            pressedKeys |= x < 40 ? 0x40 : x >= 320 ? 0x20 : 0;
        }
    }

    public void pointerReleased(int x, int y, long now) {
    }

    // An interruption saves everything; a match in play opens its pause page.
    public void pause() {
        // Forced so that saveAll always writes on an interruption.
        dirty = true;
        saveAll();
        if (state == 6) {
            goToState(7);
        }
    }

    public void resume() {
    }
}
