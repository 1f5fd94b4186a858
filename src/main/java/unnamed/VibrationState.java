package unnamed;

/**
 * The user's vibration preference that VibrationController checks before vibrating; off until
 * VibrationController.enable is called.
 */
public final class VibrationState {
    /**
     * Defaults to false, so a new instance means vibration is off.
     */
    public boolean enabled;
}
