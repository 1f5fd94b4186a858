package unnamed;

/**
 * Match rules and control: the phase of play, the clock, the players taking part in the current
 * action and the flags the tutorial script waits for. Player references point into Board.cells.
 */
final class Controller {
    // Game mode: 1 friendly, 2 practice, 3 penalty shoot-out, 5 training course.
    static int gameMode;
    // Period: 0 first half, 1 second half, 2 and 3 extra time, 4 shoot-out.
    static int matchMode;
    // Phase of play and its sub-phase, one bit each.
    static int phase;
    static int subPhase;
    // Clock: minutes and seconds of the period, shown from the period's first minute.
    static int minutes;
    static int seconds;
    static int[] periodStart = new int[5];
    // The team the camera and pointers follow.
    static int controlTeam;
    // Players taking part in the current action, or null.
    static int[] runner;
    static int[] defender;
    static int[] marker;
    static int[] receiver;
    static int[] holder;
    static int[] extra;
    static int[] kickTarget;
    static int[] fallback;
    static int[] altSprite;
    static int[] lastTouch;
    static int[] positions;
    // Aim point of a shot or tackle, or null.
    static int[] target;
    // Players the tutorial script marks, or null.
    static int[] targetCell;
    static int[] nextCell;
    static int kickerTeam;
    static int kickerIndex;
    static int ownerIdx;
    static int holdFrames;
    static int outcome;
    static int variant;
    static boolean keyPressed;
    // Per team, the y of its last defender.
    static int[] offsideLine = new int[2];
    // Shoot-out: kicks taken and each team's five results.
    static int pendingCount;
    static boolean[][] penaltyResults = new boolean[2][5];
    static int activeCount;
    static int viewMode;
    static int hintState;
    static int scrollOffset;
    // Events of play the tutorial script waits for.
    static boolean resetNeeded;
    static boolean scoreFlag;
    static boolean lineCleared;
    static boolean bonusOn;
    static boolean stalled;
    static boolean gameOver;
    static boolean paused;
    static boolean holding;
    static boolean ballLoose;
    static boolean dashReady;
    static boolean penaltyAwarded;
    static boolean kickReady;
    static boolean cancelled;
    static boolean wasHit;
    static boolean fieldClear;
    static boolean redoRequested;

    private Controller() {
    }

    // The human team (the one whose flags carry bit 1).
    static int activeTeam() {
        return (Board.playerFlags[1][0] & 2) == 2 ? 1 : 0;
    }

    static boolean isTackling() {
        return false;
    }

    // Moves the player with the direction keys (0x1..0x8).
    static void onAction(int[] player, int keys) {
    }

    // Starts a kick (1, 2 or 3) toward the kicker's target.
    static void setPhase(int kind) {
    }

    static void setMode(int mode) {
    }

    static void release(int mode) {
    }

    static void clearSelection() {
        Board.selected = null;
    }

    // One tick of the skill meter (ZoneTracker): its first tick lays out the bands, then the cursor
    // sweeps the 0..100 bar back and forth at threshold units a second of game time; fire stops it
    // where it is shown, and so does running out of its duration.
    static void resolveRound() {
        if (ZoneTracker.mode != 1) {
            return;
        }
        long now = InputCanvas.currentTime();
        if (ZoneTracker.lastTick == 0L) {
            int count = ZoneTracker.rangeCount;
            if (ZoneTracker.ranges == null || ZoneTracker.ranges.length < count << 1) {
                ZoneTracker.ranges = new int[count << 1];
            }
            // A ranged meter scores in the painted 19..60 band; otherwise each equal part of the bar
            // gets one band 12 wide at a random place.
            for (int zone = 0; zone < count; zone++) {
                int low = ZoneTracker.useRanges != 0 ? 19
                        : zone * 100 / count + GeometryUtil.abs(GeometryUtil.nextRandom() % (100 / count - 12));
                ZoneTracker.ranges[zone << 1] = low;
                ZoneTracker.ranges[(zone << 1) + 1] = ZoneTracker.useRanges != 0 ? 60 : low + 12;
            }
            ZoneTracker.lastTick = now;
        }
        if ((GameState.inputKeys & 0x10) != 0 || ZoneTracker.accumulated >= ZoneTracker.duration) {
            ZoneTracker.stop();
            return;
        }
        int elapsed = GeometryUtil.min((int) (now - ZoneTracker.lastTick), 200);
        ZoneTracker.lastTick = now;
        ZoneTracker.accumulated += elapsed;
        int position = ZoneTracker.position + ZoneTracker.threshold * elapsed / 1000;
        // The cursor bounces off both ends; the sign of threshold is its direction.
        if (position > 100 || position < 0) {
            position = position > 100 ? 200 - position : -position;
            ZoneTracker.threshold = -ZoneTracker.threshold;
        }
        ZoneTracker.position = position;
    }

    static void drawHud() {
    }

    static void flushFrame() {
    }
}
