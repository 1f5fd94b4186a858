/*
 * Keeps the current drawing surface in one static field. setScreenSize replaces it with a new
 * surface of the given size and returns true, and getScreenSize needs that call to have run first.
 */
package unnamed;

public final class ViewHolder {
    public static Surface context;

    public static boolean setScreenSize(final Point3i size) {
        final Surface context = new Surface(size);
        ViewHolder.context = null;
        ViewHolder.context = context;
        return true;
    }

    public static Point3i getScreenSize() {
        return ViewHolder.context.size;
    }
}
