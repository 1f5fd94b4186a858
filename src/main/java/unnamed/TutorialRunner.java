package unnamed;

// Runs the scripted tutorial. Each stage reads its byte-code segment from
// "/tutorial". runScript() executes opcodes until a delay is set or an opcode
// that waits for the player (0x04, 0x07, 0x0F) is not yet satisfied; such an
// opcode rewinds and is retried on the next tick.
// Opcodes:
//   0x00 reset  0x01 placeCell  0x02 setMeta  0x03 setLayer
//   0x04 wait for input key  0x05 applyLayer  0x06 moveTo
//   0x07 wait for flag  0x08 spawnLoose  0x09 setActive
//   0x0A / 0x0C / 0x0E applyCell  0x0B setTarget  0x0D setTargetSlot
//   0x0F wait for zone check  0x14 delay  0x15 end of stage
public final class TutorialRunner {
    // tutorial script holder
    private static byte[] script;

    // ticks left before the next opcodes are run
    private static int waitTicks;

    // script cursor
    public static int scriptPos;

    // arg registers
    private static int argA;
    private static int argB;
    private static int argC;
    private static int argShift;

    // team register
    private static int team;

    // runner state, last opcode read and countdown
    public static int state;
    public static int opcode;
    public static int timer;

    // slot passed to Controller.onAction during playback (-1 = none)
    private static int targetSlot;

    // playback enabled (opcode 0x09)
    public static boolean active = true;

    // intro/action sub-state
    private static boolean introDone;
    private static boolean actionDone;

    // tutorial stage (0-based)
    public static int stage = 1;

    // Result code of the completed action (8, 9 or 10).
    // Reset per stage in state 0.
    public static int resultCode = 0;

    // Stage 1's hint, as MatchView shows it, is text 459 + messageArg.
    public static int messageArg;

    // No-progress counter; at 100 the hint counter is set to 446,
    // at 150 the counter is reset and the hint set back to 397.
    private static int failCount = 0;

    public static void update() {
        // 1 once the ball is played (result code 8), else 0.
        messageArg = resultCode == 8 ? 1 : 0;
        switch (state) {
            case 0: {
                // Setup. Drop the script, reset state.
                MatchView.transitionState = 5;
                script = null;
                System.gc();

                // reset tutorial-specific state.
                introDone = false;
                actionDone = false;
                resultCode = 0;
                failCount = 0;

                // stageIdx is the count of earlier segments to sum; stage 0 sums none and starts
                // at byte 52.
                int stageIdx = stage;
                MatchView.transitionState = 5;
                Controller.hintState = 0;

                // (Re-)load the bytecode file if the reset cleared it.
                if (script == null) {
                    script = ResourceIndex.loadBytes("/tutorial");
                }

                // Sum the segment lengths of the earlier stages to find the
                // start offset for this stage, plus a fixed 52-byte offset.
                scriptPos = 0;
                while (--stageIdx >= 0) {
                    // Each header entry is a 4-byte little-endian length at offset stage*4, e.g.
                    // bytes 10 01 00 00 give 272. Thirteen entries fill the 52-byte header, so a
                    // stage past that would read segment data as lengths.
                    int segLen = (script[stageIdx << 2] & 0xFF)
                               | ((script[(stageIdx << 2) + 1] & 0xFF) << 8)
                               | ((script[(stageIdx << 2) + 2] & 0xFF) << 16)
                               | ((script[(stageIdx << 2) + 3] & 0xFF) << 24);
                    scriptPos += segLen;
                }
                // Skips the length header so scriptPos points at this stage's first opcode.
                scriptPos += 52;

                // Transition into the running state. Reset the zone tracker,
                // start the title timer, patch the stage number (+1) into
                // the label table.
                state = 1;
                ZoneTracker.mode = 0;
                timer = 30;

                // The label shows the one-based stage number as ASCII digits: stage 11 becomes
                // "12", stage 3 becomes "4".
                if (stage + 1 < 10) {
                    Config.label.setLength(1);
                    Config.label.setCharAt(0, (char)(stage + 1 + 48));
                } else {
                    Config.label.setLength(2);
                    Config.label.setCharAt(0, (char)((stage + 1) / 10 + 48));
                    Config.label.setCharAt(1, (char)((stage + 1) % 10 + 48));
                }
                Config.cells[0][0] = Config.label.concat();
                return;
            }
            case 1: // short "stage title" delay.
                if (--timer < 0) {
                    state = 3;
                    timer = 0;
                    return;
                }
                break;
            case 2: // watching for player input.
                if (actionDone) {
                    // Action landed -> back to playback (state 3),
                    // exit in timer=0.
                    state = 3;
                    timer = 0;
                    return;
                }
                // Only the opcodes that wait for the player keep
                // polling the script here.
                if (opcode != 4 && opcode != 7 && opcode != 15) {
                    break;
                }
                runScript();
                return;
            case 3: // playback: step the script, draw, advance.
                Controller.viewMode = 2;
                runScript();
                if (active) {
                    // If the script has set a target slot and we're on the
                    // first stage (stage==0), pass that cell and the current
                    // direction keys to the controller.
                    if (targetSlot >= 0 && stage == 0) {
                        Controller.onAction(
                            Board.cells[team][targetSlot],
                            GameState.inputKeys & 0xF);
                    }
                    Board.refresh();
                    Controller.applyRules();
                    Controller.updateControl();
                    return;
                }
                break;
            case 4: // mid-tutorial pause.
                if (--timer < 0) {
                    // Stages below 12 leave through state 7; later stages hand over with frontEndPage
                    // 11 and game state 3.
                    if (stage < 12) { state = 7; GameState.goToState(7); return; }
                    GameState.frontEndPage = 11;
                    GameState.goToState(3);
                }
                break;
        }
    }

    // Execute script opcodes until a watch/delay stops us (waitTicks > 0).
    private static void runScript() {
        // waitTicks counts down one per call; opcodes only run once it reaches zero, and the loop
        // keeps going until a 0x14 delay makes it positive again.
        if (--waitTicks <= 0) {
            // Index 17 of the first label row is set on every script step.
            Config.cells[0][17] = new CompactString("#");
            do {
            	// Opcodes are signed bytes, so only values 0x00..0x7F can match a case; unknown
            	// opcodes are skipped with no argument bytes consumed.
            	switch (opcode = script[scriptPos++]) {
                case 0x00: // clear the board
                    for (int layer = 0; layer < 2; layer++) {
                        for (int row = 0; row < 11; row++) {
                            for (int col = 0; col < 55; col++) {
                                // Columns 6, 11, 12 and 13 survive the clear; column 13 is
                                // rewritten with the row index just below.
                                if (col != 12 && col != 11 && col != 6 && col != 13) {
                                    Board.cells[layer][row][col] = 0;
                                }
                            }
                            Board.cells[layer][row][13] = row; // column 13 = row index
                        }
                    }
                    for (int idx = 0; idx < 18; idx++) {
                        // ball entries 11 and 12 keep their values through a reset.
                        if (idx != 12 && idx != 11) {
                            Board.ball[idx] = 0;
                        }
                    }
                    resetFlags();
                    Board.selected = null;
                    Controller.targetCell = null;
                    Controller.nextCell = null;
                    ZoneTracker.mode = 3;
                    targetSlot = -1;
                    Controller.scrollOffset = 0;
                    break;

                case 0x01: { // cells[team][player][field] = value << shift
                    argA = script[scriptPos++];
                    argB = script[scriptPos++];
                    argC = script[scriptPos++];
                    argShift = script[scriptPos++];
                    // Arguments are signed bytes, so a row, column or shift above 127 comes out
                    // negative.
                    Board.cells[team][argA][argB] = argC << argShift;
                    break;
                }

                case 0x02: // ball[idx] = value << shift
                    argA = script[scriptPos++];
                    argB = script[scriptPos++];
                    argC = script[scriptPos++];
                    Board.ball[argA] = argB << argC;
                    break;

                case 0x03: // layer for scripted ops
                    team = script[scriptPos++];
                    break;

                // The first time this opcode runs it switches to state 2 and fires hint 397
                // (0x18d) once per stage.
                case 0x04: // waitInputEq: WAIT for keys matching arg
                    if (!introDone) {
                        introDone = true;
                        state = 2;
                        timer = 50;
                        Config.counters[2] = 0x18d;
                        Config.counters[3] = stage;
                        Config.showPanel(5);
                    }
                    argA = script[scriptPos++];
                    if (GameState.inputKeys == argA
                            || (argA == 0x78 && (GameState.inputKeys & 0xF) != 0)
                            || (argA == 0x77 && (GameState.inputKeys & 0x80) != 0)) {
                        actionDone = true;
                        state = 3;
                        timer = 0;
                    } else {
                        // Rewinds over the opcode and its argument byte so the same wait runs
                        // again next tick.
                        scriptPos -= 2; // rewind this opcode, try again next tick
                        return;
                    }
                    break;

                case 0x05: // applyLayer to team, player arg
                    argA = script[scriptPos++];
                    if (team == 0 && Board.selected == null) {
                        Board.playerFlags[team][0] = 2;
                        Board.selected = Board.cells[team][argA];
                    }
                    Board.applyLayer(Board.cells[team][argA], Board.playerFlags[team], team);
                    break;

                case 0x06: { // moveSelectedTo(cell=arg, action=next byte)
                    argA = script[scriptPos++];
                    argB = script[scriptPos++];
                    // Action 9 clears the selection without consuming the slot in ball[14].
                    if (argB == 9) {
                        Controller.clearSelection();
                        break;
                    }
                    // ball[14] packs layer in bit 0 and row in the remaining bits; for
                    // example 7 selects layer 1, row 3.
                    int pos = Board.ball[14];
                    // Column 25 stores the argument shifted left one bit with the current layer in
                    // bit 0, the same packing as ball[14].
                    Board.cells[pos & 1][pos >> 1][25] = argA << 1 | team;
                    Board.cells[pos & 1][pos >> 1][0] = Board.ball[0];
                    Board.cells[pos & 1][pos >> 1][1] = Board.ball[1];
                    if (argB == 0) {
                        Controller.kickToTarget(1);
                    } else if (argB == 1) {
                        Controller.kickToTarget(2);
                    } else if (argB == 14) {
                        Controller.kickToTarget(3);
                        Board.placeCell(Board.selected, Board.RECEIVE);
                    }
                    break;
                }

                case 0x07: // waitFor(flag): WAIT until the arg's flag is set
                    argA = script[scriptPos++];
                    // Step the no-progress counter; at 100 stalls switch the
                    // hint to 446, at 150 reset the counter and switch back
                    // to 397.
                    failCount++;
                    if (failCount == 100) {
                        Config.progressFlag = 0;
                        Config.counters[2] = 0x1be;
                        Config.counters[3] = stage;
                        Config.showPanel(5);
                    } else if (failCount >= 150) {
                        Config.progressFlag = 0;
                        failCount = 0;
                        Config.counters[2] = 0x18d;
                        Config.counters[3] = stage;
                        Config.showPanel(5);
                    }
                    if (argA == 5 && (GameState.inputKeys & 0xF) != 0) {
                        resetFlags();
                        actionDone = true;
                    }
                    if (argA == 14 && Controller.fieldClear) {
                        resetFlags();
                        Controller.gameOver = true;
                        actionDone = true;
                    }
                    if (argA == 6 && Controller.scoreFlag) {
                        resetFlags();
                        // scoreFlag is set true again after resetFlags cleared it, so it stays
                        // raised once this wait completes; lineCleared below works the same way.
                        Controller.scoreFlag = true;
                        actionDone = true;
                    }
                    if (argA == 0) {
                        if (Controller.lineCleared) {
                            resetFlags();
                            actionDone = true;
                            Controller.lineCleared = true;
                        }
                    } else if (argA == 9 && Controller.lineCleared) {
                        resetFlags();
                        actionDone = true;
                    }
                    // Argument 3 also requests a redo; both arguments report result code 8.
                    if ((argA == 2 || argA == 3) && Controller.ballLoose) {
                        resetFlags();
                        resultCode = 8;
                        if (argA == 3) {
                            Controller.redoRequested = true;
                        }
                        actionDone = true;
                    }
                    if (argA == 13 && Controller.ballLoose && Controller.phase == 1) {
                        resultCode = 10;
                        resetFlags();
                        actionDone = true;
                    }
                    if (argA == 4 && Controller.ballWon) {
                        resetFlags();
                        actionDone = true;
                    }
                    // actionDone stays true from earlier waits until the next stage, so after one
                    // wait succeeds later waits in the same stage pass at once.
                    if (!actionDone) {
                        scriptPos -= 2;
                        if (!introDone) {
                            introDone = true;
                            state = 2;
                            timer = 50;
                            Config.counters[2] = 0x18d;
                            Config.counters[3] = stage;
                            Config.showPanel(5);
                        }
                        return;
                    }
                    break;

                case 0x08: { // spawnLoose(row=arg, kind=next byte)
                    argA = script[scriptPos++];
                    argB = script[scriptPos++];
                    int pos = Board.ball[14];
                    Board.cells[pos & 1][pos >> 1][25] = argA << 1 | team;
                    if (argB != 3) {
                        Board.cells[pos & 1][pos >> 1][0] = Board.ball[0];
                        Board.cells[pos & 1][pos >> 1][1] = Board.ball[1];
                    }
                    Controller.ballLoose = true;
                    break;
                }

                case 0x09: // setActive(flag)
                    if ((argA = script[scriptPos++]) == 1) {
                        active = true;
                    } else {
                        active = false;
                        state = 2;
                        timer = 50;
                        Config.counters[2] = 0x18d;
                        Config.counters[3] = stage;
                        Config.showPanel(5);
                    }
                    break;

                case 0x0A: // applyCell(player arg, state CHASE)
                    argA = script[scriptPos++];
                    Board.applyCell(Board.cells[team][argA], team, 0, 0, Board.CHASE);
                    break;

                case 0x0B: { // set target/cursor cell
                    argA = script[scriptPos++];
                    argB = script[scriptPos++];
                    if (argB == 0) {
                        Controller.targetCell = Board.cells[team][argA];
                    } else if (argB == 1) {
                        Controller.nextCell = Board.cells[team][argA];
                    }
                    break;
                }

                case 0x0C: // applyCell(player arg, state 85)
                    argA = script[scriptPos++];
                    Board.applyCell(Board.cells[team][argA], team, 0, 0, 85);
                    break;

                case 0x0D: // setTargetSlot(slot=arg)
                    targetSlot = argA = script[scriptPos++];
                    break;

                case 0x0E: // applyCell(player arg1, state arg2)
                    // Masked so columns and effects up to 255 stay positive, unlike the other
                    // opcodes.
                    argA = script[scriptPos++] & 0xFF;
                    argB = script[scriptPos++] & 0xFF;
                    if (team == 0 && Board.selected == null) {
                        Board.playerFlags[team][0] = 2;
                        Board.selected = Board.cells[team][argA];
                    }
                    Board.applyCell(Board.cells[team][argA], team, 0, 0, argB);
                    break;

                case 0x0F: // WAIT for the zone check to pass
                    failCount++;
                    if (failCount == 100) {
                        Config.progressFlag = 0;
                        Config.counters[2] = 0x1be;
                        Config.counters[3] = stage;
                        Config.showPanel(5);
                    } else if (failCount >= 150) {
                        Config.progressFlag = 0;
                        failCount = 0;
                        Config.counters[2] = 0x18d;
                        Config.counters[3] = stage;
                        Config.showPanel(5);
                    }
                    // A zone run is only started while the tracker is not already armed (mode 1).
                    if ((argA = script[scriptPos++]) == 7 && Controller.kickReady && ZoneTracker.mode != 1) {
                        ZoneTracker.start(1, 5000, 0, 100);
                    }
                    if (argA == 8 && Controller.dashReady && ZoneTracker.mode != 1) {
                        ZoneTracker.start(2, 5000, 1, 50);
                    }
                    if ((argA == 1 || argA == 10) && Controller.kickReady && ZoneTracker.mode != 1) {
                        ZoneTracker.start(1, 5000, 3, 50);
                    }
                    if (ZoneTracker.mode == 1) {
                        Controller.tickMeter();
                    } else if (ZoneTracker.mode == 0) {
                        // A status of 2 means the position landed in a band; the result code
                        // becomes 9.
                        if (ZoneTracker.getStatus() == 2) {
                            resultCode = 9;
                            resetFlags();
                            actionDone = true;
                            if (argA == 10) {
                                Controller.penaltyAwarded = true;
                            }
                        } else {
                            ZoneTracker.getStatus();
                        }
                    }
                    if (!actionDone) {
                        scriptPos -= 2;
                        if (!introDone) {
                            introDone = true;
                            state = 2;
                            timer = 50;
                            Config.counters[2] = 0x18d;
                            Config.counters[3] = stage;
                            Config.showPanel(5);
                        }
                        return;
                    }
                    break;

                case 0x14: { // delay(count=arg << arg2)
                    argA = script[scriptPos++];
                    argB = script[scriptPos++];
                    // Delay in ticks, e.g. arguments 3 and 4 give 3 << 4 = 48 ticks.
                    waitTicks = argA << argB;
                    break;
                }

                case 0x15: // nextStep: close segment
                    // Only stage 14 finished with result code 10 takes the pause in state 4; every
                    // other stage ends through state 6.
                    if (stage == 14 && resultCode == 10) {
                        state = 4;
                        timer = 50;
                        return;
                    }
                    state = 6;
                    GameState.goToState(7);
                    return;

				default:
					break;
                }
            } while (waitTicks <= 0);
        }
    }

    private static void resetFlags() {
        Controller.resetNeeded = false;
        Controller.scoreFlag = false;
        Controller.lineCleared = false;
        Controller.bonusOn = false;
        Controller.ballWon = false;
        Controller.gameOver = false;
        Controller.paused = false;
        Controller.holding = false;
        Controller.ballLoose = false;
        Controller.dashReady = false;
        Controller.penaltyAwarded = false;
        Controller.kickReady = false;
        Controller.cancelled = false;
        Controller.gameOver = false;
        Controller.wasHit = false;
        Controller.fieldClear = false;
    }

    // True while the script is on opcode 7, 15 or 21, or when the given
    // cell data has [51] == 16 and [3], [4] both zero.
    public static boolean canFinish(int[] pair) {
        if (opcode == 7 || opcode == 15 || opcode == 21) {
            return true;
        }
        return pair[51] == 16 && pair[3] == 0 && pair[4] == 0;
    }
}
