/*
 * Holds three shorts in values, all zero after either constructor; the byte argument is ignored.
 */
package unnamed;

// Small POJO: three shorts.
public final class ShortTriple {
    public short[] values;

    public ShortTriple(byte marker) {
        values = new short[3];
    }

    public ShortTriple() {
        values = new short[3];
        values[0] = 0;
        values[1] = 0;
        values[2] = 0;
    }
}
