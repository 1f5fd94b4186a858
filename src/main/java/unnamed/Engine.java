package unnamed;

/**
 * Callbacks that the loop drives: timed input and update calls, painting, and start, pause and
 * resume.
 */
public interface Engine {
    void keyPressed(int key, long now);

    void keyReleased(int key, long now);

    void update(long now);

    void pointerPressed(int x, int y, long now);

    void pointerReleased(int x, int y, long now);

    void paint(GraphicsWrapper graphics);

    void start();

    void pause();

    void resume();
}
