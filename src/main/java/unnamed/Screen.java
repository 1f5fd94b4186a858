/*
 * Forwards painting, widget adding and removal, and link opening to a root BrowserBridge
 * container, which is always built as 360 by 480 whatever size the constructor receives.
 */
package unnamed;

public class Screen {
    private Container root = new BrowserBridge(this, 360, 480);

    public Screen(int w, int h) {
    }

    protected final void paint(GraphicsWrapper g) {
        this.root.paint(g);
    }

    protected final void addWidget(CompactString widget) {
        this.root.add(widget);
    }

    protected final void removeWidget(CompactString widget) {
        this.root.remove(widget);
    }

    // Opens the link widget at index (the front end's link page).
    protected final void open(int index) {
        this.root.open(index);
    }

    /**
     * Static helper that passes the URL to FontUtil.openUrl.
     */
    protected static void openUrl(String url) {
        FontUtil.openUrl(url);
    }
}
