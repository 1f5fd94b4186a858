package unnamed;

import java.io.File;
import java.lang.reflect.InvocationTargetException;

import org.junit.runners.BlockJUnit4ClassRunner;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.junit.runners.model.Statement;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs each test method inside the game: MicroEmulator's Headless host starts SDKMIDlet once, and
 * the test class is loaded again through the MIDlet's class loader, so that it sees the running
 * game's classes and resources. The method runs holding GameMidlet.queueLock, so the game's own
 * loop waits while the test steps frames itself (Play).
 */
public final class InGame extends BlockJUnit4ClassRunner {
	/**
	 * Shared by every test class the runner serves, so the game starts once per JVM and its static
	 * state carries from one test to the next.
	 */
	private static ClassLoader loader;

	public InGame(Class type) throws InitializationError {
		super(type);
	}

	/**
	 * Synchronized so that two runners asking at once cannot start two hosts.
	 */
	private static synchronized ClassLoader start() throws Exception {
		if (loader == null) {
			final String cp = System.getProperty("game.classpath", "target/classes" + File.pathSeparator + "target/test-classes");
			Thread host = new Thread() {
				public void run() {
					Headless.main(new String[] { "--quiet", "--resizableDevice", "360", "480", "--appclasspath", cp, "com.ea.sdk.SDKMIDlet" });
				}
			};
			// A daemon thread, so the JVM can still exit when the tests end while the emulator's
			// host keeps running.
			host.setDaemon(true);
			host.start();
			long end = System.currentTimeMillis() + 30000;
			// Waits for both the MIDlet and its canvas, checking every 50 ms for up to 30 s.
			while (MIDletBridge.getCurrentMIDlet() == null || !started(MIDletBridge.getCurrentMIDlet().getClass().getClassLoader())) {
				if (System.currentTimeMillis() > end) {
					throw new IllegalStateException("the game did not start");
				}
				Thread.sleep(50);
			}
			loader = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader();
		}
		return loader;
	}

	/** Polled through a field: repeated Method.invoke makes the JDK define an accessor class that the MIDlet's loader refuses. */
	private static boolean started(ClassLoader midletLoader) throws Exception {
		java.lang.reflect.Field canvas = midletLoader.loadClass("unnamed.GameMidlet").getDeclaredField("canvas");
		canvas.setAccessible(true);
		return canvas.get(null) != null;
	}

	protected Statement methodInvoker(final FrameworkMethod method, Object test) {
		return new Statement() {
			public void evaluate() throws Throwable {
				ClassLoader midletLoader = start();
				// A second copy of the test class, defined by the game's loader. Its static
				// references reach the running game, not the copies the JUnit runner loaded.
				Class inGame = midletLoader.loadClass(getTestClass().getName());
				// The method runs holding this lock. A test that calls queueLock.wait gives it up,
				// and the game's loop runs meanwhile.
				Object lock = midletLoader.loadClass("unnamed.GameMidlet").getField("queueLock").get(null);
				synchronized (lock) {
					try {
						// A fresh instance from the game's loader runs the method, so test methods
						// must be public with no arguments.
						inGame.getMethod(method.getName()).invoke(inGame.newInstance());
					} catch (InvocationTargetException e) {
						// Unwrapped so that JUnit reports the assertion or exception thrown by the
						// test itself.
						throw e.getCause();
					}
				}
			}
		};
	}
}
