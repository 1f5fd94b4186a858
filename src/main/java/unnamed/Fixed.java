package unnamed;

public final class Fixed {
    // Converts an integer to 16.16 fixed point
    public static int toFixed(int value) {
        // Every conversion bumps the shared counter. Example: 3 becomes 196608 (3 * 65536); values
        // beyond about ±32767 overflow.
        Counter.increment();
        return value << 16;
    }
}
