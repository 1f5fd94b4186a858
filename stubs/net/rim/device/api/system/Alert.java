/*
 * Stand-in for the BlackBerry device API class net.rim.device.api.system.Alert, which no package
 * registry serves. Vibration is handed on to MIDP Display.vibrate of the running MIDlet.
 */
package net.rim.device.api.system;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import org.microemu.MIDletBridge;

public final class Alert {
	public static void startVibrate(int duration) {
		vibrate(duration);
	}

	public static void stopVibrate() {
		vibrate(0);
	}

	private static void vibrate(int duration) {
		MIDlet midlet = MIDletBridge.getCurrentMIDlet();
		if (midlet != null) {
			Display.getDisplay(midlet).vibrate(duration);
		}
	}
}
