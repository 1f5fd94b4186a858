/*
 * Keeps one lazily created BrowserService in GameMidlet.globals and passes non-empty URLs to
 * BrowserLauncher.
 */
package unnamed;

public final class BrowserService {

    public BrowserService() {
        new BrowserLauncher();
    }

    public static BrowserService getInstance() {
        final Globals globals;
        // Later calls reuse the stored instance, so every caller shares one service.
        if ((globals = GameMidlet.globals).browser == null) {
            globals.browser = new BrowserService();
        }
        return globals.browser;
    }

    // Opens the url unless it is empty
    public final boolean openUrl(final ShortString url) {
        // A zero first byte counts as an empty URL, and chars must hold at least one element.
        if (url.chars[0] == 0) {
            return false;
        }
        return BrowserLauncher.launchBrowser(url, true);
    }
}
