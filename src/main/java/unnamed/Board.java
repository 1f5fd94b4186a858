package unnamed;

/**
 * The pitch: the 22 player records, the referees and the ball.
 */
final class Board {
    /**
     * Player records, [team][index][field]: 0..2 x, y, z; 3, 4 velocity; 10 flags; 13 index in
     * the team; 17 heading (0..255); 22 state; 25 target player (index << 1 | team); 43 card;
     * 45 stamina slot (Config.staminaTable); 50 animation tick; 51 animation; 54 name id
     * (Config.squadTexts).
     */
    static int[][][] cells = new int[2][11][55];
    // Referee records in the player record layout; focus is the one MatchView shows.
    static int[][] refs = new int[3][55];
    /**
     * Index into refs, so it must stay within 0..2.
     */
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
    // The player the keys move, or null.
    static int[] controlledPlayer;
    // The player shaping to shoot at goal, or null.
    static int[] shooter;
    // Where the ball in flight will land.
    static int[] ballTarget = new int[2];

    // Player states (field 22) refresh() plays: STAND players are moved by the match's own play
    // (in a training course they stand, keepers guard their goal), RUN go to fields 23,24, RECEIVE
    // to where the ball lands, CHASE at the ball, TACKLE slide on; any other (RUN_UP a penalty's
    // kicker, 85 the training's shaping to shoot) stands; OFF a sent-off player (card 2) walks off.
    static final int STAND = 0, RUN = 1, RECEIVE = 3, RUN_UP = 12, TACKLE = 20, OFF = 75, CHASE = 91;
    // Pitch length, width and the goal posts' x.
    static final int LENGTH = 32015, WIDTH = 16942, POST_LEFT = 7447, POST_RIGHT = 9495;
    // Home positions (x, distance from the own goal line) of a 4-4-2, index 0 the keeper.
    private static final int[] HOME = {8471, 400, 2500, 5000, 6300, 4500, 10600, 4500, 14400, 5000, 2500, 9500,
        6300, 9000, 10600, 9000, 14400, 9500, 6800, 13000, 10100, 13000};
    // Ball offsets at the feet for the eight headings (x, y).
    static final int[] FEET = {0, 120, 85, 85, 120, 0, 85, -85, 0, -120, -85, -85, -120, 0, -85, 85};
    // Frames before the last kicker may touch the ball again, or anyone may rob the holder.
    static int touchDelay;
    /**
     * Set only by kick(); reach() skips this player until touchDelay has run out.
     */
    private static int[] lastKicker;
    // Per team, the outfield player nearest the ball (the one who goes for it).
    private static int[][] chasers = new int[2][];

    /**
     * Only static state and methods, so no instance is ever made.
     */
    private Board() {
    }

    // The y of the goal line team t attacks.
    static int goalY(int team) {
        // Bit 0 set means the team attacks the y = 0 line and so defends the LENGTH end.
        return (playerFlags[team][0] & 1) != 0 ? 0 : LENGTH;
    }

    // Length of (dx, dy), to about 16 units.
    static int distance(int dx, int dy) {
        // Dropping the low 4 bits keeps the squares small, and the result is a multiple of 16:
        // (300, 400) becomes (18, 25), giving about 16 * 30 = 480 against the true 500.
        dx >>= 4;
        dy >>= 4;
        return GeometryUtil.sqrtInt(dx * dx + dy * dy) << 4;
    }

    // Puts every player of both teams at home (the kick-off team's player 10 on the centre spot
    // with the ball) and stops them.
    static void lineUp(int kickOff) {
        // Clearing the flags also drops 0x80, so a shot's flag does not survive into the kick-off.
        ball[10] = 0;
        for (int t = 0; t < 2; t++) {
            applyLayer(cells[t][0], playerFlags[t], t);
        }
        // If player 10 has been sent off (card 2), player 9 takes the kick-off.
        int[] p = cells[kickOff][cells[kickOff][10][43] == 2 ? 9 : 10];
        // 8471 is half the width and 16007 half the length, so he starts 150 left of the centre
        // spot; give() then moves the ball to his feet.
        p[0] = 8471 - 150;
        p[1] = 16007;
        give(p, kickOff);
    }

    // The player takes the ball at his feet.
    static void give(int[] player, int team) {
        // The old owner's team is read before ball[14] is overwritten, so a change of possession
        // can be told.
        int was = ball[14] & 1;
        // Only 0x80 survives, so the in-flight and passed bits are dropped when a player takes the
        // ball.
        ball[10] = ball[10] & 0x80 | 0x20;
        ball[14] = player[13] << 1 | team;
        ball[5] = 0;
        ball[6] = 0;
        ball[7] = 0;
        // For 12 frames nobody can rob the new holder.
        touchDelay = 12;
        if (was != team && (playerFlags[team][0] & 2) != 0) {
            Controller.ballWon = true;
        }
        // Once the ball is held, nobody keeps running to where it lands or chasing it.
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                if (cells[t][i][22] == RECEIVE || cells[t][i][22] == CHASE) {
                    cells[t][i][22] = STAND;
                }
            }
        }
        // Puts the ball at the feet at once rather than on the next frame.
        keepAtFeet();
    }

    // The ball's owner kicks it toward (tx, ty): 1 along the ground to arrive there, 2 a shot at
    // goal, 3 lofted to land there.
    static void kick(int tx, int ty, int kind) {
        // ball[14] still names the last holder, so this kicker is whoever touched the ball last.
        int[] kicker = ballOwner();
        int dx = tx - ball[0];
        int dy = ty - ball[1];
        // The floor of 1 avoids a division by zero when the target is the ball's own position.
        int d = GeometryUtil.max(distance(dx, dy), 1);
        // A rolling ball loses a sixteenth of its speed a frame, so d / 16 stops at the target; a
        // lofted one is 20 frames in the air.
        int speed = kind == 2 ? 900 : kind == 3 ? d / 20 : GeometryUtil.min(d / 16 + 16, 900);
        // A ground pass of 3200 straight up the pitch gets speed 3200 / 16 + 16 = 216, so its
        // velocity is (0, 216).
        ball[5] = dx * speed / d;
        ball[6] = dy * speed / d;
        // moveBall() takes 20 a frame off the vertical speed, so a lofted ball that starts at 200
        // is back down after about 20 frames, which matches d / 20.
        ball[7] = kind == 3 ? 200 : kind == 2 ? 80 : 0;
        // A shot carries 0x80, so moveBall() applies no rolling slow-down to it; passes carry
        // 0x2000 and 0x40.
        ball[10] = kind == 2 ? 0xC0 : 0x2040;
        ballTarget[0] = tx;
        ballTarget[1] = ty;
        // Field 27 plays the kick animation for four frames (see step()).
        kicker[27] = 4;
        lastKicker = kicker;
        // The kicker cannot touch his own kick for 6 frames.
        touchDelay = 6;
        // Cleared by any kick that is not a shot.
        shooter = kind == 2 ? kicker : null;
        Controller.ballLoose = true;
    }

    // One step of every player and the ball.
    static void refresh() {
        // The owner is read before anyone moves, so every player steers from the same frame.
        int[] owner = ballOwned() ? ballOwner() : null;
        for (int t = 0; t < 2; t++) {
            // The chasers for both teams are found before any player steers, so moving one does
            // not change who chases for the other.
            chasers[t] = nearest(t);
        }
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] p = cells[t][i];
                if (p[43] == 2) {
                    // Sent off: he walks to the nearer touchline, then stays off the pitch.
                    p[3] = p[22] != OFF ? 0 : p[0] < WIDTH / 2 ? -80 : 80;
                    // Until something else sets his state to OFF, his velocity is 0; after that he
                    // walks at 80 toward the nearer touchline.
                    p[4] = 0;
                    // step() allows up to 1500 past the touchline, so 1400 is always reachable;
                    // back in STAND, the line above stops him on the next frame.
                    if (p[0] < -1400 || p[0] > WIDTH + 1400) {
                        p[22] = STAND;
                    }
                } else if (Controller.phase == 2 && p != controlledPlayer && !(Controller.gameMode == 2 && t == 1 && i > 0)) {
                    steer(p, t, i, owner);
                }
                // step() runs for everyone, including sent-off and key-controlled players.
                step(p, i);
            }
        }
        // The referee keeps 1500 to the side of the ball, and goes up to a player he books.
        int[] ref = refs[focus];
        // In phase 0x10000 the referee heads to the offender, 300 to his side; otherwise he keeps
        // 1500 to the side of the ball, on the side toward the middle.
        int[] at = Controller.phase == 0x10000 ? Controller.offender : ball;
        runTo(ref, at[0] + (at[0] < 8471 ? 1 : -1) * (at == ball ? 1500 : 300), at[1], 200);
        // Index 1 keeps the keeper's animations away from the referee.
        step(ref, 1);
        // The ball moves last, so reach() sees this frame's positions.
        moveBall();
    }

    // The team's outfield player nearest the ball (a sent-off player is not counted).
    static int[] nearest(int team) {
        // Returns null when all ten outfield players have been sent off; the keeper (index 0) is
        // never picked.
        int[] best = null;
        for (int i = 1; i < 11; i++) {
            int[] p = cells[team][i];
            if (p[43] != 2 && (best == null || distance(p[0] - ball[0], p[1] - ball[1]) < distance(best[0] - ball[0], best[1] - ball[1]))) {
                best = p;
            }
        }
        return best;
    }

    // Moves a record by its velocity and picks its animation: run, stand, a keeper's, a kick's.
    private static void step(int[] p, int i) {
        // Records can go up to 1500 past each line but no further.
        p[0] = GeometryUtil.min(GeometryUtil.max(p[0] + p[3], -1500), WIDTH + 1500);
        p[1] = GeometryUtil.min(GeometryUtil.max(p[1] + p[4], -1500), LENGTH + 1500);
        // 1 is the run animation and 16 the stand; a still player keeps his last heading.
        int anim = p[3] != 0 || p[4] != 0 ? 1 : 16;
        if (p[3] != 0 || p[4] != 0) {
            p[17] = heading(p[3], p[4]);
        }
        // The keeper's animation overrides run and stand, and during a kick he gets 4 instead of
        // 2.
        if (i == 0) {
            anim = 3;
        }
        if (p[27] > 0) {
            p[27]--;
            anim = i == 0 ? 4 : 2;
        }
        // The animation tick restarts only when the animation changes.
        if (p[51] != anim) {
            p[51] = anim;
            p[50] = 0;
        }
    }

    // The player slides in at the ball.
    static void slide(int[] p) {
        // The floor of 1 avoids a division by zero when he is already on the ball. The slide runs
        // at 260.
        int d = GeometryUtil.max(distance(ball[0] - p[0], ball[1] - p[1]), 1);
        p[22] = TACKLE;
        // The slide lasts 6 frames, counted down in steer().
        p[26] = 6;
        p[3] = (ball[0] - p[0]) * 260 / d;
        p[4] = (ball[1] - p[1]) * 260 / d;
    }

    // Sets the velocity of a player the keys do not move.
    private static void steer(int[] p, int t, int i, int[] owner) {
        int tx = ball[0];
        int ty = ball[1];
        int speed = 140;
        // own is the y of the goal line this team defends.
        int own = LENGTH - goalY(t);
        switch (p[22]) {
        case RUN:
            tx = p[23];
            ty = p[24];
            break;
        case RECEIVE:
            tx = ballTarget[0];
            ty = ballTarget[1];
            break;
        case CHASE:
            break;
        case TACKLE:
            // Returning before runTo() keeps the slide's velocity until the count runs out.
            if (--p[26] <= 0) {
                p[22] = STAND;
            }
            // No runTo(), so a sliding player keeps the velocity slide() gave him.
            return;
        case STAND:
            if (i == 0) {
                // The keeper walks across his goal mouth with the ball.
                tx = GeometryUtil.min(GeometryUtil.max(ball[0], POST_LEFT - 300), POST_RIGHT + 300);
                ty = own == 0 ? 300 : LENGTH - 300;
                speed = 60;
                break;
            }
            // In game mode 5, outfield players in STAND do not move.
            if (Controller.gameMode == 5) {
                p[3] = 0;
                p[4] = 0;
                return;
            }
            // Only the computer's side (flag bit 1 clear) slides, only when the other team holds
            // the ball, and then only on one draw in sixteen.
            if (p == chasers[t] && owner != null && (ball[14] & 1) != t && (playerFlags[t][0] & 2) == 0
                    && distance(p[0] - ball[0], p[1] - ball[1]) < 700 && (GeometryUtil.nextRandom() & 15) == 0) {
                // The computer's chaser near the holder slides in now and then.
                slide(p);
                return;
            }
            if (p == owner) {
                // A computer player with the ball runs at the goal he attacks.
                tx = 8471;
                ty = LENGTH - own;
                speed = 120;
            } else if (p != chasers[t] || owner != null && (ball[14] & 1) == t) {
                // The others keep their home place, pushed up or back by half the ball's distance
                // from halfway; the forwards sprint to get a stride past the other side's last
                // defender.
                tx = p[11];
                // Example: a defender with home depth 4500, when the ball is 24007 from his own
                // line, goes to 4500 + 4000 = 8500. The depth is kept at least 1500 from either
                // goal line.
                int depth = GeometryUtil.min(GeometryUtil.max(p[12] + (GeometryUtil.abs(ball[1] - own) - 16007) / 2, 1500), LENGTH - 1500);
                // Forwards (index 9 and 10) aim 400 past the other side's offside line, toward the
                // goal they attack. A chaser whose team lacks the ball skips this block and runs
                // at the ball at 140.
                ty = i >= 9 ? Controller.offsideLine[1 - t] + (own == 0 ? 400 : -400) : own == 0 ? depth : LENGTH - depth;
                speed = i >= 9 ? 220 : speed;
            }
            break;
        default:
            p[3] = 0;
            p[4] = 0;
            return;
        }
        // The computer's side runs 20 slower or faster a step of the difficulty (vars[213]).
        runTo(p, tx, ty, speed + ((playerFlags[t][0] & 2) == 0 ? (Config.vars[213] - 1) * 20 : 0));
    }

    // Sets the velocity that takes the record to (tx, ty) at most speed a frame.
    private static void runTo(int[] p, int tx, int ty, int speed) {
        int dx = tx - p[0];
        int dy = ty - p[1];
        int d = distance(dx, dy);
        // Within one frame's reach, the record lands exactly on the target instead of
        // overshooting.
        if (d <= speed) {
            p[3] = dx;
            p[4] = dy;
        } else {
            p[3] = dx * speed / d;
            p[4] = dy * speed / d;
        }
    }

    // Heading 0..255 of a movement: 0 along +y, 64 along +x, 128 along -y, 192 along -x.
    static int heading(int dx, int dy) {
        int ax = GeometryUtil.abs(dx);
        int ay = GeometryUtil.abs(dy);
        // One component at least twice the other gives a straight heading. (100, 250) gives 0,
        // while (100, 150) gives the diagonal 32.
        if (ay >= ax << 1) {
            return dy > 0 ? 0 : 128;
        }
        if (ax >= ay << 1) {
            return dx > 0 ? 64 : 192;
        }
        return dy > 0 ? (dx > 0 ? 32 : 224) : (dx > 0 ? 96 : 160);
    }

    private static void keepAtFeet() {
        int[] owner = ballOwner();
        // Adding 16 rounds the heading to the nearest of eight 32-wide sectors. Heading 64 (+x)
        // gives dir 2, so FEET offsets (120, 0); heading 240 wraps to dir 0.
        int dir = (owner[17] + 16 & 0xff) >> 5;
        ball[0] = owner[0] + FEET[dir << 1];
        ball[1] = owner[1] + FEET[(dir << 1) + 1];
        ball[2] = 0;
        // The held ball's speed is the holder's larger velocity component, worked out the same way
        // as for a loose ball below.
        ball[3] = GeometryUtil.max(GeometryUtil.abs(owner[3]), GeometryUtil.abs(owner[4]));
    }

    // The ball at the owner's feet, or rolling and flying; a player who reaches it takes it, and a
    // player of the other team who reaches the ball at a holder's feet robs him.
    private static void moveBall() {
        if (touchDelay > 0) {
            touchDelay--;
        }
        if (ballOwned()) {
            keepAtFeet();
            // The holder can only be robbed in phase 2, and only once touchDelay has run out.
            if (touchDelay == 0 && Controller.phase == 2) {
                reach(1 - (ball[14] & 1));
            }
            return;
        }
        // Sub-steps of at most 128 keep a fast ball from passing through the 250 reach radius. A
        // 900 ball takes 8 steps of 112, so the remainder of 4 is lost.
        int steps = GeometryUtil.max(GeometryUtil.abs(ball[5]), GeometryUtil.abs(ball[6])) / 128 + 1;
        for (int s = 0; s < steps; s++) {
            ball[0] += ball[5] / steps;
            ball[1] += ball[6] / steps;
            // The first player within reach stops the ball partway through its movement.
            if (reach(-1)) {
                return;
            }
        }
        ball[2] += ball[7];
        // The fall speed grows by 20 a frame while the ball is in the air.
        if (ball[2] > 0) {
            ball[7] -= 20;
        } else {
            ball[2] = 0;
            ball[7] = 0;
            // A ball on the ground with 0x80 (a shot) is never slowed. Others lose a sixteenth a
            // frame and stop once below 16.
            if ((ball[10] & 0x80) == 0) {
                for (int k = 5; k < 7; k++) {
                    ball[k] = GeometryUtil.abs(ball[k]) < 16 ? 0 : ball[k] - ball[k] / 16;
                }
            }
        }
        ball[3] = GeometryUtil.max(GeometryUtil.abs(ball[5]), GeometryUtil.abs(ball[6]));
        if (ball[3] == 0) {
            // A stopped ball loses its in-flight and passed bits.
            ball[10] &= ~0x2040;
        }
    }

    // The nearest player of the team (-1: of either) within reach of the ball takes it.
    private static boolean reach(int team) {
        // Nobody reaches a ball higher than 250, and reaching only happens in phases 2 and 1024.
        if (ball[2] > 250 || Controller.phase != 2 && Controller.phase != 1024) {
            return false;
        }
        int[] best = null;
        int bestTeam = 0;
        int bestDistance = 0;
        for (int t = 0; t < 2; t++) {
            for (int i = 0; i < 11; i++) {
                int[] p = cells[t][i];
                int d = distance(p[0] - ball[0], p[1] - ball[1]);
                // The last kicker is skipped while touchDelay runs. On equal distances, the player
                // found first wins, so team 0 and lower indexes.
                if ((team < 0 || team == t) && d < 250 && (p != lastKicker || touchDelay == 0) && p[43] != 2
                        && (best == null || d < bestDistance)) {
                    best = p;
                    bestTeam = t;
                    bestDistance = d;
                }
            }
        }
        if (best != null) {
            give(best, bestTeam);
        }
        return best != null;
    }

    // The player takes up a state; x, y (when not both 0) are where a RUN goes.
    static void applyCell(int[] player, int team, int x, int y, int state) {
        player[22] = state;
        // (0, 0) keeps the old target, so the origin cannot be set as a target.
        if (x != 0 || y != 0) {
            player[23] = x;
            player[24] = y;
        }
    }

    // Lines the team up at home, in the half its flags give, standing; the player becomes the
    // team's key player: the one the keys move for the human team, the one who goes for the ball
    // for the other.
    static void applyLayer(int[] player, short[] flags, int team) {
        for (int i = 0; i < 11; i++) {
            int[] p = cells[team][i];
            // Sent-off players stay where they are.
            if (p[43] == 2) {
                continue;
            }
            p[0] = p[11];
            // With bit 0 set, the team defends the LENGTH end, so depths are measured back from
            // it.
            p[1] = (flags[0] & 1) != 0 ? LENGTH - p[12] : p[12];
            p[3] = 0;
            p[4] = 0;
            // Each player faces the goal his team attacks.
            p[17] = (flags[0] & 1) != 0 ? 128 : 0;
            p[22] = STAND;
        }
        if ((flags[0] & 2) != 0) {
            controlledPlayer = player;
        } else if (player[13] != 0) {
            // The keeper (index 0) is never set to CHASE.
            player[22] = CHASE;
        }
    }

    // The player takes up a state; 3 (RECEIVE) runs to where the ball lands.
    static void placeCell(int[] player, int state) {
        player[22] = state;
        // The target is copied now; a later kick does not move it.
        player[23] = ballTarget[0];
        player[24] = ballTarget[1];
    }

    // Clears a team's records and gives each its index, home place, stamina slot and name.
    static void resetTeam(int team) {
        for (int i = 0; i < 11; i++) {
            int[] p = cells[team][i];
            for (int f = 0; f < 55; f++) {
                p[f] = 0;
            }
            p[11] = HOME[i << 1];
            p[12] = HOME[(i << 1) + 1];
            p[13] = i;
            // Team 0 uses stamina slots 0..10 and team 1 uses 11..21.
            p[45] = team * 11 + i;
            p[51] = 16;
            // In a competition, team 0's names follow the squad order kept in vars[10..20];
            // otherwise the index is used.
            p[54] = team == 0 && Config.vars[194] == 2 ? Config.vars[10 + i] : i;
        }
    }

    static boolean ballOwned() {
        return (ball[10] & 0x20) != 0;
    }

    // The record of the ball's owner.
    static int[] ballOwner() {
        // Bit 0 is the team and the rest is the index within the team.
        return cells[ball[14] & 1][ball[14] >> 1];
    }
}
