package unnamed;

/**
 * Wraps one AppPropertyReader that is created with the holder; BrowserLauncher reads properties
 * through it.
 */
public final class StateHolder {
    public AppPropertyReader state;

    public StateHolder() {
        this.state = new AppPropertyReader();
    }

}
