package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The match's jobs, each started as the menus start it (Config.resetRound -> states 5 and 6) and
 * played with keys as InputCanvas hands them to the game.
 */
@RunWith(InGame.class)
public class MatchTest {

	/** A match of the mode against the league's second team, loaded. */
	private static void start(int mode) {
		Controller.gameMode = mode;
		Config.vars[194] = mode == 1 ? 1 : 0;
		Config.vars[198] = 0;
		Config.vars[199] = 1;
		Config.resetRound();
		Play.frame();
		assertEquals("the loading screen", 5, GameState.state);
		Play.frame();
		assertEquals("loaded", 0, GameState.errorFlag);
		assertEquals(6, GameState.state);
	}

	private static void until(int phase, int frames) {
		for (int i = 0; i < frames && Controller.phase != phase; i++) {
			Play.frame();
		}
		assertEquals(phase, Controller.phase);
	}

	/** The clock five seconds from the end of the period (matchMode). */
	private static void lastSeconds(int period) {
		Controller.matchMode = period;
		Controller.minutes = -1;
		Controller.seconds = 55;
	}

	/** The last frame shows the text as the HUD draws it (every pixel of the text, whatever lies under it). */
	private static boolean shows(int x, int y, int anchor, CompactString text) {
		Image ref = Image.createImage(360, 480);
		Canvas2 canvas = new Canvas2(new Point3i(360, 480, 24));
		canvas.graphics = ref.getGraphics();
		canvas.graphics.setColor(0x123456);
		canvas.graphics.fillRect(0, 0, 360, 480);
		GraphicsWrapper graphics = new GraphicsWrapper();
		graphics.canvas = canvas;
		GameLoop.getInstance().input.graphics = graphics;
		Config.drawString(graphics, x, y, 0, text, text.length, anchor);
		int[] want = new int[360 * 480];
		int[] got = new int[360 * 480];
		ref.getRGB(want, 0, 360, 0, 0, 360, 480);
		Play.screen.getRGB(got, 0, 360, 0, 0, 360, 480);
		int drawn = 0;
		for (int i = 0; i < want.length; i++) {
			if ((want[i] & 0xFFFFFF) != 0x123456) {
				drawn++;
				if ((want[i] & 0xFFFFFF) != (got[i] & 0xFFFFFF)) {
					return false;
				}
			}
		}
		return drawn > 0;
	}

	@Test
	public void friendlyFromKickOffToTheResult() {
		start(1);
		assertEquals("the period's name first", 8, Controller.phase);
		until(2, 30);
		int[] me = Board.nearestPlayer;
		assertSame("the user's number 10 kicks off", Board.cells[0][10], me);
		assertSame(me, Board.defaultSprite());
		int y = me[1];
		Play.hold(Play.RIGHT, 5);
		assertEquals("the keys run him up the pitch", y + 5 * 160, me[1]);
		me[0] = 8471;
		me[1] = 31000;
		Play.press(Play.FIRE);
		until(4, 20);
		assertEquals(Controller.GOAL, Controller.outcome);
		assertEquals(1, Board.playerFlags[0][6]);
		assertTrue("the HUD counts it", shows(51, 9, 20, new CompactString(2, 1).append(" 1")));
		Controller.matchMode = 1;
		Controller.minutes = -1;
		Controller.seconds = 50;
		until(0x40000000, 100);
		CompactString result = new CompactString();
		Config.findOffset(result, 271, 9);
		assertTrue("you win", shows(180, 240, 1, result));
		Play.press(Play.FIRE);
		assertEquals("back to the menus", 3, GameState.state);
	}

	@Test
	public void drawnFriendlyGoesToExtraTimeAndAShootOut() {
		start(1);
		until(2, 30);
		lastSeconds(1);
		Board.playerFlags[0][6] = 1;
		Board.playerFlags[1][6] = 1;
		until(8, 60);
		assertEquals("extra time", 2, Controller.matchMode);
		lastSeconds(3);
		until(1024, 80);
		assertEquals("the shoot-out", 4, Controller.matchMode);
		assertEquals(0x4000, Controller.subPhase);
		assertEquals("each kick from the penalty spot", 3355, Board.ball[1]);
		assertEquals(0, Board.playerFlags[0][15] + Board.playerFlags[1][15]);
	}

	@Test
	public void competitionMatchEndsDrawnWithoutExtraTime() {
		start(0);
		until(2, 30);
		for (int i = 0; i < 40 && (Board.ball[14] & 1) == 0; i++) {
			Play.frame();
		}
		assertEquals("the opponents' nearest player took the ball", 1, Board.ball[14] & 1);
		lastSeconds(1);
		Board.playerFlags[0][6] = 0;
		Board.playerFlags[1][6] = 0;
		until(0x40000000, 60);
		assertEquals("no extra time", 1, Controller.matchMode);
		CompactString result = new CompactString();
		Config.findOffset(result, 271, 10);
		assertTrue("draw", shows(180, 240, 1, result));
		GameState.goToState(3);
	}

	@Test
	public void penaltyShootOutToItsResult() {
		start(3);
		assertEquals(1024, Controller.phase);
		assertEquals("the user kicks first", 0x4000, Controller.subPhase);
		Play.press(Play.DOWN);
		assertEquals("down moves the aim", 8471 + 60, Controller.target[0]);
		int kicks = 0;
		for (int i = 0; i < 2000 && Controller.phase != 0x40000000; i++) {
			if (Controller.subPhase == 0x4000 && Controller.phase == 1024 && ZoneTracker.mode == 0 && Controller.runner[22] != Board.RUN_UP) {
				Play.press(Play.FIRE);
				assertEquals("the meter runs", 1, ZoneTracker.mode);
				Play.frames(6);
				Play.press(Play.FIRE);
				kicks++;
			} else {
				Play.frame();
			}
		}
		assertEquals(0x40000000, Controller.phase);
		int home = Board.playerFlags[0][15];
		assertTrue("one side won", home != Board.playerFlags[1][15]);
		assertEquals("kicks alternate", (Controller.pendingCount + 1) / 2, kicks);
		if (Controller.pendingCount <= 10) {
			for (int k = 0; k < kicks; k++) {
				home -= Controller.penaltyResults[0][k] ? 1 : 0;
			}
			assertEquals("each kick recorded", 0, home);
		}
		Play.press(Play.SELECT);
		assertEquals(3, GameState.state);
	}

	@Test
	public void nextMatchOpensWithoutTheShootOutsPanel() {
		start(3);
		Board.playerFlags[0][15] = 5;
		Controller.pendingCount = 9;
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		until(0x40000000, 200);
		Play.frame();
		assertEquals("the result's panel", 7, Config.menuId);
		Play.press(Play.SELECT);
		start(1);
		Play.frames(5);
		assertTrue("no panel of the shoot-out", Config.menuId != 7);
		GameState.goToState(3);
	}

	@Test
	public void practiceRunsWithoutClockOrOpponents() {
		start(2);
		assertEquals("no kick-off message", 2, Controller.phase);
		Play.hold(Play.RIGHT, 60);
		assertEquals("no clock", -Controller.PERIOD, Controller.minutes);
		assertEquals(0, Controller.seconds);
		assertSame("nobody took the ball", Board.cells[0][10], Board.defaultSprite());
		Play.press(Play.FIRE);
		until(4, 30);
		until(2, 30);
		assertSame("the ball back at the user's feet", Board.cells[0][10], Board.defaultSprite());
		GameState.goToState(3);
	}

	@Test
	public void pausePageResumesAndQuits() {
		start(1);
		until(2, 30);
		Play.frames(3);
		int seconds = Controller.seconds;
		Play.press(Play.SELECT);
		assertEquals("paused", 7, GameState.state);
		assertEquals(40, Config.menuId);
		Play.frames(10);
		assertEquals("the match waits", seconds, Controller.seconds);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		assertEquals("resumed", 6, GameState.state);
		Play.frames(3);
		assertTrue(Controller.seconds > seconds);
		GameLoop.getInstance().engine.pointerPressed(340, 400, 0);
		Play.frame();
		assertEquals("the # box", 7, GameState.state);
		Play.press(Play.BACK);
		assertEquals("quit", 3, GameState.state);
		assertEquals("to the main menu", 2, Config.menuId);
	}
}
