/*
 * Sets up the game application and runs its frame loop. The constructor configures GameApp, marks
 * the pointer ready and enables vibration. It then parses a bundled UTF-16BE properties file into
 * SDKMIDlet.properties, loads the codec text, and starts a SystemEngine that draws on an
 * InputCanvas. SDKMIDlet.instance2 must exist before construction. Each onUpdate keeps to a
 * FRAME_DELAY budget, gives the engine a clock that leaves out paused time, then renders and ticks
 * the canvas. Key and pointer events go straight to the InputCanvas.
 */
package unnamed;

import com.ea.sdk.SDKMIDlet;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Hashtable;

public final class GameLoop extends GameApp {

    /**
     * The frame budget in milliseconds, shared by onUpdate and advance.
     */
    static long FRAME_DELAY = 83L; // ~12 FPS target

    public InputCanvas inputCanvas;
    public Engine engine;
    public Codec codec;
    /**
     * Taken off the clock before engine.update, so time spent paused does not count as game time.
     */
    public long pausedTime; // Total time spent paused
    private long lastFrameTime; // Timestamp of the last frame
    private boolean enginePaused;
    private long frameStart; // Start time of the current frame

    public GameLoop() {
        configure(9, 0);
        configure(7, 0);
        configure(13, 0);
        configure(14, 0);
        configure(10, 0);
        init();

        PointerState.getInstance().markReady();
        VibrationController.getInstance().enable();

        // Load key=value pairs from the bundled properties file
        final SDKMIDlet midlet = SDKMIDlet.instance2;
        // A new table is made on each construction, so entries from an earlier load are dropped.
        SDKMIDlet.properties = new Hashtable();

        String filename = "mygame.properties";

        if (filename.length() > 0) {
            InputStreamReader reader = null;
            try {
                final StringBuffer sb = new StringBuffer();
                String key = null;
                boolean gotEquals = false;
                InputStream inputStream;
                // Looked up from the class path root. A missing file leaves the table empty.
                if ((inputStream = midlet.getClass().getResourceAsStream(new StringBuffer().append("/")
                        .append(filename).toString())) != null) {
                    reader = new InputStreamReader(inputStream, "UTF-16BE");
                    // Without this skip, the first char would become part of the first key.
                    reader.read(); // skip the first character

                    int read;
                    // Before an '=', a line break throws away the partial line, so lines without
                    // '=' are ignored. After the first '=', any further '=' belongs to the value.
                    // For "a = b" followed by a line break, this stores "a" and "b". With CR LF
                    // endings the CR stores the value and the LF just clears the buffer. A
                    // repeated key replaces the earlier value.
                    while ((read = reader.read()) != -1)
                        if (!gotEquals) {
                            if (read == 10 || read == 13) {
                                sb.setLength(0);
                            } else if (read == 61) { // =
                                key = sb.toString()
                                        .trim();
                                gotEquals = true;
                                sb.setLength(0);
                            } else {
                                sb.append((char) read);
                            }
                        } else if (read == 10 || read == 13) {
                            final String value = sb.toString()
                                    .trim();
                            sb.setLength(0);
                            gotEquals = false;
                            System.out.println(new StringBuffer().append(key)
                                    .append("->")
                                    .append(value).toString());
                            SDKMIDlet.properties.put(key, value);
                        } else {
                            sb.append((char) read);
                        }
                    // The last line needs no line break.
                    if (gotEquals) {
                        SDKMIDlet.properties.put(key, sb.toString().trim());
                    }
                }
            } catch (Throwable e) {
                // Read errors are ignored
            } finally {
                try {
                    // When the resource is missing, reader is still null, and the
                    // NullPointerException from close is swallowed below.
                    reader.close();
                } catch (Exception e) {
                }
            }
        }

        // The codec is loaded before the canvas and engine are created.
        codec = new Codec();
        codec.loadText();
        inputCanvas = new InputCanvas();
        engine = new SystemEngine(inputCanvas);
        engine.start();
        // Set last, so the first frame measures from the end of setup.
        lastFrameTime = GameApp.currentMillis();
    }

    public final void onUpdate() {
        final InputCanvas canvas = inputCanvas;

        long currentTime;
        final long elapsed = (currentTime = GameApp.currentMillis()) - lastFrameTime;
        // Sleeps away the rest of the budget. If the last frame was 30 ms ago, it sleeps 53 ms.
        if (elapsed < FRAME_DELAY) {
            try {
                Thread.sleep(FRAME_DELAY - elapsed);
            } catch (InterruptedException e) {
            }
        }
        // lastFrameTime is taken after the sleep, but frameStart and the engine's time use the
        // reading from before it.
        lastFrameTime = GameApp.currentMillis();
        frameStart = currentTime;
        engine.update(currentTime - pausedTime);
        renderFrame();
        canvas.tick();
    }

    public final void paint(final Surface next) {
        super.paint(next);
        // The InputCanvas overlay is drawn only in portrait.
        if (OrientationCheck.isPortrait()) {
            this.inputCanvas.render(next);
        }
    }

    // Sleeps for the rest of the frame, at least 1 ms
    public final void advance(final int used) {
        // With used 50 this sleeps 33 ms; with used 100 the negative rest is raised to 1 ms.
        long remaining = FRAME_DELAY - used;
        if (remaining < 1L) {
            remaining = 1L;
        }
        try {
            Thread.sleep(remaining);
        } catch (InterruptedException e) {
        }
    }

    public final void pause() {
        // The flag makes repeat pause calls no-ops until resume.
        if (!enginePaused) {
            engine.pause();
            enginePaused = true;
        }
    }

    public final void resume() {
        if (enginePaused) {
            // Adds the whole span since the last frame began. If frameStart is 1000 and resume
            // comes at 6000, pausedTime grows by 5000.
            pausedTime += GameApp.currentMillis() - frameStart;
            InputCanvas.resetInput();
            enginePaused = false;
            engine.resume();
        }
    }

    public final void onKeyPressed(final int key) {
        inputCanvas.handleKey(key, true);
    }

    public final void onKeyReleased(final int key) {
        inputCanvas.handleKey(key, false);
    }

    public final void onPointerPressed(final int x, final int y) {
        inputCanvas.handlePointerPressed(x, y);
    }

    public final void onPointerReleased(final int x, final int y) {
        inputCanvas.handlePointerReleased(x, y);
    }

    public final void onPointerDragged(final int x, final int y) {
        // The drag coordinates are not passed on.
        inputCanvas.handlePointerDragged();
    }

    public static GameLoop getInstance() {
        // Casts GameApp.current(), so it works only while that app is a GameLoop.
        return (GameLoop) GameApp.current();
    }

}
