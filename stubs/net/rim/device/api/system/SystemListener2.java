/*
 * Stand-in for the BlackBerry device API interface net.rim.device.api.system.SystemListener2,
 * which no package registry serves: the device's power, battery and connection callbacks.
 */
package net.rim.device.api.system;

public interface SystemListener2 {
	void powerOff();

	void powerUp();

	void batteryLow();

	void batteryGood();

	void batteryStatusChange(int status);

	void powerOffRequested(int reason);

	void cradleMismatch(boolean mismatch);

	void fastReset();

	void backlightStateChange(boolean on);

	void usbConnectionStateChange(int state);
}
