package unnamed;

/**
 * The game is drawn upright at 360x480; a view wider than it is tall is the orientation it does
 * not support.
 */
public final class OrientationCheck {
	public static boolean isPortrait() {
		Point3i size = ViewHolder.getScreenSize();
		// A square view also counts as upright.
		return size.values[0] <= size.values[1];
	}
}
