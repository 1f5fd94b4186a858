package unnamed;

// Timed range check. start() arms it (mode 1) and picks a position: random
// in 0..99 when fixedBand is 0, otherwise 0. Once mode is back to 0,
// getStatus() returns 2 if the position lies inside one of the rangeCount
// [lo,hi] bands (or inside 19..60 when fixedBand is set), else 1.
// Modes 1 and 3 return 0; any other mode returns 1.
// Controller.tickMeter ticks it: the bands (on the 0..100 bar of position) are laid out on its
// first tick; cursorSpeed is the cursor's speed in units a second (its sign the direction),
// accumulated the milliseconds run so far, lastTick the game time of the last tick.
public final class ZoneTracker {
    public static int mode;
    public static int fixedBand;
    public static int cursorSpeed;
    public static int rangeCount;
    public static int[] ranges;
    public static int position;
    public static boolean hitPending;

    static boolean pendingStart;
    static long startTime;
    static long duration;
    static long accumulated;
    static long lastTick;

    public static void start(int count, int durationMs, int band, int speed) {
        hitPending = false;
        rangeCount = count;
        duration = durationMs;
        fixedBand = band;
        cursorSpeed = speed;
        mode = 1;
        startTime = System.currentTimeMillis();
        accumulated = 0L;
        lastTick = 0L;
        // Random mode picks 0..99; abs keeps negative random values in range.
        if (fixedBand == 0) {
            // abs is applied after the remainder, so the position stays in 0..99.
            position = GeometryUtil.abs(GeometryUtil.nextRandom() % 100);
        } else {
            position = 0;
            pendingStart = true;
        }
    }

    public static void stop() {
        if (mode == 1) {
            mode = 0;
        }
    }

    public static int getStatus() {
        // A pending hit is reported once as a miss before any mode check.
        if (hitPending) {
            hitPending = false;
            return 1;
        }
        if (mode == 0) {
            int found = 0;
            if (fixedBand == 0) {
                for (int idx = 0; idx < rangeCount; idx++) {
                    // ranges holds lo,hi pairs, so pair idx sits at 2*idx and 2*idx+1, both bounds
                    // inclusive.
                    if (position >= ranges[(idx << 1)] && position <= ranges[(idx << 1) + 1]) {
                        found = 1;
                        break;
                    }
                    found = 0;
                }
            } else {
                int pos = position;
                found = (pos >= 19 && pos <= 60) ? 1 : 0;
            }
            return found != 0 ? 2 : 1;
        }
        if (mode == 1 || mode == 3) {
            return 0;
        }
        return 1;
    }

    /**
     * Gives the gap from the position to the nearest band edge outside it, capped at 100; 100 is
     * also returned when the position sits inside a band.
     */
    public static int getDistance() {
        int best = 100;
        for (int idx = 0; idx < rangeCount; idx++) {
            if (position < ranges[(idx << 1)] && ranges[(idx << 1)] - position < best) {
                best = ranges[(idx << 1)] - position;
            }
            if (position > ranges[(idx << 1) + 1] && position - ranges[(idx << 1) + 1] < best) {
                best = position - ranges[(idx << 1) + 1];
            }
        }
        return best;
    }
}
