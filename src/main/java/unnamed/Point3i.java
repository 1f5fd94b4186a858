/*
 * Holds three int coordinates in a three-element array; the copy constructor copies each element,
 * so the two points never share an array.
 */
package unnamed;

public final class Point3i {
    public int[] values = new int[3];

    public Point3i() {
    }

    public Point3i(Point3i other) {
        values[0] = other.values[0];
        values[1] = other.values[1];
        values[2] = other.values[2];
    }

    public Point3i(int x, int y, int z) {
        values[0] = x;
        values[1] = y;
        values[2] = z;
    }

    public final int getX() {
        return values[0];
    }

    public final int getY() {
        return values[1];
    }
}
