/*
 * Converts between Java strings and ShortString, which holds chars as a zero-terminated short
 * array. fromString adds the terminator; lengthOf and toJavaString stop at the first 0.
 */
package unnamed;

public final class TextConverter {
    // Zero-terminated copy of the string's chars.
    public static ShortString fromString(String s) {
        // Each char is cast to short, and casting back with (char) restores it, so values above
        // 32767 round-trip through negative shorts.
        char[] src = s.toCharArray();
        short[] shorts = new short[src.length + 1];
        for (int i = 0; i < src.length; i++) {
            shorts[i] = (short) src[i];
        }
        shorts[shorts.length - 1] = 0;
        return new ShortString(shorts);
    }

    /**
     * toJavaString later needs src to contain a 0.
     */
    public static ShortString wrap(short[] src) {
        return new ShortString(src);
    }

    public static short[] getShorts(ShortString buf) {
        return buf.chars;
    }

    /**
     * Counts the cells before the first 0; the array must contain a 0, or the scan throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int lengthOf(short[] cells) {
        int i;
        for (i = 0; cells[i] != 0; i++) {
        }
        return i;
    }

    public static String toJavaString(ShortString src) {
        int len = lengthOf(src.chars);
        char[] out = new char[len];
        for (int i = 0; i < len; i++) {
            out[i] = (char) src.chars[i];
        }
        return new String(out);
    }
}
