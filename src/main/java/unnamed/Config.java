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
    static int pendingEvent;
    static int queueDepth;
    static int nextState;
    static int selection;
    static int mode;
    static int directionMode;
    // Team database: kits (six values a team) per league, and squads as three entries a player
    // (name, -, flags) per team row; otherTeamRow is the opponent's row.
    static int[][] frameTable;
    static char[][][] glyphTable = new char[2][54][1];
    static int otherTeamRow = 1;
    // Position label row per team id, indexed by the player's index in the team.
    static int[][] lookupRows;
    static int[] lookupA = new int[256];
    static int[] lookupB = new int[256];
    // Stamina (0..5000) per player slot.
    static int[] staminaTable = new int[256];
    // Match statistics the half-time summary reads.
    static int summaryMode;
    static int statHome;
    static int statAway;
    static int chanceHome;
    static int chanceAway;
    // Text: the %n cells messages are filled from, team names (full and short) and buffers.
    static CompactString[][] cells = new CompactString[1][18];
    static CompactString[] names = {new CompactString(""), new CompactString("")};
    static CompactString[] teamNames = {new CompactString(""), new CompactString("")};
    static CompactString textBuffer = new CompactString(64, 1);
    static CompactString messageText = new CompactString();
    static CompactString label = new CompactString(2, 1);

    private static byte[] teamDatabase;
    private static int[] optionCounts = new int[3];

    private Config() {
    }

    // Shows menu n and asks for it to be painted.
    static void triggerEvent(int n) {
        menuId = n;
        needsRedraw = 1;
    }

    static void jumpToPhase(int page) {
    }

    static void runEvent(int bank, int address) {
    }

    static void paintMenu(GraphicsWrapper graphics) {
    }

    // Option count of each selector on the shown page; the low 6 bits are the count.
    static int[] optionCounts() {
        return optionCounts;
    }

    // League and team picker (1 favourite or competition, 2 opponent).
    static void handleInput(int keys, int picker) {
    }

    static byte[] romData() {
        return teamDatabase;
    }

    static int resolveIndex(int pointer) {
        return 0;
    }

    static void loadLookup(int[] table, int count, int record, boolean flag) {
    }

    static void setLaneTarget(int rounds) {
    }

    static int getRound() {
        return 0;
    }

    static void finishRound() {
    }

    static void finishStep() {
    }

    static void confirmSelection() {
    }

    static void applyMove(int move, int arg) {
    }

    static void refreshView() {
    }

    static void refreshKit() {
    }

    static void resetAll() {
    }

    // Starts the chosen match (game state 5).
    static void resetRound() {
    }

    static void setIdle(boolean idle) {
    }

    static void setCourse(int course) {
    }

    static void setMessage(int text) {
    }

    static void setSprite(int sprite) {
    }

    static void setIcon(int icon) {
    }

    static void setTimer(int value) {
    }

    static void setFade(int from, int step, int to, int speed) {
    }

    static int pendingCount() {
        return 0;
    }

    static int getAnimParam() {
        return 0;
    }

    static void drawString(GraphicsWrapper graphics, int x, int y, int offset, CompactString text, int count,
            int anchor) {
        FontUtil.drawTextRange(text, offset, count, x, y, anchor);
    }

    static int getLineHeight(int font) {
        return FontUtil.getFontSpacing();
    }

    // Loads text id + index into text and returns its length.
    static int findOffset(CompactString text, int id, int index) {
        return FontUtil.getGlyph(id + index, text).length;
    }

    static CompactString withWidth(CompactString text, int id, int index) {
        return FontUtil.getGlyph(id + index, text);
    }

    // A string of count characters from offset (count -1: to the end).
    static CompactString makeText(char[] chars, int offset, int count) {
        if (count < 0) {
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
