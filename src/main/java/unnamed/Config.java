package unnamed;

/**
 * The menu engine, the team database and the game's settings and progress. Menu commands are
 * handled by CommandDispatcher.dispatchCommand(bank, keys, command).
 */
final class Config {
    // Game variables: 194 kind of match (1 friendly, 2 competition), 230/200 league and team
    // playing, 191/192 competition league and team, 242/241 favourite league and team, 205 set
    // once a favourite is chosen, 10..27 squad order.
    static int[] vars = new int[256];
    // Values of the options on the shown page.
    static int[] argValues = new int[8];
    // Shown page: its id, mode, arguments and command bank (1 front end, 3 in-match menu).
    static int menuId;
    static int menuMode;
    static int[] menuArgs = new int[1];
    static int bank;
    static int needsRedraw;
    // Panel bounds from the last paint: x, y, width, height.
    static int[] panelBounds = new int[4];
    static int scrollPos;
    static int scrollStep;
    static int scrollMax;
    // Parameters of the message box (menu 5): [2] text id, [3] its argument.
    static int[] counters = new int[4];
    static int progressFlag;
    static int scrollTimer;
    static int queueDepth;
    static int soundSetting;
    static int vibrationSetting;
    static int mode;
    static int offsideOn;
    // Team database: kits (six values a team) per league, and squads as three entries a player
    // (name, -, flags) per team row; otherTeamRow is the opponent's row.
    static int[][] teamKits;
    static char[][][] squadTexts = new char[2][54][1];
    static int otherTeamRow = 1;
    // Position label row per team id, indexed by the player's index in the team.
    static int[][] squadPositions;
    static int[] savedStamina = new int[256];
    static int[] roundGoals = new int[256];
    // Stamina (0..5000) per player slot.
    static int[] staminaTable = new int[256];
    // Match statistics the half-time summary reads.
    static int summaryMode;
    static int possessionHome;
    static int possessionAway;
    static int shotsHome;
    static int shotsAway;
    // Text: the %n cells messages are filled from, team names (full and short) and buffers.
    static CompactString[][] cells = new CompactString[1][18];
    static CompactString[] names = {new CompactString(""), new CompactString("")};
    static CompactString[] teamNames = {new CompactString(""), new CompactString("")};
    static CompactString textBuffer = new CompactString(64, 1);
    static CompactString messageText = new CompactString();
    static CompactString label = new CompactString(2, 1);

    // Pages as data. A page: id, mode (0 list, 1 message box, 2 league and team picker, 3 settings,
    // 4 competition information), command bank, title text, body text, back page, next (a message
    // box's confirm: a page, or an event address with a non-zero top byte), then four ints an item:
    // text, command, page on confirm, selector. A selector keeps its value in vars[sel >> 16]; its
    // option names are texts (sel >> 6 & 1023) + value, and sel & 63 is the option count. With no
    // option text the command steps the value (88-90) or the picker shows league and team names.
    private static final int[][] PAGES = {
        {1, 1, 2, 100, 101, 0, 0, 128, 7, 0, 0},
        {2, 0, 1, 102, 0, 17, 0, 103, 2, 3, 0, 104, 0, 4, 0, 105, 27, 0, 0, 106, 0, 11, 0, 107, 0, 12, 0,
            108, 0, 33, 0, 109, 0, 32, 0, 110, 0, 17, 0},
        {3, 2, 1, 111, 0, 2, 0, 112, 29, 10, 198 << 16, 113, 29, 10, 199 << 16},
        {4, 0, 1, 104, 0, 2, 0, 117, 0, 15, 0, 118, 64, 0, 0},
        {10, 1, 1, 114, 115, 3, 0, 116, 70, 0, 0},
        {11, 0, 1, 106, 0, 2, 0, 133, 73, 0, 0, 134, 74, 0, 0, 135, 75, 0, 0, 136, 76, 0, 0, 137, 77, 0, 0,
            141, 0, 28, 0},
        {12, 3, 1, 107, 0, 2, 0, 142, 33, 0, 206 << 16 | 200 << 6 | 2, 143, 35, 0, 207 << 16 | 201 << 6 | 2,
            147, 0, 14, 0, 148, 0, 18, 0, 156, 0, 19, 0, 208, 0, 30, 0},
        {14, 2, 1, 144, 0, 0, 0, 112, 38, 0, 198 << 16, 113, 78, 0, 199 << 16},
        {15, 1, 1, 117, 119, 4, 16, 145, 87, 0, 0},
        {16, 2, 1, 120, 0, 4, 0, 112, 28, 0, 198 << 16, 113, 28, 0, 199 << 16},
        {17, 1, 1, 110, 149, 2, 0, 145, 138, 0, 0, 146, 139, 2, 0},
        {18, 3, 1, 148, 0, 12, 0, 153, 88, 0, 210 << 16 | 17, 154, 89, 0, 211 << 16 | 17, 155, 90, 0,
            212 << 16 | 17},
        {19, 3, 1, 156, 0, 12, 0, 157, 31, 0, 213 << 16 | 203 << 6 | 3, 158, 31, 0, 214 << 16 | 216 << 6 | 3,
            159, 32, 0, 215 << 16 | 200 << 6 | 2},
        {20, 1, 1, 114, 115, 21, 0, 116, 70, 0, 0},
        {21, 0, 1, 104, 58, 2, 0, 207, 0, 22, 0, 215, 0, 23, 0, 121, 0, 24, 0, 122, 0, 27, 0, 123, 0, 20, 0,
            124, 0, 29, 0},
        {22, 4, 1, 0, 0, 21, 0, 127, 81, 21, 0},
        {23, 4, 1, 0, 0, 21, 0, 127, 82, 21, 0},
        {24, 4, 1, 121, 0, 21, 0, 127, 83, 21, 0},
        {25, 4, 1, 125, 0, 2, 0, 127, 84, 2, 0},
        {26, 1, 1, 126, 130, 0, 0, 127, 79, 0, 0},
        {27, 0, 1, 122, 0, 21, 0, 0, 5, 0, 0, 0, 6, 0, 0, 0, 7, 0, 0, 0, 8, 0, 0, 0, 9, 0, 0, 0, 10, 0, 0,
            0, 11, 0, 0, 0, 12, 0, 0, 0, 13, 0, 0, 0, 14, 0, 0, 0, 15, 0, 0, 0, 16, 0, 0, 0, 17, 0, 0,
            0, 18, 0, 0, 0, 19, 0, 0, 0, 20, 0, 0, 0, 21, 0, 0, 0, 22, 0, 0},
        {28, 1, 1, 141, 131, 11, 0, 0, 85, 0, 0},
        {29, 1, 1, 124, 132, 21, 0, 145, 67, 2, 0},
        {30, 1, 1, 208, 209, 12, 0, 145, 61, 0, 0},
        {32, 1, 1, 109, 210, 2, 1 << 24 | 1, 145, 87, 0, 0},
        {33, 1, 1, 108, 214, 2, 0, 129, 86, 2, 0},
        {40, 3, 3, 138, 0, 2, 0, 142, 1, 0, 206 << 16 | 200 << 6 | 2, 127, 10, 0, 0,
            143, 4, 0, 207 << 16 | 201 << 6 | 2},
        {41, 1, 3, 212, 213, 0, 0, 127, 10, 0, 0},
    };
    // Shown page's row and highlighted item; false while a match is being started.
    private static int[] page;
    static int item;
    static boolean idle = true;
    // Information page contents (commands 81-84): body text, title text, list kind, list rows.
    private static int message;
    private static int sprite;
    private static int icon;
    private static int rows;
    // Squad slot picked for a swap (commands 5-22), or -1.
    private static int moveFrom = -1;
    // The favourite team's kit, which colours the menus.
    private static int[] kit = new int[6];
    private static int fade;
    private static int fadeStep;
    private static int fadeTo;
    // Where the item rows were painted (for the pointer).
    static int rowTop;
    static int rowHeight = 1;
    private static int rowFirst;

    private static byte[] teamDatabase;
    private static int[] optionCounts = new int[8];

    private Config() {
    }

    // Shows menu n and asks for it to be painted.
    static void showPanel(int n) {
        // The page is left as it is, so menuId no longer matches it and paintMenu() draws the
        // match panel instead.
        menuId = n;
        needsRedraw = 1;
        scrollPos = 0;
    }

    // Shows a page: its command bank, its first item highlighted and its values from vars. A front-end
    // page asked for during a match leaves the match for the front end.
    static void showPage(int id) {
        // If several rows share the id, the last one wins. An unknown id leaves p null, and
        // reading p[2] then throws.
        int[] p = null;
        for (int i = 0; i < PAGES.length; i++) {
            if (PAGES[i][0] == id) {
                p = PAGES[i];
            }
        }
        // A page of any bank other than 3, asked for outside state 3, goes there through
        // goToState(3) and frontEndPage, and nothing here changes.
        if (p[2] != 3 && GameState.state != 3) {
            GameState.frontEndPage = id;
            GameState.goToState(3);
            return;
        }
        page = p;
        menuId = id;
        menuMode = p[1];
        bank = p[2];
        idle = true;
        needsRedraw = 1;
        scrollPos = 0;
        scrollTimer = 60;
        sprite = 0;
        message = 0;
        icon = 0;
        // The selector vars start from the live sound and vibration settings.
        vars[206] = soundSetting;
        vars[207] = vibrationSetting;
        switch (id) {
        case 3:
            vars[198] = vars[230];
            vars[199] = vars[200];
            break;
        case 14:
        case 16:
            vars[198] = vars[242];
            vars[199] = vars[241];
            break;
        case 21:
            // Page 21 switches to competition mode and puts the competition team on side 0.
            vars[194] = 2;
            loadTeam(0, vars[191], vars[192]);
            break;
        }
        if (vars[194] == 2) {
            cells[0][0] = name(leader(), 0);
            setCellValue(2, getRound() + 1);
            setCellValue(3, vars[195]);
            setCellValue(4, getRound());
        }
        if (id == 10 || id == 20 || id == 26) {
            pickTeams();
            cells[0][0] = name(vars[230] << 8 | vars[200], 0);
            cells[0][1] = name(vars[196] << 8 | vars[197], 0);
            setCellValue(5, Board.playerFlags[0][6]);
            setCellValue(6, Board.playerFlags[1][6]);
        }
        // Items are four ints after the seven header ints, at most 8, the size of argValues.
        for (int k = 0; k < (p.length - 7) / 4 && k < 8; k++) {
            int sel = p[10 + 4 * k];
            argValues[k] = sel == 0 ? 0 : vars[sel >>> 16];
            optionCounts[k] = sel & 63;
            if (k < 2) {
                // vars[208] and vars[209] receive the text ids of the first two items.
                vars[208 + k] = p[7 + 4 * k];
            }
        }
        if (id == 19) {
            // The Match settings preview starts from the saved values.
            SettingsPreview.start(argValues[1], argValues[2], argValues[0]);
        }
        item = 0;
        // If the first item is hidden, the highlight moves to the next shown one (-1 if there is
        // none).
        if (!shown(0)) {
            move(1);
        }
        if (menuMode == 1) {
            // For message boxes, argValues[2] is the confirm target and argValues[3] the back
            // page, each -1 when there is none.
            vars[253] = p[6];
            argValues[2] = p[6] != 0 ? p[6] : -1;
            argValues[3] = p[5] != 0 ? p[5] : -1;
        } else if (menuMode == 2) {
            // Called with no keys, only to fill the pick and its kit. A page whose first command
            // is 29 is the opponent picker.
            item = 1;
            handleInput(0, p[8] == 29 ? 2 : 1);
            item = 0;
        }
    }

    // Runs an event: 0 starts the match that is set up, any other address shows that page.
    static void runEvent(int bank, int address) {
        // Address 0 starts the match, 1 opens the link, and anything else is a page id.
        if (address == 0) {
            startMatch();
        } else if (address == 1) {
            // The link: the address from the MIDlet's properties (or /mygame.properties) is handed to
            // a MainScreen, whose bridge opens it through BrowserService and leaves the game.
            String url = com.ea.sdk.SDKMIDlet.readProperty("More-Games-URL");
            // Falls back to the loaded properties when the MIDlet has no such property.
            if (url == null) {
                url = (String) com.ea.sdk.SDKMIDlet.properties.get("More-Games-URL");
            }
            MainScreen screen = new MainScreen();
            screen.addWidget(new CompactString(url == null ? "" : url));
            screen.open(0);
        } else {
            showPage(address);
        }
    }

    // One frame of the shown page with the keys pressed in it.
    static void update(int keys) {
        int[] p = page;
        int id = menuId;
        int state = GameState.state;
        // Nothing happens before the first showPage() or while a match is being started.
        if (p == null || !idle) {
            return;
        }
        // Text longer than the box scrolls by a window every 60 frames.
        if (linesBelow() != 0 && --scrollTimer < 0) {
            scrollPos += scrollStep;
            scrollTimer = 60;
        }
        if (keys != 0) {
            GameState.dirty = true;
            needsRedraw = 1;
        }
        // Key bits: 0x1 left, 0x2 right, 0x4 up, 0x8 down, 0x20 back, 0x40 confirm (0x10 as well
        // on bank 1).
        if ((keys & 0x4) != 0) {
            move(-1);
        }
        if ((keys & 0x8) != 0) {
            move(1);
        }
        int k = item;
        // With no shown item, k is -1 and sel is 0, so no option steps.
        int sel = k < 0 ? 0 : p[10 + 4 * k];
        int count = sel & 63;
        if ((keys & 0x3) != 0 && (sel >> 6 & 1023) != 0) {
            // Left adds count - 1, which is -1 modulo count: with 3 options, 0 goes to 2.
            argValues[k] = (argValues[k] + ((keys & 0x1) != 0 ? count - 1 : 1)) % count;
        }
        // Commands 81-85, 31 and 32 also run with no keys when not highlighted, so information
        // lists and the preview stay filled.
        for (int i = 0; i < (p.length - 7) / 4; i++) {
            int command = p[8 + 4 * i];
            if (i == k) {
                CommandDispatcher.dispatchCommand(bank, keys, command);
            } else if (command >= 81 && command <= 85 || command == 31 || command == 32) {
                CommandDispatcher.dispatchCommand(bank, 0, command);
            }
            // A command that changed the page, the game state or idle ends the frame, since p no
            // longer describes what is shown.
            if (menuId != id || GameState.state != state || !idle) {
                return;
            }
        }
        // The stepped value goes back to vars only after the commands have seen it.
        if (sel >>> 16 != 0) {
            vars[sel >>> 16] = argValues[k];
        }
        // Confirm is checked before back, so a press carrying both goes to the item's page.
        if ((keys & (bank == 1 ? 0x50 : 0x40)) != 0 && k >= 0 && p[9 + 4 * k] != 0) {
            showPage(p[9 + 4 * k]);
        } else if ((keys & 0x20) != 0 && p[5] != 0) {
            showPage(p[5]);
        }
    }

    // A pointer press on the front end: an item row is highlighted, a second press confirms it; the
    // bottom corners are the soft keys. Returns the keys it stands for.
    static int touch(int x, int y) {
        // Below 440 are the soft keys: the left corner confirms, the right goes back, and the
        // middle does nothing.
        if (y > 440) {
            return x < 120 ? 0x40 : x > 240 ? 0x20 : 0;
        }
        // Rows count only shown items, offset by the rows scrolled off the top.
        int row = y < rowTop ? -1 : (y - rowTop) / rowHeight + rowFirst;
        for (int k = 0; page != null && k < (page.length - 7) / 4; k++) {
            // A press on the highlighted row confirms it; a press on any other row only highlights
            // it.
            if (shown(k) && row-- == 0) {
                if (k == item) {
                    return 0x40;
                }
                item = k;
            }
        }
        return 0;
    }

    private static boolean shown(int k) {
        int text = page[7 + 4 * k];
        int command = page[8 + 4 * k];
        // Command 64 is hidden while no competition is running (vars[184] 0). An item with no text
        // shows only if it is a squad slot (5-22).
        return !(command == 64 && vars[184] == 0) && (text != 0 || command >= 5 && command <= 22);
    }

    // Moves the highlight to the next shown item in the direction, round the page.
    private static void move(int direction) {
        int n = (page.length - 7) / 4;
        for (int i = 0; i < n; i++) {
            // Adding n keeps the index non-negative when moving up.
            item = (item + direction + n) % n;
            if (shown(item)) {
                return;
            }
        }
        // No shown item leaves -1, which update() and paintMenu() treat as nothing highlighted.
        item = -1;
    }

    // Text id + index with each %n replaced by cells[0][n].
    private static CompactString text(int id, int index) {
        String text = getText(new CompactString(), id, index).toString();
        StringBuffer out = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // %n takes one or two digits, and n must be below 18, the size of cells[0].
            if (c == '%' && i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
                int n = text.charAt(++i) - '0';
                if (i + 1 < text.length() && Character.isDigit(text.charAt(i + 1))) {
                    n = 10 * n + text.charAt(++i) - '0';
                }
                // A cell never set adds nothing.
                if (cells[0][n] != null) {
                    out.append(cells[0][n].toString());
                }
            } else {
                out.append(c);
            }
        }
        return new CompactString(out.toString());
    }

    private static CompactString number(int n) {
        return new CompactString(String.valueOf(n));
    }

    // Full (index 0) or short (index 2) name of team league << 8 | team.
    private static CompactString name(int team, int index) {
        // Team records start with the full name's pointer and then the short name's, so index is 0
        // or 2.
        return text(readPointer(team(team >> 8, team & 255) + index), 0);
    }

    private static void draw(GraphicsWrapper graphics, CompactString text, int x, int y, int anchor) {
        drawString(graphics, x, y, 0, text, text.length, anchor);
    }

    // Draws text id wrapped to width from line scrollPos, at most lines lines; returns its height.
    private static int drawWrapped(GraphicsWrapper graphics, int id, int index, int x, int y, int width, int lines) {
        CompactString text = text(id, index);
        short[] breaks = FontUtil.getLineBreaks(text, width);
        scrollStep = lines;
        scrollMax = breaks[0];
        // breaks[0] is the line count. Only the lines from scrollPos that fit the window are
        // drawn.
        int count = Math.min(lines, breaks[0] - scrollPos);
        if (count > 0) {
            FontUtil.drawLines(text, breaks, scrollPos + 1, count, x, y, 17);
        }
        // The height is that of the full window even after scrolling, so the layout below does not
        // move.
        return Math.min(lines, breaks[0]) * lineHeight();
    }

    private static int lineHeight() {
        return Math.max(getLineHeight(0), FontUtil.getFontSpacing());
    }

    static void paintMenu(GraphicsWrapper graphics) {
        int[] p = page;
        int state = GameState.state;
        int lh = lineHeight();
        // Anything other than the shown page in front-end states 3 or 7 is a match panel.
        if (menuId != (p == null ? -1 : p[0]) || state != 3 && state != 7) {
            // The match's panels: 5 hint box (counters[2] + counters[3]), 7 message (menuArgs[0]),
            // 13 the tutorial's box, each over the lower pitch.
            if (state < 5 || menuId != 5 && menuId != 13 && (menuId != 7 || needsRedraw == 0)) {
                // Panels only appear in match states (5 on). Menu 7 is drawn only when asked for,
                // while 5 and 13 are drawn on every paint.
                return;
            }
            needsRedraw = 0;
            int y = 300;
            int height = 3 * lh + 16;
            panelBounds[0] = 0;
            panelBounds[1] = y;
            panelBounds[2] = 360;
            panelBounds[3] = height;
            if (MatchView.transitionState != 5 && MatchView.clipHeight > 0) {
                graphics.setClip(0, MatchView.clipY, 360, MatchView.clipHeight);
            }
            graphics.setColor(4744746);
            graphics.fillRect(0, y, 360, height);
            // fade is one grey level for all three channels: 128 gives 0x808080.
            graphics.setColor(fade * 0x10101);
            graphics.drawRect(0, y, 359, height - 1);
            // The border brightens by one step a paint and stops at fadeTo.
            fade = Math.min(fadeTo, fade + fadeStep);
            if (menuId == 7) {
                drawWrapped(graphics, menuArgs[0], 0, 180, y + 8, 340, 3);
            } else {
                drawWrapped(graphics, counters[2], counters[3], 180, y + 8, 340, 3);
            }
            return;
        }
        needsRedraw = 0;
        int x = 0;
        int y = 0;
        int width = 360;
        int height = 480;
        int n = (p.length - 7) / 4;
        if (bank == 3) {
            // The in-match pages: a box over the match.
            x = 20;
            width = 320;
            // Height covers the title bar, the body wrapped at 290 and one row a shown item.
            height = 2 * lh + 50 + (p[4] == 0 ? 0 : FontUtil.getLineBreaks(text(p[4], 0), 290)[0] * lh);
            for (int k = 0; k < n; k++) {
                height += shown(k) ? lh + 12 : 0;
            }
            // The box is centred on the 480-high screen.
            y = 240 - height / 2;
            graphics.setColor(4744746);
            graphics.fillRect(x, y, width, height);
        } else {
            for (int i = 0; i < 480; i += 40) {
                // i & 64 changes every 80 pixels, so each colour band is two 40-pixel strips.
                graphics.setColor((i & 64) == 0 ? 0x1d6b2a : 0x237a31);
                graphics.fillRect(0, i, 360, 40);
            }
        }
        panelBounds[0] = x;
        panelBounds[1] = y;
        panelBounds[2] = width;
        panelBounds[3] = height;
        graphics.setColor(0x103818);
        graphics.fillRect(x, y, width, lh + 16);
        graphics.setColor(kit[0]);
        graphics.fillRect(x, y + lh + 16, width, 4);
        // An information page may swap in its own title text.
        int title = menuMode == 4 && sprite != 0 ? sprite : p[3];
        if (title != 0) {
            draw(graphics, text(title, 0), 180, y + 8, 17);
        }
        int top = y + lh + 30;
        int body = menuMode == 4 ? message : p[4];
        if (body != 0) {
            // Message boxes wrap to 9 lines; other bodies get 2.
            top += drawWrapped(graphics, body, 0, 180, top, width - 30, menuMode == 1 ? 9 : 2) + 10;
        }
        if (menuMode == 4) {
            top = paintList(graphics, top, lh) + 10;
        }
        if (menuMode == 2) {
            // The kit the picked team wears (argValues[2..7]).
            for (int i = 0; i < 6; i++) {
                graphics.setColor(argValues[2 + i]);
                graphics.fillRect(60 + 42 * i, top + 2 * (lh + 12) + 10, 36, 36);
            }
        }
        if (menuId == 19) {
            SettingsPreview.paint(graphics, 80, 360);
        }
        rowTop = top;
        rowHeight = lh + 12;
        // The in-match box fits every row. The front end fits the rows that end above the soft-key
        // line at 430.
        int visible = bank == 3 ? n : (430 - top) / rowHeight;
        int at = 0;
        for (int k = 0; k < item; k++) {
            at += shown(k) ? 1 : 0;
        }
        // Scrolls just enough to keep the highlight the last visible row: 5 visible with the
        // highlight on shown row 7 gives rowFirst 3.
        rowFirst = Math.max(0, at - visible + 1);
        int row = 0;
        for (int k = 0; k < n; k++) {
            if (!shown(k) || row++ < rowFirst || row > rowFirst + visible) {
                continue;
            }
            int ry = top + (row - 1 - rowFirst) * rowHeight;
            int command = p[8 + 4 * k];
            int sel = p[10 + 4 * k];
            if (k == item) {
                graphics.setColor(0x2f5fa0);
                graphics.fillRect(x + 10, ry - 4, width - 20, rowHeight - 2);
                graphics.setColor(kit[0]);
                graphics.fillRect(x + 10, ry - 4, 6, rowHeight - 2);
            }
            CompactString label;
            // Items without text are squad slots, with the player at vars[10 + k] and position
            // label 21 + his position.
            if (p[7 + 4 * k] == 0) {
                label = makeText(squadTexts[0][vars[10 + k] * 3], 0, -1);
                draw(graphics, text(21 + squadPositions[0][vars[10 + k]], 0), x + 300, ry, 20);
                if (k == moveFrom) {
                    draw(graphics, new CompactString("*"), x + 20, ry, 20);
                }
            } else {
                label = text(p[7 + 4 * k], 0);
            }
            CompactString value = null;
            // Option text comes first; selectors on vars 198 and 199 show the league and team; any
            // other selector shows a squad name.
            if ((sel >> 6 & 1023) != 0) {
                value = text(sel >> 6 & 1023, argValues[k]);
            } else if (sel >>> 16 == 198) {
                value = text(150, argValues[0]);
            } else if (sel >>> 16 == 199) {
                value = name(argValues[0] << 8 | argValues[1], 0);
            } else if (sel != 0) {
                value = makeText(squadTexts[0][(argValues[k] + 1) * 3], 0, -1);
            }
            if (value == null) {
                draw(graphics, label, x + width / 2, ry, 17);
            } else {
                draw(graphics, label, x + 36, ry, 20);
                draw(graphics, value, x + width - 36, ry, 24);
            }
        }
        if (bank != 3) {
            // The back label is drawn only when the page has a back page.
            draw(graphics, text(223, 0), 8, 472, 36);
            if (p[5] != 0) {
                draw(graphics, text(129, 0), 352, 472, 40);
            }
        }
    }

    // The list of an information page (its kind is the page's icon): the user's fixtures, the table,
    // or the last round's results. Returns the y below it.
    private static int paintList(GraphicsWrapper graphics, int y, int lh) {
        int teams = vars[193];
        int league = vars[191] << 8;
        int round = getRound();
        int shown = 0;
        if (icon == 211) {
            // The user's fixtures from this round on; an opponent equal to the team count is the
            // bye and is skipped.
            for (int r = round; r < vars[195] && shown < rows; r++) {
                int other = fixture(vars[192], r);
                if (other < teams) {
                    draw(graphics, number(r + 1), 60, y, 20);
                    draw(graphics, name(league | vars[192], 2), 160, y, 24);
                    draw(graphics, text(278, 0), 180, y, 17);
                    draw(graphics, name(league | other, 2), 200, y, 20);
                    y += lh + 4;
                    shown++;
                }
            }
        } else if (icon == 139) {
            for (int t = 0; t < teams && round > 0; t++) {
                int other = fixture(t, round - 1);
                // other > t lists each match once.
                if (other > t && other < teams) {
                    draw(graphics, name(league | t, 2), 150, y, 24);
                    textBuffer.setLength(0);
                    // Goals are stored plus one, so 0 means unplayed. Rows of 12 a round allow at
                    // most 12 teams.
                    textBuffer.append(roundGoals[(round - 1) * 12 + t] - 1);
                    textBuffer.append("-");
                    textBuffer.append(roundGoals[(round - 1) * 12 + other] - 1);
                    draw(graphics, textBuffer, 180, y, 17);
                    draw(graphics, name(league | other, 2), 210, y, 20);
                    y += lh + 4;
                }
            }
        } else if (icon != 0) {
            if (icon == 230) {
                draw(graphics, cells[0][17], 30, y, 20);
                y += lh + 4;
            }
            // Picks the best team not yet listed each time; on equal standing, the lower index
            // comes first.
            boolean[] done = new boolean[teams];
            for (int i = 0; i < teams && i < rows; i++) {
                int best = -1;
                for (int t = 0; t < teams; t++) {
                    if (!done[t] && (best < 0 || standing(t) > standing(best))) {
                        best = t;
                    }
                }
                done[best] = true;
                draw(graphics, number(i + 1), 30, y, 20);
                draw(graphics, name(league | best, 0), 70, y, 20);
                draw(graphics, number(vars[162 + best]), 330, y, 24);
                y += lh + 4;
            }
        }
        return y;
    }

    // Option count of each selector on the shown page; the low 6 bits are the count.
    static int[] optionCounts() {
        return optionCounts;
    }

    // League and team picker (1 favourite or competition, 2 opponent): left/right step the league on
    // the first row (the team goes back to the first) or the team on the second; the opponent is never
    // the user's team. The pick is kept in vars[198]/[199] and its kit shown in argValues[2..7].
    static void handleInput(int keys, int picker) {
        int step = (keys & 0x1) != 0 ? -1 : (keys & 0x2) != 0 ? 1 : 0;
        if (item == 0) {
            // Adding the league count keeps the step left from league 0 non-negative. A league
            // change resets the team to the first.
            argValues[0] = (argValues[0] + step + teamDatabase[0]) % teamDatabase[0];
            argValues[1] = 0;
            step = 0;
        }
        int teams = teamDatabase[readPointer(2 * argValues[0] + 1)];
        argValues[1] = (argValues[1] + step + teams) % teams;
        if (picker == 2 && argValues[0] == vars[230] && argValues[1] == vars[200]) {
            // The user's own team is skipped in the direction of the step (forward when there is
            // no step).
            argValues[1] = (argValues[1] + (step < 0 ? teams - 1 : 1)) % teams;
        }
        vars[198] = argValues[0];
        vars[199] = argValues[1];
        // Six kit ints a team in that league's teamKits row.
        System.arraycopy(teamKits[argValues[0]], 6 * argValues[1], argValues, 2, 6);
    }

    // The team database (/teams): byte 0 the league count, then a 16-bit pointer a league to its
    // entry: the team count, then a pointer a team to its 29-byte record: name and short name text
    // ids, squad pointer, six kit colours (RGB), bytes 27 and 28 the team's ratings. A squad is 18
    // players: name length, name, flags (8 star, 2 unavailable), position (label 21 + position).
    static byte[] romData() {
        return teamDatabase;
    }

    static int readPointer(int pointer) {
        // Big-endian 16-bit, high byte first.
        return (teamDatabase[pointer] & 0xFF) << 8 | teamDatabase[pointer + 1] & 0xFF;
    }

    private static int team(int league, int team) {
        // The league entry starts with its team count byte, then two bytes a team.
        return readPointer(readPointer(2 * league + 1) + 1 + 2 * team);
    }

    // Puts a team's names and squad on side 0 (the user's) or 1 (the opponent's).
    private static void loadTeam(int side, int league, int team) {
        int record = team(league, team);
        names[side] = text(readPointer(record), 0);
        teamNames[side] = text(readPointer(record + 2), 0);
        int at = readPointer(record + 4);
        for (int p = 0; p < 18; p++) {
            // Each squad entry is a length byte, the name, a flag byte and a position byte, read
            // in that order.
            char[] name = new char[teamDatabase[at++]];
            for (int i = 0; i < name.length; i++) {
                name[i] = (char) teamDatabase[at++];
            }
            squadTexts[side][3 * p] = name;
            // The middle entry is the shirt number, 1 to 18.
            squadTexts[side][3 * p + 1] = String.valueOf(p + 1).toCharArray();
            squadTexts[side][3 * p + 2] = new char[] {(char) teamDatabase[at++]};
            squadPositions[side][p] = teamDatabase[at++];
        }
    }

    // Reads the team database, the saved settings and progress (record 1), and the favourite team.
    static void load() {
        teamDatabase = ResourceIndex.loadBytes("/teams");
        teamKits = new int[teamDatabase[0]][];
        squadPositions = new int[2][18];
        for (int l = 0; l < teamKits.length; l++) {
            int teams = teamDatabase[readPointer(2 * l + 1)];
            teamKits[l] = new int[6 * teams];
            for (int i = 0; i < 6 * teams; i++) {
                // The kit colours start at byte 6 of the team record, three bytes (RGB) each.
                int at = team(l, i / 6) + 6 + 3 * (i % 6);
                teamKits[l][i] = (teamDatabase[at] & 0xFF) << 16 | (teamDatabase[at + 1] & 0xFF) << 8 | teamDatabase[at + 2] & 0xFF;
            }
        }
        // The defaults are set first, so a missing record leaves them in place (clearMissing is
        // false).
        defaults();
        loadRecord(vars, 256, 1, false);
        soundSetting = vars[206];
        vibrationSetting = vars[207];
        refreshKit();
    }

    private static void defaults() {
        vars[206] = 1;
        vars[207] = 0;
        vars[210] = 8;
        vars[211] = 9;
        vars[212] = 7;
        vars[213] = 1;
        vars[214] = 1;
        vars[215] = 1;
    }

    // Reads RMS record into table (four bytes an int); a missing record clears it when
    // clearMissing is set.
    static void loadRecord(int[] table, int count, int record, boolean clearMissing) {
        byte[] data = ResourceIndex.readRecord(record);
        for (int i = 0; i < count; i++) {
            // A record shorter than count ints counts as missing.
            if (data != null && data.length >= 4 * count) {
                table[i] = (data[4 * i] & 0xFF) << 24 | (data[4 * i + 1] & 0xFF) << 16 | (data[4 * i + 2] & 0xFF) << 8 | data[4 * i + 3] & 0xFF;
            } else if (clearMissing) {
                table[i] = 0;
            }
        }
    }

    static void saveRecord(int[] table, int record) {
        // Writes the whole table, big-endian, in the layout loadRecord() reads.
        byte[] data = new byte[4 * table.length];
        for (int i = 0; i < table.length; i++) {
            data[4 * i] = (byte) (table[i] >> 24);
            data[4 * i + 1] = (byte) (table[i] >> 16);
            data[4 * i + 2] = (byte) (table[i] >> 8);
            data[4 * i + 3] = (byte) table[i];
        }
        ResourceIndex.writeRecord(record, data, data.length);
    }

    // A new competition of the given number of rounds (one round-robin); savedStamina holds the squad's
    // stamina between its matches and roundGoals the goals of each team in each round (+1, 0 unplayed).
    static void newCompetition(int rounds) {
        vars[195] = rounds;
        vars[184] = 1;
        for (int i = 0; i < 256; i++) {
            // 5000 is full stamina.
            savedStamina[i] = 5000;
            roundGoals[i] = 0;
        }
    }

    static int getRound() {
        return vars[185];
    }

    // The opponent of team t in round r (circle method; with an odd count, the count is the bye).
    private static int fixture(int t, int r) {
        // m is the team count rounded up to odd: 12 and 11 teams both give 11. Team m is the fixed
        // team, or the bye when the count is odd.
        int m = vars[193] - 1 + (vars[193] & 1);
        if (t == m) {
            for (int i = 0; i < m; i++) {
                if (fixture(i, r) == m) {
                    return i;
                }
            }
        }
        // Pairs are symmetric in (r - t) mod m: with m 11 in round 0, 3 meets 8. A team paired
        // with itself (round 6, team 3) meets m instead.
        int other = ((r - t) % m + m) % m;
        return other == t ? m : other;
    }

    // A team's place in the table: points (vars[162 + t]) first, then goals (vars[30 + t]).
    private static int standing(int t) {
        // Points weigh 256, so goals only break ties while they stay below 256.
        return vars[162 + t] * 256 + vars[30 + t];
    }

    private static int leader() {
        int best = 0;
        for (int t = 1; t < vars[193]; t++) {
            if (standing(t) > standing(best)) {
                best = t;
            }
        }
        return vars[191] << 8 | best;
    }

    // Records the round: the user's score from the match, the other fixtures played out by chance;
    // then the next round, or the final table after the last.
    static void finishRound() {
        int r = getRound();
        for (int t = 0; t < vars[193]; t++) {
            int other = fixture(t, r);
            if (other > t && other < vars[193]) {
                int goals = GeometryUtil.nextRandom() & 3;
                int against = GeometryUtil.nextRandom() % 3 & 3;
                if (t == vars[192] || other == vars[192]) {
                    // The user's side is side 0 and the opponent's side 1; field 6 holds their
                    // goals.
                    goals = Board.playerFlags[t == vars[192] ? 0 : 1][6];
                    against = Board.playerFlags[t == vars[192] ? 1 : 0][6];
                }
                roundGoals[r * 12 + t] = goals + 1;
                roundGoals[r * 12 + other] = against + 1;
                vars[30 + t] += goals;
                vars[30 + other] += against;
                vars[162 + t] += goals > against ? 3 : goals == against ? 1 : 0;
                vars[162 + other] += against > goals ? 3 : goals == against ? 1 : 0;
            }
        }
        // The squad's stamina carries over into the next match through startMatch().
        System.arraycopy(staminaTable, 0, savedStamina, 0, 256);
        vars[185] = r + 1;
        GameState.dirty = true;
        // The last round ends the competition (vars[184] 0) and shows the final table.
        if (r + 1 >= vars[195]) {
            vars[184] = 0;
            showPage(25);
        } else {
            showPage(21);
        }
    }

    static void advancePreview() {
        SettingsPreview.frame++;
    }

    // Message box 61: erases the progress and the favourite (the sound and vibration settings stay)
    // and asks for a favourite team again, as on the first run.
    static void resetProgress() {
        // This also clears vars[205], so the next start asks for a favourite. soundSetting and
        // vibrationSetting are untouched and go back into vars on the next showPage().
        for (int i = 0; i < 256; i++) {
            vars[i] = 0;
            savedStamina[i] = 0;
            roundGoals[i] = 0;
        }
        defaults();
        GameState.dirty = true;
        showPage(14);
    }

    // Squad slots (commands 5-22): the first confirm picks a slot, the second swaps the two players.
    static void applyMove(int move, int arg) {
        if (moveFrom < 0) {
            // The first confirm only remembers the slot; the second swaps the two players.
            moveFrom = move + arg;
            return;
        }
        int player = vars[10 + moveFrom];
        vars[10 + moveFrom] = vars[10 + move + arg];
        vars[10 + move + arg] = player;
        moveFrom = -1;
    }

    // Shows the shown page again with its values read anew.
    static void refreshView() {
        showPage(menuId);
    }

    // The favourite team becomes the team the user plays with; its kit colours the menus.
    static void refreshKit() {
        // The team played with is always reset to the favourite.
        vars[230] = vars[242];
        vars[200] = vars[241];
        System.arraycopy(teamKits[vars[242]], 6 * vars[241], kit, 0, 6);
        loadTeam(0, vars[242], vars[241]);
    }

    // The title's start: the first run asks for a favourite team, later ones open the main menu.
    static void resetAll() {
        // vars[0] holds the start page: 2 the main menu, 14 the favourite picker.
        vars[0] = vars[205] != 0 ? 2 : 14;
        Controller.gameMode = 0;
        refreshKit();
    }

    // The two teams of the match set up: the user's in vars[230]/[200], the opponent in vars[196]/[197]
    // (competition: this round's fixture; friendly: the picked team; otherwise the next in the league).
    private static void pickTeams() {
        if (vars[194] == 2) {
            vars[230] = vars[191];
            vars[200] = vars[192];
            vars[196] = vars[191];
            vars[197] = fixture(vars[192], getRound());
        } else if (vars[194] == 1) {
            vars[196] = vars[198];
            vars[197] = vars[199];
        } else {
            vars[196] = vars[230];
            // The next team in the same league, wrapping to the first.
            vars[197] = (vars[200] + 1) % teamDatabase[readPointer(2 * vars[230] + 1)];
        }
    }

    // Starts the chosen match (game state 5): both teams on their sides, and the page to come back to
    // (a competition's full-time page, the training page after a course, else the main menu).
    static void startMatch() {
        pickTeams();
        loadTeam(0, vars[230], vars[200]);
        loadTeam(1, vars[196], vars[197]);
        // Set before the competition check, which replaces it with 26.
        GameState.frontEndPage = Controller.gameMode == 5 ? 11 : 2;
        // A course begins at its first stage's setup (a finished course leaves the runner at 4).
        TutorialRunner.state = 0;
        if (vars[194] == 2) {
            Controller.gameMode = 0;
            // Restores the stamina the squad ended its last competition match with.
            System.arraycopy(savedStamina, 0, staminaTable, 0, 256);
            GameState.frontEndPage = 26;
        }
        GameState.goToState(5);
    }

    // False locks the menu while the match it started loads.
    static void setIdle(boolean idle) {
        Config.idle = idle;
    }

    // The course number, shown as %1 by the stage pages.
    static void setCourse(int course) {
        setCellValue(1, course);
    }

    static void setMessage(int text) {
        message = text;
        rows = 18;
    }

    static void setSprite(int sprite) {
        Config.sprite = sprite;
    }

    static void setIcon(int icon) {
        Config.icon = icon;
    }

    static void setTimer(int value) {
        rows = value;
    }

    // The panel's border brightens from `from` to `to`, step * speed a paint.
    static void setFade(int from, int step, int to, int speed) {
        fade = from;
        fadeStep = step * speed;
        fadeTo = to;
    }

    // Lines of the shown text after the current page.
    static int linesBelow() {
        // 10 lines, a window of 3 and position 6 leave 1 below.
        return Math.max(0, scrollMax - scrollPos - scrollStep);
    }

    static int getAnimParam() {
        return argValues[0];
    }

    static void drawString(GraphicsWrapper graphics, int x, int y, int offset, CompactString text, int count,
            int anchor) {
        FontUtil.drawTextRange(text, offset, count, x, y, anchor);
    }

    static int getLineHeight(int font) {
        return FontUtil.getFontSpacing();
    }

    // Loads text id + index into text and returns its length.
    static int getTextLength(CompactString text, int id, int index) {
        return FontUtil.loadString(id + index, text).length;
    }

    static CompactString getText(CompactString text, int id, int index) {
        return FontUtil.loadString(id + index, text);
    }

    // A string of count characters from offset (count -1: to the end).
    static CompactString makeText(char[] chars, int offset, int count) {
        if (count < 0) {
            // A count of -1 takes the rest of the array from offset.
            count = chars.length - offset;
        }
        char[] part = new char[count];
        System.arraycopy(chars, offset, part, 0, count);
        return new CompactString(part, count);
    }

    static void setCellValue(int cell, int value) {
        cells[0][cell] = new CompactString(String.valueOf(value));
    }
}
