package unnamed;

/**
 * Plays the preview animation of the Match settings page (menu commands 31 and 32): a ball crossing
 * a strip of pitch at the chosen speed, the last defender's line when offside is called, and a
 * marker for each difficulty level.
 */
final class SettingsPreview {
    static int speed;
    static int offside;
    static int level;
    // Frames since the preview started (Config.advancePreview moves it on).
    static int frame;

    private SettingsPreview() {
    }

    static void start(int speed, int offside, int level) {
        SettingsPreview.speed = speed;
        SettingsPreview.offside = offside;
        SettingsPreview.level = level;
        frame = 0;
    }

    static void paint(GraphicsWrapper graphics, int x, int y) {
        graphics.setColor(0x2e8b3a);
        graphics.fillRect(x, y, 200, 60);
        graphics.setColor(0xd02020);
        // Draws level + 1 markers, 20 px apart, leftwards from x + 170; level 2 draws them at 170,
        // 150 and 130.
        for (int i = 0; i <= level; i++) {
            graphics.fillRect(x + 170 - 20 * i, y + 24, 8, 12);
        }
        if (offside != 0) {
            graphics.setColor(0xffe000);
            // Drawn at the strip's middle, x + 100.
            graphics.fillRect(x + 100, y, 2, 60);
        }
        graphics.setColor(0xffffff);
        // The ball moves 3 * (speed + 1) px per frame (9 at speed 2). It wraps at 188, which is
        // 200 minus the ball's 12, so it stays inside the strip.
        graphics.fillRect(x + frame * (speed + 1) * 3 % 188, y + 24, 12, 12);
    }
}
