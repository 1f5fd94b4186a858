package unnamed;

import net.rim.device.api.system.Alert;

// Singleton wrapper that turns the user's vibration preference into
// Alert.startVibrate(...) calls.
public final class VibrationController {
    private VibrationState state = new VibrationState();

    /**
     * The instance is created lazily on first call and stored on GameMidlet.globals.
     */
    public static VibrationController getInstance() {
        if (GameMidlet.globals.vibration == null) {
            GameMidlet.globals.vibration = new VibrationController();
        }
        return GameMidlet.globals.vibration;
    }

    // Fire a vibration of the given length if vibration is enabled.
    public final void vibrate(int duration) {
        VibrationState s = state;
        int ms = duration;
        if (!s.enabled) {
            return;
        }
        Alert.startVibrate(ms);
        System.currentTimeMillis();
    }

    public static void stopVibrate() {
       Alert.stopVibrate();
    }

    /**
     * Only switches vibration on; nothing in this class turns it off again.
     */
    public final void enable() {
      VibrationState s;
      if (!(s = state).enabled) {
          s.enabled = true;
      }
    }
}
