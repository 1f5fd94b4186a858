/*
 * Copies the first count shorts from one array into another.
 */
package unnamed;

public final class ShortArrays {

    public static void copyShorts(short[] src, short[] dst, int count) {
        System.arraycopy(src, 0, dst, 0, count);
    }

}
