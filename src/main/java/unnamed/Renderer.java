package unnamed;

/**
 * Plays the preview animation of an option selector (menu commands 31 and 32).
 */
final class Renderer {
    private Renderer() {
    }

    static void playAnim(int first, int second, int param) {
    }
}
