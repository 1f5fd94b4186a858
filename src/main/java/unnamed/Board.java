package unnamed;

/**
 * The pitch: the 22 player records, the referees and the ball.
 */
final class Board {
    /**
     * Player records, [team][index][field]: 0..2 x, y, z; 3, 4 velocity; 10 flags; 13 index in
     * the team; 17 heading (0..255); 22 state; 25 target player (index << 1 | team); 43 card;
     * 45 stamina slot (Config.staminaTable); 50 animation tick; 51 animation; 54 name id
     * (Config.glyphTable).
     */
    static int[][][] cells = new int[2][11][55];
    // Referee records in the player record layout; focus is the one MatchView shows.
    static int[][] refs = new int[3][55];
    static int focus;
    /**
     * Ball: 0..2 x, y, z; 10 flags (0x20 held, 0x40 in flight, 0x2000 passed); 13 spin frame;
     * 14 owner as index << 1 | team.
     */
    static int[] ball = new int[18];
    // Per team: [0] bit 0 direction of play, bit 1 human; [4] team id; [6] goals; [15] shoot-out
    // goals.
    static short[][] playerFlags = new short[2][16];
    // The player the tutorial script has selected, or null.
    static int[] selected;
    // The player nearest the ball on the human team, or null.
    static int[] nearestPlayer;
    // The player shaping to shoot at goal, or null.
    static int[] goalPos;
    // Where the ball in flight will land.
    static int[] ballTarget = new int[2];

    private Board() {
    }

    // One step of every player and the ball.
    static void refresh() {
    }

    static void applyCell(int[] player, int team, int x, int y, int state) {
    }

    static void applyLayer(int[] player, short[] flags, int team) {
    }

    static void placeCell(int[] player, int state) {
    }

    static boolean ballOwned() {
        return (ball[10] & 0x20) != 0;
    }

    // The record of the ball's owner.
    static int[] defaultSprite() {
        return cells[ball[14] & 1][ball[14] >> 1];
    }
}
