/*
 * Shared references to the application and its services, reached through GameMidlet.globals;
 * BrowserService fills browser on its first use.
 */
package unnamed;

public final class Globals {

    public unnamed.GameApp application;
    public unnamed.KeyMap keyMap;
    public unnamed.VibrationController vibration;
    public unnamed.SoundManager sound;
    public unnamed.PointerState pointer;
    public unnamed.BrowserService browser;

}
