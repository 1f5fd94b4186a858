/*
 * Runs a MIDlet whose platform callbacks and input become packed events on a small fixed-size
 * queue, which one loop thread drains before each frame. startApp and pauseApp lead to resumeGame
 * and pauseGame. The first resume builds the globals, the screen size and the game logic, then
 * starts the thread. That thread creates the canvas and loops until finished is set. Posting a
 * pause or a resume switches sound suspension at once, and while a pause is pending or in force
 * only resume events are accepted. The game clock handed to the canvas leaves out the time spent
 * paused.
 */
package unnamed;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import net.rim.device.api.system.Alert;
import net.rim.device.api.system.Application;

public class GameMidlet extends MIDlet implements Runnable {
	/**
	 * Reference time the game clock counts from; resumeGame moves it forward by each pause length
	 * so that paused time is not counted.
	 */
	private long elapsedMillis;
	/**
	 * Time the app was paused, or -1 while running; only the first pauseGame after a resume sets
	 * it.
	 */
	private long pausedAtMillis;
	/**
	 * Up to eight packed events in arrival order, oldest at index 0; the array itself is the lock
	 * guarding its contents and queueSize.
	 */
	private long[] eventQueue;
	private int queueSize;
	/**
	 * Set by the loop when it handles a pause and cleared when it handles a resume; while set, the
	 * loop only drains events and sleeps.
	 */
	private volatile boolean suspended;
	/**
	 * True until the loop thread has shown the canvas; pauseGame posts nothing meanwhile.
	 */
	private boolean starting;
	/**
	 * Set as soon as a pause is posted and cleared when the loop handles it, so a second pause
	 * cannot be queued in between.
	 */
	private volatile boolean pausePending;
	/**
	 * Sound suspension state saved when a pause is posted and restored when the loop handles the
	 * resume.
	 */
	private boolean savedSuspended;
	/**
	 * When set, quitGame opens url through platformRequest before ending.
	 */
	private boolean urlRequested;
	private String url;
	/**
	 * Time of the last handled resume; for two seconds after it, every frame is forced to redraw.
	 */
	private long lastEventMillis;
	public static Globals globals;
	/**
	 * Held by the loop while it drains events and while it updates a frame.
	 */
	public static Object queueLock = new Object();
	public static GameMidlet instance;
	private volatile boolean finished;
	public boolean ready;
	/**
	 * Read only while suspended: if set and the canvas is shown, the loop calls resumeGame and
	 * clears it.
	 */
	public boolean needsRestart;
	private Thread loopThread;
	public static GameApp gameLogic;
	private static GameCanvas canvas;
	
	public GameMidlet()
	{
		this.elapsedMillis = System.currentTimeMillis();
		this.pausedAtMillis = -1;
		this.eventQueue = new long[8];
		this.queueSize = 0;
		this.suspended = false;
		this.pausePending = false;
		this.savedSuspended = false;
		this.urlRequested = false;
		this.url = "";
		this.lastEventMillis = System.currentTimeMillis();
		this.finished = false;
		this.ready = false;
		this.needsRestart = false;
		this.loopThread = null;
		this.starting = true;
		// The static instance and the canvas's link back to this MIDlet are set before
		// GameCanvas.initialize runs.
		GameMidlet.instance = this;
		GameCanvas.midlet = this;
		GameCanvas.initialize();
	}
	
	public final void markUrlRequested() {
		this.urlRequested = true;
	}
	
	public final void setUrl(final String url) {
		this.url = url;
	}
	
	protected void startApp() {
		this.resumeGame();
	}
	
	public final void resumeGame() {
		final GameMidlet this2 = this;
		// Example: start 1000, paused at 5000, resumed at 8000 gives elapsedMillis 4000, so at
		// 9000 the game time is 5000, not 8000.
		if (this2.pausedAtMillis != -1L) {
			this2.elapsedMillis += System.currentTimeMillis() - this2.pausedAtMillis;
			this2.pausedAtMillis = -1L;
		}
		// The first call creates the globals, the screen and the loop thread; later calls only post
		// a resume event.
		if (this2.loopThread == null && this2.starting) {
			this2.loopThread = new Thread(this2);
			GameMidlet.globals = new Globals();
			// The screen surface is set to 360 by 480 with third component 24 before the loop
			// thread starts.
			final Point3i dimensions = new Point3i(360, 480, 24);
			final Point3i dimensions2 = dimensions;
			final Point3i dimensions3 = dimensions;
			ViewHolder.setScreenSize(dimensions);
			GameMidlet.gameLogic = new GameLoop();
			this.loopThread.start();
			return;
		}
		// Only a resume after a pause posts event 6; a resume while running does nothing more.
		if (this2.pausePending || this2.suspended) {
			this2.postEvent((short)6);
		}
	}
	
	protected void pauseApp() {
		this.pauseGame();
	}
	
	public final void pauseGame() {
		final long currentTimeMillis = System.currentTimeMillis();
		final GameMidlet this2 = this;
		// Keeps the earliest time if pauseGame is called twice without a resume.
		if (this2.pausedAtMillis == -1L) {
			this2.pausedAtMillis = currentTimeMillis;
		}
		// No pause event is posted while one is pending or in force, before the loop has set up
		// the canvas, or after finishing.
		if (this2.pausePending) {
			return;
		}
		if (this2.suspended) {
			return;
		}
		if (this2.starting) {
			return;
		}
		if (this2.finished) {
			return;
		}
		this2.postEvent((short)5);
	}
	
	protected void destroyApp(final boolean b) {
		// Only sets finished; the loop leaves at its next check, and notifyDestroyed is called
		// only by quitGame.
		if (!this.finished) {
			this.finished = true;
		}
	}
	
	public final void quitGame() {
		// Setting finished first stops the loop before sound is flushed and the canvas's listeners
		// are removed; a failing URL request is ignored.
		this.finished = true;
		SoundManager.getInstance().flush();
		if (this.urlRequested) {
			try {
				this.platformRequest(this.url);
			}
			catch (Exception ex) {}
		}
		Application.getApplication().removeKeyListener(GameMidlet.canvas);
		Application.getApplication().removeGlobalEventListener(GameMidlet.canvas);
		this.notifyDestroyed();
	}
	
	public void run() {
		final GameMidlet gameMidlet = this;
		// The canvas is made on the loop thread, and starting is cleared only after it is shown
		// and the app sized to it.
		GameMidlet.canvas = new GameCanvas();
		GameCanvas.needsRedraw = false;
		Display.getDisplay(this).setCurrent(GameMidlet.canvas);
		GameMidlet.globals.application.resize(GameMidlet.canvas.getViewWidth(), GameMidlet.canvas.getViewHeight());
		gameMidlet.starting = false;
		while (!gameMidlet.finished) {
			final long currentTimeMillis = System.currentTimeMillis();
			final GameMidlet gameMidlet2 = gameMidlet;
			synchronized (GameMidlet.queueLock) {
				// Drains every queued event before the frame; each dequeue takes the array's own
				// lock, so other threads can post while events are handled.
				while (gameMidlet2.queueSize > 0) {
					final short n;
					final int n2;
					final short n3;
					final short n4;
					synchronized (gameMidlet2.eventQueue) {
						// A pause posted since the check above may have emptied the queue.
						if (gameMidlet2.queueSize == 0) {
							break;
						}
						final long[] eventQueue = gameMidlet2.eventQueue;
						// Unpacks the type and arguments stored by enqueueEvent
						n = (short)(eventQueue[0] >>> 48);
						// n2 rejoins the first two arguments into the int given to
						// postEventWithArg, and n3 and n4 are those arguments as shorts; the third
						// is not read. Example: 0x00010002 is stored as arguments 1 and 2 and
						// unpacks to n2 0x00010002.
						n2 = (int)((eventQueue[0] & 0xFFFFFFFF0000L) >>> 16);
						n3 = (short)((eventQueue[0] & 0xFFFF00000000L) >>> 32);
						n4 = (short)((eventQueue[0] & 0xFFFF0000L) >>> 16);
						if (gameMidlet2.queueSize > 1) {
							// Shifts the rest down one place so the oldest stays at index 0.
							System.arraycopy(eventQueue, 1, eventQueue, 0, 7);
						}
						--gameMidlet2.queueSize;
					}
					switch (n) {
						case 1: {
							GameCanvas.rawKeyPressed(n2);
							continue;
						}
						case 2: {
							GameCanvas.rawKeyReleased(n2);
							continue;
						}
						case 3: {
							GameCanvas.gameKeyPressed(n2);
							continue;
						}
						case 4: {
							GameCanvas.gameKeyReleased(n2);
							continue;
						}
						case 5: {
							// Handles a pause: marks the loop suspended, unfocuses the app while
							// passing each of its 33 key states to handleKey, then pauses it and
							// stamps the pause start in frameTimes[1].
							gameMidlet2.pausePending = false;
							gameMidlet2.suspended = true;
							final GameApp application = GameMidlet.globals.application;
							if (application.focused) {
								application.focused = false;
								application.dirty = true;
								for (int i = 0; i < 33; i++) {
									application.handleKey(application.keyStates[i], true);
								}
							}
							final GameApp application2 = GameMidlet.globals.application;
							if (!application2.paused) {
								application2.paused = true;
								application2.frameTimes[1] = System.currentTimeMillis();
								application2.pause();
							}
							continue;
						}
						case 6: {
							// Handles a resume, which has effect only after a handled pause.
							// frameTimes[0] moves on by the pause length, the app is resized if
							// the view size changed meanwhile, and sound suspension returns to its
							// state before the pause.
							gameMidlet2.lastEventMillis = System.currentTimeMillis();
							if (gameMidlet2.suspended) {
								final GameApp application = GameMidlet.globals.application;
								if (!application.focused) {
									application.focused = true;
									application.dirty = true;
									final PointerState pointerState = PointerState.getInstance();
									if (pointerState.tracking) {
										pointerState.tracking = false;
										pointerState.tracking = true;
									}
								}
								final GameApp application2 = GameMidlet.globals.application;
								if (application2.paused) {
									application2.paused = false;
									application2.frameTimes[0] += System.currentTimeMillis() - application2.frameTimes[1];
									application2.frameTimes[1] = 0L;
									application2.resume();
									final int width = GameMidlet.canvas.getViewWidth();
									final int height = GameMidlet.canvas.getViewHeight();
									final Point3i screen = new Point3i(ViewHolder.context.size);
									if (!(screen.values[0] == width && screen.values[1] == height)) {
										application2.resize(width, height);
									}
								}
								SoundManager.getInstance();
								PlayerPool.setSuspended(gameMidlet2.savedSuspended);
								try {
									Thread.sleep(1L);
								}
								catch (InterruptedException ex2) {}
								gameMidlet2.suspended = false;
								gameMidlet2.ready = true;
							}
							continue;
						}
						case 7: {
							GameCanvas.needsRedraw = true;
							GameMidlet.globals.application.dirty = true;
							continue;
						}
						case 8: {
							GameApp.repaintCurrent();
							continue;
						}
						case 9: {
							final PointerState pointerState = PointerState.getInstance();
							if (GameCanvas.isPointerEnabled() && pointerState.tracking) {
								pointerState.position[0] = n3;
								pointerState.position[1] = n4;
								GameMidlet.globals.application.onPointerPressed(n3, n4);
							}
							continue;
						}
						case 10: {
							final PointerState pointerState = PointerState.getInstance();
							// A drag is passed on only when the position differs from the last
							// press or drag.
							if (GameCanvas.isPointerEnabled() && pointerState.tracking && (pointerState.position[0] != n3 || pointerState.position[1] != n4)) {
								pointerState.position[0] = n3;
								pointerState.position[1] = n4;
								GameMidlet.globals.application.onPointerDragged(n3, n4);
							}
							continue;
						}
						case 11: {
							final PointerState pointerState = PointerState.getInstance();
							if (GameCanvas.isPointerEnabled() && pointerState.tracking) {
								GameMidlet.globals.application.onPointerReleased(n3, n4);
							}
							continue;
						}
						case 12: {
							GameMidlet.globals.application.resize(n3, n4);
							continue;
						}
						default: {
							continue;
						}
					}
				}
			}
			// While suspended, no frame is drawn; the loop polls every 100 ms, and with
			// needsRestart set and the canvas visible, resumeGame posts a resume.
			if (gameMidlet.suspended) {
				if (gameMidlet.needsRestart && GameMidlet.canvas.isShown()) {
					gameMidlet.needsRestart = false;
					gameMidlet.resumeGame();
				}
				try {
					Thread.sleep(100L);
				}
				catch (Exception ex) {}
				continue;
			}
			synchronized (GameMidlet.queueLock) {
				// A frame at least 500 ms after the last paint is forced to redraw. The time given
				// to updateFrame excludes paused time and stays frozen at the pause moment while
				// pausedAtMillis is set.
				if (currentTimeMillis - GameMidlet.canvas.lastPaintMillis >= 500L) {
					GameCanvas.needsRedraw = true;
					GameMidlet.globals.application.dirty = true;
				}
				GameMidlet.canvas.updateFrame((gameMidlet.pausedAtMillis == -1L) ? ((int)(System.currentTimeMillis() - gameMidlet.elapsedMillis)) : ((int)(gameMidlet.pausedAtMillis - gameMidlet.elapsedMillis)));
			}
			if (gameMidlet.finished) {
				return;
			}
			if (currentTimeMillis - gameMidlet.lastEventMillis < 2000L) {
				GameCanvas.needsRedraw = true;
				GameMidlet.globals.application.dirty = true;
			}
			if (GameCanvas.needsRedraw && GameMidlet.globals.application.dirty) {
				GameMidlet.canvas.flushFrame();
			}
			// advance gets this pass's duration in milliseconds, measured from the time taken
			// before the events were drained.
			GameMidlet.globals.application.advance((int)(System.currentTimeMillis() - currentTimeMillis));
		}
	}
	
	public final void postEvent(final short s) {
		this.enqueueEvent(s, (short)0, (short)0, (short)0);
	}
	
	public final void postEventWithArg(final short n, final int n2) {
		// Splits the int into its high and low 16 bits as the first two arguments.
		this.enqueueEvent(n, (short)(n2 >> 16), (short)(n2 & 0xFFFF), (short)0);
	}
	
	public final void postResize(final short width, final short height) {
		this.enqueueEvent((short)12, width, height, (short)0);
	}
	
	public final void enqueueEvent(final short n, final short n2, final short n3, final short n4) {
		// While a pause is pending or in force, every event type but 6 is dropped.
		if (this.pausePending || this.suspended) {
			if (n != 6) {
				return;
			}
		}
		switch (n) {
			case 5: {
				// Posting a pause saves and then suspends sound, stops vibration and discards all
				// queued events, so the pause becomes the only entry.
				this.pausePending = true;
				SoundManager.getInstance();
				this.savedSuspended = PlayerPool.isSuspended();
				SoundManager.getInstance();
				PlayerPool.setSuspended(true);
				VibrationController.getInstance();
				Alert.stopVibrate();
				synchronized (this.eventQueue) {
					this.queueSize = 0;
				}
				break;
			}
			case 6: {
				SoundManager.getInstance();
				SoundManager.getInstance();
				// A resume lifts sound suspension at once, before the loop handles the event.
				PlayerPool.setSuspended(false);
			}
		}
		boolean b = true;
		synchronized (this.eventQueue) {
			// Pause and resume may fill all eight slots, types 1 and 9 are taken only while fewer
			// than five are queued, and others only while fewer than six; this leaves room for
			// pause and resume in a busy queue, and an event over its limit is dropped.
			switch (n) {
				case 5:
				case 6: {
					if (this.queueSize >= 8) {
						b = false;
						break;
					}
					break;
				}
				case 1:
				case 9: {
					if (this.queueSize >= 5) {
						b = false;
						break;
					}
					break;
				}
				default: {
					if (this.queueSize >= 6) {
						b = false;
						break;
					}
					break;
				}
			}
			if (b) {
				// Packs the type and three 16-bit arguments into one entry
				this.eventQueue[this.queueSize++] = (((long)n << 48) | ((long)n2 << 32 & 0xFFFF00000000L) | ((long)n3 << 16 & 0xFFFF0000L) | ((long)n4 & 0xFFFFL));
			}
		}
	}
	
	/**
	 * Asks the canvas for a redraw, as event 7 does.
	 */
	public final void repaintScreen() {
		GameCanvas.needsRedraw = true;
		GameMidlet.globals.application.dirty = true;
	}
	
	public static GameCanvas getCanvas() {
		// Null until the loop thread has started.
		return GameMidlet.canvas;
	}
}
