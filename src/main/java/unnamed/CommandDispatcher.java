/*
 * Turns a screen number, a command number and a key bitmask into changes on shared static state in
 * Config, Controller, GameState, TutorialRunner and Board. The screen picks an outer branch and
 * the command picks an inner one, and many branches act only when one group of mask bits (0x50,
 * 0x3, 0x20 or 0x40) is set. Branches work together through Config.vars. Choosing a league and
 * team once stores it in vars[242] and vars[241] and latches vars[205], and later start commands
 * read those slots back to restore the choice. Menu values arrive through Config.argValues, and
 * the mask is returned unchanged.
 */
package unnamed;

// Handles menu commands for the given screen and key mask
final class CommandDispatcher
{
    /**
     * Holds only static code, and the private constructor keeps instances from being made.
     */
    private CommandDispatcher()
    {
    }

    /**
     * Only screens 1, 2 and 3 have branches, so any other screen, or a command without a case,
     * leaves all state alone. pressedMask is never reassigned, so the return value always equals
     * keys.
     */
    static int dispatchCommand(final int screen, final int keys, final int command)
    {
        int pressedMask = keys;
        final int cmd = command, scr = screen;
        switch (scr)
        {
            case 1:
            {
                switch (cmd)
                {
                    case 2:
                        // When bits 0x50 are set, this sets vars[194] to 1 and the game modes,
                        // then loads the selected team's values from the ROM data.
                        if ((pressedMask & 0x50) != 0)
                        {
                            Config.vars[194] = 1;

                            Controller.gameMode = 1;
                            Config.mode = 2;

                            // The inner lookup finds the entry for vars[230]; the outer one picks
                            // team vars[200] inside it, two slots per team.
                            final int team = Config.readPointer(Config.readPointer(
                                    (Config.vars[230] << 1) + 1) + 1 + (Config.vars[200] << 1));
                            // The high nibble of byte 27 is mapped through ratingLevels and capped
                            // at 9. For example, a byte of 0x53 gives nibble 5, ratingLevels[5] is
                            // 7, and min(7, 9) is 7.
                            final int rating = Config.romData()[team + 27];
                            Config.vars[202] = (rating >> 4) & 0xF;
                            final int[] ratingLevels = {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3};
                            Config.vars[202] = ratingLevels[Config.vars[202]];
                            Config.vars[202] = GeometryUtil.min(Config.vars[202], 9);
                            Config.vars[203] = 3;
                            // Byte 28 splits into its low nibble for vars[5] and its high nibble
                            // for vars[6], and the low nibble of byte 27 goes to vars[7]. For
                            // example, 0x2A gives vars[5] = 10 and vars[6] = 2.
                            Config.vars[5] = Config.romData()[team + 28] & 0xF;
                            Config.vars[6] = (Config.romData()[team + 28] >> 4) & 0xF;
                            Config.vars[7] = Config.romData()[team + 27] & 0xF;
                            // All 256 staminaTable entries restart at 5000.
                            for (int i = 0; i < 256; i++)
                                Config.staminaTable[i] = 5000;
                        }
                        break;

                    case 27:
                        if ((pressedMask & 0x50) != 0)
                        {
                            Config.vars[194] = 0;

                            Controller.gameMode = 3;
                            Config.startMatch();
                        }
                        break;

                    case 28:
                        // Bits 0x3 and bits 0x50 are tested separately, so one mask can both move
                        // the selection and act on it.
                        if ((pressedMask & 0x3) != 0)
                        {
                            Config.handleInput(pressedMask, 1);
                        }

                        if ((pressedMask & 0x50) != 0)
                        {
                            // The first choice is kept in vars[242] and vars[241] and vars[205] is
                            // latched to 1, unless argValues[0] is 5. Later passes leave those
                            // slots alone.
                            if (Config.vars[205] == 0 && Config.argValues[0] != 5)
                            {
                                Config.vars[242] = Config.argValues[0];
                                Config.vars[241] = Config.argValues[1];
                                Config.vars[205] = 1;
                            }

                            // Both menu values are always copied to vars[191] and vars[192], which
                            // pick the ROM entry and the team inside it below.
                            Config.vars[191] = Config.argValues[0];
                            Config.vars[192] = Config.argValues[1];

                            Config.vars[194] = 2;

                            // Pointer slots are two apart, so index n reads the pointer at 2n + 1.
                            // The byte at the entry itself becomes vars[193].
                            int entry = Config.readPointer((Config.vars[191] << 1) + 1);

                            Config.vars[193] = Config.romData()[entry];

                            // Odd values are passed as is, even ones one lower, so the number of
                            // rounds is always odd.
                            if ((Config.vars[193] & 1) != 0)
                            {
                                Config.newCompetition(Config.vars[193]);
                            } else
                            {
                                Config.newCompetition(Config.vars[193] - 1);
                            }

                            Config.vars[185] = 0;

                            // Clears vars 30..139 and 162..183 before the new team's fields are
                            // filled.
                            for (int i = 0; i < 110; i++)
                                Config.vars[i + 30] = 0;
                            for (int i = 0; i < 22; i++)
                                Config.vars[i + 162] = 0;

                            // This uses the same two-step lookup and nibble mapping as case 2, but
                            // the results go to vars[186..190] instead of vars[5..7]. Case 64
                            // later copies them back from there.
                            entry = Config.readPointer(entry + 1 + (Config.vars[192] << 1));
                            final int rating = Config.romData()[entry + 27];
                            Config.vars[189] = (rating >> 4) & 0xF;
                            final int[] ratingLevels = {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3};
                            Config.vars[189] = ratingLevels[Config.vars[189]];
                            Config.vars[190] = 3;
                            Config.vars[186] = Config.romData()[entry + 28] & 0xF;
                            Config.vars[187] = (Config.romData()[entry + 28] >> 4) & 0xF;
                            Config.vars[188] = Config.romData()[entry + 27] & 0xF;
                            // vars[10] through vars[27] are each set to their own offset, 0
                            // through 17.
                            for (int i = 0; i < 18; i++)
                                Config.vars[i + 10] = i;

                            Config.showPage(21);
                        }
                        break;

                    case 29:
                        // Only the first matching bit group acts. Bits 0x3 move the selection,
                        // otherwise 0x20 sets gameMode 0, otherwise 0x50 reads the rating.
                        if ((pressedMask & 0x3) != 0)
                            Config.handleInput(pressedMask, 2);
                        else if ((pressedMask & 0x20) != 0)
                            Controller.gameMode = 0;
                        else if ((pressedMask & 0x50) != 0)
                        {
                            // This uses the same lookup, nibble mapping and cap as case 2, but it
                            // is indexed by argValues[0] and argValues[1] instead of vars[230] and
                            // vars[200]. Only vars[202] is updated.
                            final int team = Config.readPointer(Config.readPointer(
                                    (Config.argValues[0] << 1) + 1) + 1 + (Config.argValues[1] << 1));
                            final int rating = Config.romData()[team + 27];
                            Config.vars[202] = (rating >> 4) & 0xF;
                            final int[] ratingLevels = {0, 8, 0, 8, 1, 7, 7, 0, 5, 2, 9, 4, 3};
                            Config.vars[202] = ratingLevels[Config.vars[202]];
                            Config.vars[202] = Math.min(Config.vars[202], 9);
                        }
                        break;

                    case 31:
                    case 32:
                        // A preview restarts only when bits 0x3 are set, but advancePreview runs
                        // on every call for these two commands.
                        if ((pressedMask & 0x3) != 0)
                            SettingsPreview.start(Config.argValues[1], Config.argValues[2],
                                    Config.getAnimParam());
                        Config.advancePreview();
                        break;

                    case 33:
                        if ((pressedMask & 0x3) != 0)
                        {
                            Config.soundSetting = Config.argValues[0];
                            // argValues[0] of 0 mutes, and only the muted case stops the match
                            // music.
                            final boolean muted = Config.argValues[0] == 0;
                            GameState.setMuted(muted);
                            if (muted) Controller.setMatchMusic(0);
                        }
                        break;


                    case 35:
                        // A vibrationSetting of 0 passes true to setVibration and then calls
                        // vibrate(200). Any other value passes false and makes no vibrate call.
                        if ((pressedMask & 0x3) != 0)
                        {
                            Config.vibrationSetting = Config.argValues[1];
                            GameState.setVibration(Config.vibrationSetting == 0);
                            if (Config.vibrationSetting == 0)
                            {
                                GameState.vibrate(200);
                            }
                        }
                        break;

                    case 61:
                        if ((pressedMask & 0x50) != 0)
                            Config.resetProgress();
                        break;


                    case 64:
                        if ((pressedMask & 0x50) != 0)
                        {
                            // Reloads savedStamina and roundGoals through loadRecord, then copies
                            // the values that case 28 stored in vars[186..188] back into
                            // vars[5..7].
                            Config.loadRecord(Config.savedStamina, 256, 6, false);
                            Config.loadRecord(Config.roundGoals, 256, 9, false);
                            Config.vars[5] = Config.vars[186];
                            Config.vars[6] = Config.vars[187];
                            Config.vars[7] = Config.vars[188];
                            Config.showPage(21);
                        }
                        break;

                    case 67:
                        if ((pressedMask & 0x50) != 0)
                        {
                            // Clears vars[184] and puts Config into idle before refreshing the
                            // view.
                            Config.vars[184] = 0;

                            Config.setIdle(true);
                            Config.refreshView();
                        }
                        break;

                    case 70:
                        if ((pressedMask & 0x50) != 0)
                        {
                            Config.runEvent(Config.bank, 0);
                        }
                        break;


                    case 73:
                    case 74:
                    case 75:
                    case 76:
                    case 77:
                        if ((pressedMask & 0x50) != 0)
                        {
                            // Restores the team chosen in case 28 when vars[205] is set,
                            // otherwise starts from team 0 of league 0.
                            if (Config.vars[205] == 1)
                            {
                                Config.vars[200] = Config.vars[241];
                                Config.vars[230] = Config.vars[242];
                            } else
                            {
                                Config.vars[200] = 0;
                                Config.vars[230] = 0;
                            }

                            // Every course start clears vars[232], sets vars[201] to 1 and
                            // vars[194] to 0, and sets bit 0x2 on playerFlags[0][0] before the
                            // course is chosen.
                            Config.vars[232] = 0;
                            Config.vars[201] = 1;

                            Controller.gameMode = 5;

                            Config.vars[194] = 0;

                            Board.playerFlags[0][0] |= 0x2;

                            // Commands 73 to 77 map to courses 1 to 5 and to starting tutorial
                            // stages 0, 2, 4, 8 and 10. These stages are the same boundaries that
                            // screen 3 command 10 checks when it advances.
                            switch (cmd)
                            {
                                case 73:
                                    Config.setCourse(1);
                                    TutorialRunner.stage = 0;
                                    break;

                                case 74:
                                    Config.setCourse(2);
                                    TutorialRunner.stage = 2;
                                    break;

                                case 75:
                                    Config.setCourse(3);
                                    TutorialRunner.stage = 4;
                                    break;

                                case 76:
                                    Config.setCourse(4);
                                    TutorialRunner.stage = 8;
                                    break;

                                case 77:
                                    Config.setCourse(5);
                                    TutorialRunner.stage = 10;
                                    break;
                            }

                            // setIdle(false) runs before startMatch, the opposite setting from
                            // case 67.
                            Config.setIdle(false);
                            Config.startMatch();
                        }
                        break;

                    case 78:
                        if ((pressedMask & 0x50) != 0)
                        {
                            // Unlike case 28, this always overwrites vars[242] and vars[241] with
                            // the menu values before refreshKit runs.
                            Config.vars[242] = Config.argValues[0];
                            Config.vars[241] = Config.argValues[1];

                            Config.refreshKit();

                            // On the first pass (vars[205] == 0) this latches vars[205] to 1 and
                            // shows page 2. Later passes show page 12.
                            if (Config.vars[205] != 0)
                            {
                                Config.showPage(12);
                            } else
                            {
                                Config.vars[205] = 1;
                                Config.showPage(2);
                            }

                            Config.refreshView();
                        }

                        // Back leaves only after a league has been picked once.
                        if ((pressedMask & 0x20) != 0 && Config.vars[205] != 0)
                            Config.showPage(12);
                        // falls through
                    case 38:
                        // Command 78 reaches this block by falling through. With bits 0x3 set, it
                        // moves the selection and then reloads six kit values, while command 38
                        // only moves the selection.
                        if ((pressedMask & 0x3) != 0)
                        {
                            Config.handleInput(pressedMask, 1);
                            if (cmd == 78)
                            {
                                final int league = Config.argValues[0];
                                // j is 6 * team - 2, so the reads at j+2 through j+7 cover the six
                                // entries starting at 6 * team. For example, argValues[1] = 2
                                // gives j = 10, and indices 12 to 17 fill argValues[2..7].
                                final int j = 6 * Config.argValues[1] - 2;
                                Config.argValues[2] = Config.teamKits[league][j + 2];
                                Config.argValues[3] = Config.teamKits[league][j + 3];
                                Config.argValues[4] = Config.teamKits[league][j + 4];
                                Config.argValues[5] = Config.teamKits[league][j + 5];
                                Config.argValues[6] = Config.teamKits[league][j + 6];
                                Config.argValues[7] = Config.teamKits[league][j + 7];
                            }
                        }
                        break;

                    case 79:
                        if ((pressedMask & 0x50) != 0)
                            Config.finishRound();
                        break;

                    case 81:
                        Config.setMessage(0x3a);
                        Config.setSprite(0xcf);
                        Config.setIcon(211);
                        // The timer is 211 minus the current round. For example, round 10 gives
                        // 210 - 10 + 1 = 201.
                        Config.setTimer(210 - Config.getRound() + 1);

                        break;

                    case 82:
                        Config.setMessage(0x3b);
                        Config.setSprite(0xd7);
                        Config.cells[0][17] = new CompactString("#");
                        Config.setIcon(230);
                        Config.setTimer(15);

                        break;

                    case 83:
                        Config.setMessage(0x39);
                        Config.setIcon(139);

                        break;

                    case 84:
                        Config.setMessage(12);
                        Config.setIcon(140);

                        break;

                    case 85:
                        // Does the same team restore and resets as courses 73 to 77, but uses
                        // gameMode 2 and mode 2 and sets no course, tutorial stage or player flag.
                        if (Config.vars[205] == 1)
                        {
                            Config.vars[200] = Config.vars[241];
                            Config.vars[230] = Config.vars[242];
                        } else
                        {
                            Config.vars[200] = 0;
                            Config.vars[230] = 0;
                        }

                        Config.vars[232] = 0;
                        Config.vars[201] = 1;

                        Controller.gameMode = 2;
                        Config.mode = 2;

                        Config.vars[194] = 0;

                        Config.setIdle(false);
                        Config.startMatch();
                        break;

                    case 86:
                        if ((pressedMask & 0x3) != 0)
                        {
                            // scrollTimer resets only while linesBelow() returns nonzero.
                            if (Config.linesBelow() != 0)
                                Config.scrollTimer = 0;
                        }
                        break;

                    case 87:
                        if ((pressedMask & 0x50) != 0)
                        {
                            // A value of -1 means no action. Otherwise a nonzero top byte runs the
                            // event at the low 24 bits, so 0x01000020 runs event 0x20, while a
                            // zero top byte shows page vars[253] rather than the value itself.
                            if (Config.argValues[2] != -1)
                            {
                                if (Config.argValues[2] >> 24 != 0)
                                    Config.runEvent(Config.bank, Config.argValues[2] & 0xFFFFFF);
                                else
                                    Config.showPage(Config.vars[253]);
                            }
                        }

                        if ((pressedMask & 0x20) != 0)
                        {
                            // Bits 0x20 use the same encoding, except that a zero top byte shows
                            // page argValues[3] itself.
                            if (Config.argValues[3] != -1)
                            {
                                if (Config.argValues[3] >> 24 != 0)
                                    Config.runEvent(Config.bank, Config.argValues[3] & 0xFFFFFF);
                                else
                                    Config.showPage(Config.argValues[3]);
                            }
                        }
                        break;

                    case 88:
                    case 89:
                    case 90:
                    {
                        // Commands 88, 89 and 90 edit argValues[0], [1] and [2].
                        final int index = cmd - 88;
                        if ((pressedMask & 0x3) != 0)
                        {
                            // Bit 0x1 steps back, and otherwise a set 0x2 bit steps forward. The
                            // option count is the low six bits of optionCounts()[index].
                            final int step = (pressedMask & 0x1) != 0 ? -1 : 1;

                            Config.argValues[index] += step;
                            // The value wraps at both ends. With a count of 4, stepping forward
                            // from 3 gives 4 - 4 = 0, and stepping back from 0 gives -1, which is
                            // reset to 3.
                            if (Config.argValues[index] >= (Config.optionCounts()[index] & 0x3F))
                                Config.argValues[index] -= Config.optionCounts()[index] & 0x3F;
                            if (Config.argValues[index] < 0)
                                Config.argValues[index] = (Config.optionCounts()[index] & 0x3F) - 1;

                            // skip an entry flagged as unavailable
                            if ((Config.squadTexts[0][(Config.argValues[index] + 1) * 3 + 2][0] & 2) != 0)
                            {
                                // Only one extra step is taken, so when two flagged entries are
                                // adjacent the value lands on the second one.
                                Config.argValues[index] += step;
                                if (Config.argValues[index] >= (Config.optionCounts()[index] & 0x3F))
                                    Config.argValues[index] -= Config.optionCounts()[index] & 0x3F;
                                if (Config.argValues[index] < 0)
                                    Config.argValues[index] = (Config.optionCounts()[index] & 0x3F) - 1;
                            }
                        }
                        break;
                    }

                    case 138:
                    case 139:
                        if ((pressedMask & 0x50) != 0)
                        {
                            // Command 138 checks vars[208] and command 139 checks vars[209]. State
                            // 8 is entered only when that slot holds 145.
                            final int slot = cmd == 138 ? 208 : 209;
                            if (Config.vars[slot] == 145)
                                GameState.goToState(8);
                        }
                        break;
                }

                // This runs after the inner switch for screen 1. Commands 5 to 22 pass move
                // indexes 0 to 17 to applyMove when bits 0x50 are set.
                if (cmd >= 5 && cmd <= 22)
                {
                    if ((pressedMask & 0x50) != 0)
                        Config.applyMove(cmd - 5, 0);
                }
            }
            break;

            case 2:
                switch (cmd)
                {
                    case 7:
                        // Screen 2 reacts only to bit 0x40. It resets everything, then runs event
                        // vars[0] in bank 2, the screen number.
                        if ((pressedMask & 0x40) != 0)
                        {
                            Config.resetAll();
                            Config.runEvent(scr, Config.vars[0]);
                        }
                        break;
                }
                break;

            case 3:
                switch (cmd)
                {
                    case 1:
                        if ((pressedMask & 0x40) != 0)
                        {
                            // Unlike screen 1 command 33, this sets match music to 1 every time
                            // bit 0x40 is set, muted or not.
                            Config.soundSetting = Config.argValues[0];
                            GameState.setMuted(Config.argValues[0] == 0);
                            Controller.setMatchMusic(1);
                        }
                        break;

                    case 4:
                        if ((pressedMask & 0x40) != 0)
                        {
                            // Works the same as screen 1 command 35, but the value comes from
                            // argValues[2].
                            Config.vibrationSetting = Config.argValues[2];
                            GameState.setVibration(Config.vibrationSetting == 0);
                            if (Config.vibrationSetting == 0)
                            {
                                GameState.vibrate(200);
                            }
                        }
                        break;

                    case 10:
                        if ((pressedMask & 0x40) != 0)
                        {
                            if (TutorialRunner.state == 6)
                            {
                                // The stage advances by one. Crossing any of the boundaries 2, 4,
                                // 8 or 10, or passing 12, sets state 4 with a timer of 30, and
                                // otherwise state 0. For example, stage 1 to 2 crosses a boundary,
                                // but 4 to 5 does not.
                                final int e = TutorialRunner.stage;
                                TutorialRunner.scriptPos = 0;
                                TutorialRunner.stage++;
                                if ((e < 2 && TutorialRunner.stage > 1) || (e < 4 && TutorialRunner.stage > 3) ||
                                        (e < 8 && TutorialRunner.stage > 7) || (e < 10 && TutorialRunner.stage > 9) ||
                                        (TutorialRunner.stage > 12))
                                {
                                    TutorialRunner.state = 4;
                                    TutorialRunner.timer = 30;
                                } else
                                {
                                    TutorialRunner.state = 0;
                                    TutorialRunner.timer = 0;
                                }
                            } else
                            {
                                // When state is not 6, only state and timer are reset, and the
                                // stage stays as it is.
                                TutorialRunner.state = 0;
                                TutorialRunner.timer = 0;
                            }

                            // Both paths clear countdown and frameIndex before entering state 6.
                            GameState.countdown = 0;
                            GameState.frameIndex = 0;
                            GameState.goToState(6);
                        } else if ((pressedMask & 0x20) != 0)
                        {
                            // Bit 0x20 instead sets front-end page 11 and goes to state 3.
                            GameState.frontEndPage = 11;
                            GameState.goToState(3);
                        }
                        break;
                }
                break;
        }

        return pressedMask;
    }
}
