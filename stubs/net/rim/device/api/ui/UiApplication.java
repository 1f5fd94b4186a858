/*
 * Stand-in for the BlackBerry device API class net.rim.device.api.ui.UiApplication, which no
 * package registry serves: the running application seen as a UI application.
 */
package net.rim.device.api.ui;

import net.rim.device.api.system.Application;

public class UiApplication extends Application {
	public static UiApplication getUiApplication() {
		return (UiApplication) Application.getApplication();
	}
}
