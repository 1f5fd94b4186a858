/*
 * Static math helpers for 8-bit angles, where 256 is a full turn. They include a table-driven
 * angle of a vector, a linear congruential random number, an integer square root, wrap-aware angle
 * tests, and segment intersection in 1/256 fixed point. intersect reads the four points in polygon
 * and writes into point, so both must be set up before the call.
 */
package unnamed;

public final class GeometryUtil {
    public static int[] table;
    public static byte[] angleTable; // Angle lookup table
    private static long randomSeed;
    public static int[][] polygon; // Two segments: points 0-1 and 2-3
    public static int[] point; // Intersection result

    static {
        // Angles run 0..255 from +y toward +x: 64 is +x, 128 is -y, 192 is -x. In a 64-step
        // block the smaller side over the larger gives the angle from the nearer axis (+y, or +x
        // when swapped); the negative flags mirror it. Entries 512..518 are the diagonals.
        angleTable = new byte[519];
        for (int i = 0; i < 519; ++i) {
            // Below 512 the index is the flags plus a 0..63 ratio. For the diagonal entries, (i -
            // 512) << 6 rebuilds the 64, 128 and 256 flags from the low three bits, with a base
            // angle of 32.
            final int flags = i < 512 ? i : (i - 512) << 6;
            int a = i < 512 ? 0 : 32;
            // Picks the nearest angle step for ratio/64. For i = 32 (ratio 0.5), the loop passes a
            // = 18, since tan(18.5π/128)·64 ≈ 31.2. It stops at 19, since the same value is about
            // 33.2, which matches atan(0.5) ≈ 18.9 steps.
            while (i < 512 && a < 32 && Math.tan((a + 0.5) * Math.PI / 128) * 64 <= (i & 63)) {
                ++a;
            }
            if ((flags & 64) != 0) {
                a = 64 - a;
            }
            if ((flags & 128) != 0) {
                a = 128 - a;
            }
            if ((flags & 256) != 0) {
                a = 256 - a;
            }
            angleTable[i] = (byte) a;
        }
    }

    public GeometryUtil() {
        table = null;
        angleTable = null;
    }

    /**
     * Packs the signs and order of |dx| and |dy| into flags, then reads the table at flags plus
     * (smaller << 6) / larger. For dx = 1 and dy = 2 the index is 32, giving 19. For dx = -3 and
     * dy = 0 the flags are 320 with ratio 0, giving 192 (-x). Both zero takes the diagonal path
     * and gives 32. The byte cast wraps 256 to 0. Any exception leaves the result at 0.
     */
    public static int angleOf(int dx, int dy) {
        int result = 0;
        try {
            int flags = 0;
            if (dx < 0) {
                flags = 256;
                dx = -dx;
            }
            if (dy < 0) {
                flags |= 0x80;
                dy = -dy;
            }
            if (dx == dy) {
                result = (angleTable[512 + (flags >> 6)] & 0xFF);
            } else {
                if (dy < dx) {
                    flags |= 0x40;
                    final int tmp = dx;
                    dx = dy;
                    dy = tmp;
                }
                if (dy == 0) {
                    result = (angleTable[flags] & 0xFF);
                } else {
                    result = (angleTable[flags + ((dx << 6) / dy)] & 0xFF);
                }
            }
        } catch (Exception e) {
        }
        return result;
    }

    // Linear congruential generator
    public static int nextRandom() {
        // The private seed starts at 0, so the sequence repeats on each run; the first call
        // returns 12345 >> 16 = 0.
        return (int) ((randomSeed = randomSeed * 1103515245L + 12345L) >> 16);
    }

    public static int sqrtInt(final int n) {
        // Zero and negative inputs return 1.
        if (n <= 0) {
            return 1;
        }
        int guess = n;
        int prev;
        // Newton steps from n downward. For n = 10 the guesses are 10, 5, 3, 3, and the loop stops
        // when a guess does not fall, returning 3.
        do {
            prev = guess;
            guess = (guess + n / prev) >> 1;
        } while (guess < prev && guess > 0);
        // The last step that stopped falling overshot, so the guess before it is the floor root.
        return prev;
    }

    public static int max(final int a, final int b) {
        return (a >= b) ? a : b;
    }

    public static int min(final int a, final int b) {
        return (a <= b) ? a : b;
    }

    /**
     * Folds differences above 128 with 255 - diff. For a = 0 and b = 200 this gives 55.
     */
    public static int angleDiff(final int a, final int b) {
        int diff;
        if ((diff = a - b) < 0) {
            diff = -diff;
        }
        if (diff > 128) {
            diff = 255 - diff;
        }
        return diff;
    }

    public static boolean inRange(final int value, final int min, final int max) {
        int diff;
        // True when value lies on the arc that runs upward from min to max, modulo 256. For min =
        // 250, max = 10 and value = 3, the offset is 9, which is within the width of 16, so the
        // result is true.
        return ((diff = value - min) & 0xFF) >= 0 && (diff & 0xFF) <= ((max - min) & 0xFF) ? true : false;
    }

    // Smallest exponent i with 1 << i >= n, or -1
    public static int ceilLog2(final int n) {
        // For n = 5 this gives 3. A negative n gives 0, because 1 >= n. Above 1 << 30 the loop
        // reaches the negative 1 << 31 and returns -1.
        if (n == 0) {
            return -1;
        }
        for (int i = 0; i < 32; ++i) {
            if (1 << i >= n) {
                return i;
            }
        }
        return -1;
    }

    public static int abs(final int n) {
        return (n > 0) ? n : (-n);
    }

    public static boolean intersect(final boolean unbounded) {
        // Segment 0–1 is crossed with segment 2–3. t is the fraction along the first segment in
        // 1/256 units, and numer is zero for parallel segments, which leaves point unchanged. For
        // (0,0)–(10,0) and (5,-5)–(5,5), denom is 50 and numer is 100, so t = 128 and point is
        // (5,0).
        final int denom = (polygon[3][0] - polygon[2][0]) * (polygon[0][1] - polygon[2][1]) - (polygon[3][1] - polygon[2][1]) * (polygon[0][0] - polygon[2][0]);
        final int numer = (polygon[3][1] - polygon[2][1]) * (polygon[1][0] - polygon[0][0]) - (polygon[3][0] - polygon[2][0]) * (polygon[1][1] - polygon[0][1]);
        if (numer == 0) {
            return false;
        }
        final int t = (denom << 8) / numer;
        point[0] = polygon[0][0] + (t * (polygon[1][0] - polygon[0][0]) >> 8);
        point[1] = polygon[0][1] + (t * (polygon[1][1] - polygon[0][1]) >> 8);
        if (unbounded) {
            return true;
        }
        // Without unbounded, the point must lie inside the bounding box of both segments; the ends
        // count as inside.
        return (((point[0] >= polygon[0][0] && point[0] <= polygon[1][0]) || (point[0] <= polygon[0][0] && point[0] >= polygon[1][0])) && ((point[1] >= polygon[0][1] && point[1] <= polygon[1][1]) || (point[1] <= polygon[0][1] && point[1] >= polygon[1][1])) && ((point[0] >= polygon[2][0] && point[0] <= polygon[3][0]) || (point[0] <= polygon[2][0] && point[0] >= polygon[3][0])) && ((point[1] >= polygon[2][1] && point[1] <= polygon[3][1]) || (point[1] <= polygon[2][1] && point[1] >= polygon[3][1]))) ? true : false;
    }

    public static int distanceSquared(final int[] a, final int[] b) {
        final int dx;
        final int dy;
        return (dx = b[0] - a[0]) * dx + (dy = b[1] - a[1]) * dy;
    }

    public static boolean pointInRect(final int px, final int py, final int rx, final int ry, final int rw, final int rh) {
        // Both edges are inclusive, so the rectangle covers x from rx through rx + rw.
        return (px >= rx && px <= rx + rw && py >= ry && py <= ry + rh) ? true : false;
    }
}
