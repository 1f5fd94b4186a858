/*
 * A Screen whose constructor always passes a 360 by 480 size.
 */
package unnamed;

public final class MainScreen extends Screen {
    public MainScreen() {
        super(360, 480);
    }
}
