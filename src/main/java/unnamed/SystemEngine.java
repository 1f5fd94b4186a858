/*
 * An Engine that listens to device system events through SystemListener2 and passes game work to a
 * GameState. Backlight, pause and reset events set static flags, and the next update acts on them
 * in a fixed order before the scheduler runs. A pause is undone on the scheduler only by the next
 * pointer press.
 */
package unnamed;

import net.rim.device.api.system.Application;
import net.rim.device.api.system.SystemListener2;
import net.rim.device.api.ui.UiApplication;

public final class SystemEngine implements Engine, SystemListener2 {

    private GameState scheduler;
    private static volatile int foregroundCount = 0;
    private static volatile int idleCount = 0;
    public static boolean foregroundPending = false; // Foreground pending flag
    private static boolean backlightOn = true; // Backlight state - default ON
    private static boolean needsResume = true; // Resume pending flag
    private boolean pausePending = false; // Pause pending flag
    private static boolean resetPending = false; // Reset pending flag

    public final void fastReset() {
    }

    public final void cradleMismatch(final boolean b) {
    }

    public final void backlightStateChange(final boolean b) {
        // Read on every update; while it is false, each update saves all state.
        if (b) {
            backlightOn = true;
        } else {
            backlightOn = false;
        }
    }

    public final void usbConnectionStateChange(final int n) {
    }

    public final void batteryStatusChange(final int n) {
    }

    public final void batteryGood() {
    }

    public final void powerOffRequested(final int n) {
    }

    public final void powerOff() {
    }

    public final void powerUp() {
    }

    public final void batteryLow() {
        scheduler.pause();
        UiApplication.getUiApplication().isForeground();
    }

    public SystemEngine(final InputCanvas screen) {
        scheduler = new GameState(screen);
    }

    public final void start() {
        // The listener is registered before the scheduler starts, so system events are seen from
        // the first frame.
        Application.getApplication().addSystemListener(this);
        scheduler.start();
    }

    public final void update(final long now) {
        if (!backlightOn && scheduler != null) {
            GameState.saveAll();
        }
        if (resetPending) {
            Controller.release(0);
            resetPending = false;
        }
        // Set false by pause when no foreground is pending; the resume runs once, on the next
        // update.
        if (!needsResume) {
            needsResume = true;
            resume();
        }
        scheduler.update(now);
    }

    public final void paint(final GraphicsWrapper graphics) {
        scheduler.paint(graphics);
    }

    public final void pause() {
        // Marks the scheduler for resuming on the next pointer press.
        pausePending = true;
        if (!foregroundPending) {
            needsResume = false;
        }
        scheduler.pause();
    }

    public final void resume() {
        // Clears the flags only; the scheduler itself resumes in pointerPressed.
        GameState.dirty = false;
        UiApplication.getUiApplication().isForeground();
        foregroundPending = false;
    }

    public final void keyReleased(final int key, final long now) {
        scheduler.keyReleased(key, now);
    }

    public final void keyPressed(final int key, final long now) {
        scheduler.keyPressed(key, now);
    }

    public final void pointerPressed(final int x, final int y, final long now) {
        // The first press after a pause resumes the scheduler. If no controller is active and the
        // queue depth is positive, the next update releases controller 0. The press is still
        // passed on.
        if (pausePending) {
            scheduler.resume();
            pausePending = false;
            if (Controller.activeCount == 0 && Config.queueDepth > 0) {
                resetPending = true;
            }
        }
        scheduler.pointerPressed(x, y, now);
    }

    public final void pointerReleased(final int x, final int y, final long now) {
        scheduler.pointerReleased(x, y, now);
    }

}
