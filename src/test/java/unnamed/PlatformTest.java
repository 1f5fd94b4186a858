/*
 * Tests that run the MIDlet as its host runs it, letting the game's own loop thread advance. The
 * test thread holds GameMidlet.queueLock, and runLoop waits on it so that the loop can run for a
 * time. Tests check frame counters, paint timestamps, key masks, volume, pause state and
 * orientation afterwards.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The MIDlet as the host starts it: the loop, paint, keys, volume, pause and resume, orientation.
 */
@RunWith(InGame.class)
public class PlatformTest {

	/** Lets the game's own loop thread run for a while (the test holds its lock otherwise). */
	private static void runLoop(long ms) throws InterruptedException {
		// wait needs the caller to own queueLock's monitor, and it gives that monitor up for up to
		// ms milliseconds.
		GameMidlet.queueLock.wait(ms);
	}

	@Test
	public void startRunsFramesAndPaints() throws Exception {
		assertTrue(GameMidlet.globals.application instanceof GameLoop);
		int frames = GameState.frameIndex;
		long painted = GameMidlet.getCanvas().lastPaintMillis;
		runLoop(1000);
		assertTrue("frames reach GameState.update", GameState.frameIndex > frames + 3);
		assertTrue("paint runs", GameMidlet.getCanvas().lastPaintMillis > painted);
	}

	@Test
	public void rawKeysReachTheEngineAsMasks() {
		// Raw key -3 sets bit 1 of inputKeys, and raw key -6 sets 0x40. Each is released so that
		// no bit stays set for later tests.
		GameCanvas.rawKeyPressed(-3);
		assertEquals("left held", 1, GameState.inputKeys & 1);
		GameCanvas.rawKeyReleased(-3);
		assertEquals("left released", 0, GameState.inputKeys & 1);
		GameCanvas.rawKeyPressed(-6);
		assertEquals("select soft key", 0x40, GameState.inputKeys & 0x40);
		GameCanvas.rawKeyReleased(-6);
	}

	@Test
	public void pointerPressesReachTheGame() throws Exception {
		GameState.frontEndPage = 2;
		GameState.goToState(3);
		Play.frame();
		Config.item = 0;
		// Event 9 at x 180 lands one pixel into the second row (rowTop + rowHeight + 1), so item 1
		// must be highlighted.
		GameMidlet.instance.enqueueEvent((short) 9, (short) 180, (short) (Config.rowTop + Config.rowHeight + 1), (short) 0);
		runLoop(300);
		assertEquals("the tapped row is highlighted", 1, Config.item);
	}

	@Test
	public void volumeKeysStepTheMasterVolume() {
		SoundManager sound = SoundManager.getInstance();
		sound.setVolume((short) 255);
		GameCanvas.rawKeyPressed('-');
		GameCanvas.rawKeyReleased('-');
		// One press of '-' takes 255 down to 204, a step of 51. Two presses of '+' from 204 would
		// pass 255, and the volume stops at 255.
		assertEquals(204, sound.volume);
		GameCanvas.rawKeyPressed('+');
		GameCanvas.rawKeyPressed('+');
		assertEquals("clamped", 255, sound.volume);
	}

	@Test
	public void pauseAndResumeReachTheLoop() throws Exception {
		GameApp app = GameMidlet.globals.application;
		GameMidlet.instance.pauseGame();
		runLoop(300);
		assertTrue(app.paused);
		assertFalse(app.focused);
		GameMidlet.instance.resumeGame();
		runLoop(300);
		assertFalse(app.paused);
		assertTrue(app.focused);
		int frames = GameState.frameIndex;
		runLoop(500);
		assertTrue("the loop runs again", GameState.frameIndex > frames);
	}

	@Test
	public void landscapeShowsTheOrientationMessage() {
		GameApp app = GameMidlet.globals.application;
		// The finally block restores 360x480 even if an assertion fails, so that later tests still
		// run in portrait.
		app.resize(480, 360);
		try {
			assertFalse(OrientationCheck.isPortrait());
			Play.paint();
			assertEquals("black background", 0, Play.pixel(5, 5));
			boolean text = false;
			// Any non-black pixel in x 100..379, y 100..249 counts as the drawn message.
			for (int x = 100; x < 380 && !text; x++) {
				for (int y = 100; y < 250 && !text; y++) {
					text = Play.pixel(x, y) != 0;
				}
			}
			assertTrue("the message is drawn", text);
		} finally {
			app.resize(360, 480);
		}
		assertTrue(OrientationCheck.isPortrait());
	}
}
