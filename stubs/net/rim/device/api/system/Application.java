/*
 * Stand-in for the BlackBerry device API class net.rim.device.api.system.Application, which no
 * package registry serves. It keeps the listeners the game registers; this host sends them no
 * device events, and the MIDlet shown by MicroEmulator is always in the foreground.
 */
package net.rim.device.api.system;

import java.util.Vector;

public class Application {
	private static Application instance;

	private final Vector listeners = new Vector();

	public static synchronized Application getApplication() {
		if (instance == null) {
			instance = new net.rim.device.api.ui.UiApplication();
		}
		return instance;
	}

	public void addSystemListener(SystemListener2 listener) {
		if (!listeners.contains(listener)) {
			listeners.addElement(listener);
		}
	}

	public void removeKeyListener(KeyListener listener) {
		listeners.removeElement(listener);
	}

	public void removeGlobalEventListener(GlobalEventListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * Always true here, unlike BlackBerry, where it reports whether the application is in the
	 * foreground.
	 */
	public boolean isForeground() {
		return true;
	}
}
