package unnamed;

/**
 * Plays the preview animation of an option selector (menu commands 31 and 32): a ball crossing a
 * strip of pitch at the chosen speed, seen near or far, with a marker for each difficulty level.
 */
final class Renderer {
    static int speed;
    static int camera;
    static int level;
    // Frames since the preview started (Config.finishStep moves it on).
    static int frame;

    private Renderer() {
    }

    static void playAnim(int first, int second, int param) {
        speed = first;
        camera = second;
        level = param;
        frame = 0;
    }

    static void paint(GraphicsWrapper graphics, int x, int y) {
        int height = camera == 0 ? 60 : 40;
        int size = camera == 0 ? 12 : 8;
        graphics.setColor(0x2e8b3a);
        graphics.fillRect(x, y, 200, height);
        graphics.setColor(0xd02020);
        for (int i = 0; i <= level; i++) {
            graphics.fillRect(x + 170 - 20 * i, y + height / 2 - 6, 8, 12);
        }
        graphics.setColor(0xffffff);
        graphics.fillRect(x + frame * (speed + 1) * 3 % (200 - size), y + (height - size) / 2, size, size);
    }
}
