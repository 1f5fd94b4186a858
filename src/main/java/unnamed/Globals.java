package unnamed;

/**
 * Holds one shared instance per service; each getInstance creates its instance here on first use.
 */
public final class Globals {

    public unnamed.Clock application;
    public unnamed.KeyMap display;
    public unnamed.VibrationController timer;
    public unnamed.ScreenManager screens;
    public unnamed.PointerState audio;
    public unnamed.BrowserService browser;

}
