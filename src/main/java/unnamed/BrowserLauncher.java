package unnamed;

public final class BrowserLauncher {
    // Hands the url to the midlet and asks it to quit
    public static boolean launchBrowser(final ShortString url, final boolean b) {
        final String string = TextConverter.toJavaString(url);
        final GameMidlet midlet = GameMidlet.instance;
        boolean exitCalled = false;

        // Reads the "Browser-Launch-Enabled" property; the value is not used
        final ShortString key = TextConverter.fromString("Browser-Launch-Enabled");
        final StateHolder holder = new StateHolder();
        String temp;
        // The property value is copied into holder.state.text and also kept in temp.
        holder.state.text.copyFrom(TextConverter.fromString(temp = holder.state.getProperty(TextConverter.toJavaString(key))));
        final String value = TextConverter.toJavaString(holder.state.text);
        try {
            // The order matters: the URL is set before quitting so the midlet can open it on exit.
            midlet.markUrlRequested();
            midlet.setUrl(string);
            midlet.quitGame();
            // Stays false if any step throws.
            exitCalled = true;
        } catch (Throwable t) {
        }

        return exitCalled;
    }

}
