/*
 * Tests that drive real matches frame by frame, each started as the menus start it and played with
 * the keys the game receives. start loads a match of a given mode, and until and untilSub step
 * frames until a phase or sub-phase arrives or a frame budget runs out. Tests then move players
 * and the clock directly, press keys, and check the game's shared static state. shows and message
 * check the HUD by redrawing text on a spare image and comparing it with the last painted frame.
 * Most tests end with goToState(3) so that the next test starts from the front end.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The match's jobs, each started as the menus start it (Config.startMatch -> states 5 and 6) and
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
		Config.startMatch();
		Play.frame();
		// The first frame only reaches the loading state (5). The second frame finishes loading
		// and moves to state 6, so errorFlag is checked before the state.
		assertEquals("the loading screen", 5, GameState.state);
		Play.frame();
		assertEquals("loaded", 0, GameState.errorFlag);
		assertEquals(6, GameState.state);
	}

	private static void until(int phase, int frames) {
		// This stops as soon as the phase matches, so it runs no frames when the phase is already
		// there. If the budget runs out first, the assertion below fails.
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
		// The reference image is filled with 0x123456, and any pixel that differs from it counts
		// as text. Each such pixel must match the same pixel of Play.screen, with alpha masked
		// off. If nothing is drawn, the result is false.
		Image ref = Image.createImage(360, 480);
		Surface canvas = new Surface(new Point3i(360, 480, 24));
		canvas.graphics = ref.getGraphics();
		canvas.graphics.setColor(0x123456);
		canvas.graphics.fillRect(0, 0, 360, 480);
		GraphicsWrapper graphics = new GraphicsWrapper();
		graphics.canvas = canvas;
		// The text is drawn into the reference image through the codec's graphics, so the codec's
		// graphics is pointed there first.
		GameLoop.getInstance().codec.graphics = graphics;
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
		int[] me = Board.controlledPlayer;
		assertSame("the user's number 10 kicks off", Board.cells[0][10], me);
		assertSame(me, Board.ballOwner());
		int y = me[1];
		Play.hold(Play.RIGHT, 5);
		// Five held frames at 160 units a frame give 800. The release frame in Play.hold must add
		// no movement.
		assertEquals("the keys run him up the pitch", y + 5 * 160, me[1]);
		// This is the same x the shoot-out's aim starts from (8471, see the penalty test), set
		// well up the pitch.
		me[0] = 8471;
		me[1] = 31000;
		Play.press(Play.FIRE);
		until(4, 20);
		assertEquals(Controller.GOAL, Controller.outcome);
		assertEquals(1, Board.playerFlags[0][6]);
		assertTrue("the HUD counts it", shows(51, 9, 20, new CompactString(2, 1).append(" 1")));
		// The score is 1-0, so ten seconds before the end of the first period the match ends
		// without extra time.
		Controller.matchMode = 1;
		Controller.minutes = -1;
		Controller.seconds = 50;
		until(0x40000000, 100);
		CompactString result = new CompactString();
		Config.getTextLength(result, 271, 9);
		assertTrue("you win", shows(180, 240, 1, result));
		Play.press(Play.FIRE);
		assertEquals("back to the menus", 3, GameState.state);
	}

	@Test
	public void drawnFriendlyGoesToExtraTimeAndAShootOut() {
		start(1);
		until(2, 30);
		// Both sides are level at 1-1 when the period ends. This leads to the period-name phase
		// (8) and matchMode 2. A draw at the end of mode 3 then leads to the shoot-out, mode 4.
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
		// The low bit of ball[14] is the owning side, and 1 is the opponents (compare the
		// free-kick check in the offside test).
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
		Config.getTextLength(result, 271, 10);
		assertTrue("draw", shows(180, 240, 1, result));
		// Leaving to state 3 here keeps the match from running on into the next test.
		GameState.goToState(3);
	}

	@Test
	public void penaltyShootOutToItsResult() {
		start(3);
		assertEquals(1024, Controller.phase);
		assertEquals("the user kicks first", 0x4000, Controller.subPhase);
		// From the aim's start of 8471, one press of down gives 8531.
		Play.press(Play.DOWN);
		assertEquals("down moves the aim", 8471 + 60, Controller.target[0]);
		int kicks = 0;
		for (int i = 0; i < 2000 && Controller.phase != 0x40000000; i++) {
			// Fire is pressed only on the user's turn, with the meter idle and the runner not in
			// RUN_UP. The first fire starts the meter, and the second, six frames later, takes the
			// kick.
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
		// The user kicks first, so the user takes the odd-numbered kicks: 7 kicks taken give 4 of
		// the user's, and 6 give 3.
		assertEquals("kicks alternate", (Controller.kicksTaken + 1) / 2, kicks);
		// Recorded results are checked only when ten or fewer kicks were taken. Each successful
		// user kick in penaltyResults[0] takes one from the user's shoot-out goals, which must
		// come to 0.
		if (Controller.kicksTaken <= 10) {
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
		// With the user on 5 goals and nine kicks taken, the tenth kick (two fires) ends the
		// shoot-out.
		Board.playerFlags[0][15] = 5;
		Controller.kicksTaken = 9;
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		until(0x40000000, 200);
		Play.frame();
		assertEquals("the result's panel", 7, Config.menuId);
		Play.press(Play.SELECT);
		// A new match five frames in must not still show the result panel (menu 7) left from the
		// shoot-out.
		start(1);
		Play.frames(5);
		assertTrue("no panel of the shoot-out", Config.menuId != 7);
		GameState.goToState(3);
	}

	/** The HUD message (text 271 + n) is on the last frame. */
	private static boolean message(int n) {
		CompactString text = new CompactString();
		Config.getTextLength(text, 271, n);
		return shows(180, 240, 1, text);
	}

	/** The tackler stands behind the holder, away from the ball at his feet. */
	private static void behind(int[] holder, int[] tackler) {
		// The tackler is put on the line from the ball through the holder, four times the ball's
		// offset beyond him. For example, a holder at (1000, 2000) with the ball at (1000, 2100)
		// puts the tackler at (1000, 1600).
		tackler[0] = holder[0] - (Board.ball[0] - holder[0]) * 4;
		tackler[1] = holder[1] - (Board.ball[1] - holder[1]) * 4;
	}

	private static void untilSub(int subPhase, int frames) {
		for (int i = 0; i < frames && Controller.subPhase != subPhase; i++) {
			Play.frame();
		}
		assertEquals(subPhase, Controller.subPhase);
	}

	@Test
	public void foulGivesTheFouledSideAFreeKickOrAPenalty() {
		start(1);
		until(2, 30);
		// In all three set pieces of this test, the expected taker is the cell one past the value
		// set: 6 gives cells[0][7], 8 gives cells[0][9] and 3 gives cells[0][4].
		Config.vars[212] = 6;
		int[] me = Board.ballOwner();
		int x = me[0];
		int y = me[1];
		int[] him = Board.cells[1][4];
		behind(me, him);
		Board.slide(him);
		until(1, 3);
		assertEquals("the whistle", 0x1000000, Controller.subPhase);
		untilSub(0x400, 80);
		assertTrue(message(15));
		int[] taker = Board.cells[0][7];
		assertSame("the user's free-kick pick has the ball", taker, Board.ballOwner());
		assertEquals("where it happened", x, taker[0]);
		assertEquals(y, taker[1]);
		// Every opponent from index 1 to 10 must stand at least 2400 from the ball before the free
		// kick.
		for (int i = 1; i < 11; i++) {
			assertTrue("ten yards", Board.distance(Board.cells[1][i][0] - Board.ball[0], Board.cells[1][i][1] - Board.ball[1]) >= 2400);
		}
		Play.frames(30);
		assertEquals("he waits for fire", 0x400, Controller.subPhase);
		Play.press(Play.FIRE);
		assertEquals(2, Controller.phase);
		// Bit 0x40 of ball[10] is the one the test reads as "kicked".
		assertTrue("kicked", (Board.ball[10] & 0x40) != 0);
		// In the area the opponents defend: a penalty, taken by the user's penalty pick.
		Config.vars[211] = 8;
		me = Board.cells[0][5];
		me[0] = 8471;
		me[1] = Board.LENGTH - 3000;
		me[17] = 0;
		Board.give(me, 0);
		him = Board.cells[1][3];
		behind(me, him);
		Board.slide(him);
		until(1, 3);
		untilSub(512, 80);
		assertTrue(message(16));
		until(1024, 30);
		assertEquals("the user aims", 0x4000, Controller.subPhase);
		assertSame(Board.cells[0][9], Controller.runner);
		assertEquals("from the spot", Board.LENGTH - 3355, Board.ball[1]);
		Play.press(Play.FIRE);
		Play.frames(6);
		Play.press(Play.FIRE);
		until(4, 60);
		// The side's match goals go up only when the penalty scored, and kicksTaken stays 0
		// because this is not a shoot-out kick.
		assertEquals("a match goal, not a shoot-out's", Controller.outcome == Controller.GOAL ? 1 : 0, Board.playerFlags[0][6]);
		assertEquals(0, Controller.kicksTaken);
		until(2, 30);
		// Put out over its own goal line by the defending side: a corner, by the user's corner pick.
		Config.vars[210] = 3;
		him = Board.cells[1][2];
		him[0] = 12000;
		him[1] = Board.LENGTH - 400;
		Board.give(him, 1);
		// The defending side plays the ball to 3000 beyond its own goal line, which must give the
		// corner sub-phase (0x100000). The taker stands at x = WIDTH.
		Board.kick(13000, Board.LENGTH + 3000, 1);
		untilSub(0x100000, 30);
		assertSame(Board.cells[0][4], Board.ballOwner());
		assertEquals(Board.WIDTH, Board.cells[0][4][0]);
		Play.frames(24);
		Play.press(Play.FIRE);
		assertTrue("crossed in the air", Board.ball[2] > 0);
		GameState.goToState(3);
	}

	@Test
	public void bookingsAndASendingOff() {
		start(1);
		until(2, 30);
		int[] me = Board.cells[0][9];
		int[] ref = Board.refs[Board.focus];
		boolean yellow = false;
		boolean red = false;
		boolean near = false;
		// Each round gives the opponents' number 10 the ball, puts the user's number 9 behind him
		// and fouls with fire. Rounds repeat, up to 40, until me[43] reaches 2.
		for (int i = 0; i < 40 && me[43] < 2; i++) {
			int[] him = Board.cells[1][10];
			him[0] = 4000;
			him[1] = 12000;
			Board.give(him, 1);
			behind(him, me);
			Play.frame();
			assertSame(me, Board.controlledPlayer);
			Play.press(Play.FIRE);
			until(1, 10);
			assertEquals("a foul", 0x1000000, Controller.subPhase);
			// This runs until play resumes (phase 2). While the user is the offender in phase
			// 0x10000, the loop records the card messages and whether the referee came within 600.
			// The yellow result builds up across frames, but red and near keep only the last such
			// frame's value.
			for (int f = 0; f < 150 && Controller.phase != 2; f++) {
				Play.frame();
				if (Controller.phase == 0x10000 && Controller.offender == me) {
					yellow |= me[43] == 1 && message(12);
					red = me[43] == 2 && message(13);
					near = Board.distance(ref[0] - me[0], ref[1] - me[1]) < 600;
				}
			}
		}
		assertEquals("a second yellow is a red", 2, me[43]);
		assertTrue(yellow);
		assertTrue(red);
		assertTrue("the referee books him", near);
		Play.frames(150);
		assertTrue("he walked off", me[0] < 0 || me[0] > Board.WIDTH);
		assertTrue(Board.controlledPlayer != me);
		// A new line-up must not bring the sent-off player back onto the pitch.
		Board.lineUp(0);
		assertTrue("and stays off", me[0] < 0 || me[0] > Board.WIDTH);
		GameState.goToState(3);
	}

	@Test
	public void passBeyondTheLastDefenderIsOffside() {
		// This setting must be in place before start. The settings test shows it becomes
		// Config.offsideOn when the match starts.
		Config.vars[215] = 1;
		start(1);
		until(2, 30);
		int[] me = Board.ballOwner();
		me[0] = 3000;
		me[1] = Board.LENGTH - 9000;
		int[] mate = Board.cells[0][9];
		mate[0] = 3500;
		mate[1] = Board.LENGTH - 1500;
		Play.frame();
		assertSame(mate, Controller.receiver);
		assertTrue("past the line", mate[1] > Controller.offsideLine[1]);
		Play.press(Play.FIRE);
		assertEquals(0x2000, Controller.subPhase);
		assertTrue(message(17));
		untilSub(0x400, 40);
		assertEquals("the defending side's free kick", 1, Board.ball[14] & 1);
		GameState.goToState(3);
	}

	@Test
	public void shotOffThePostPlaysOn() {
		start(1);
		until(2, 30);
		int[] me = Board.ballOwner();
		me[0] = 9000;
		me[1] = Board.LENGTH - 3000;
		Play.frame();
		// The ball is aimed 50 beyond POST_RIGHT on the goal line, which must give the POST
		// outcome and leave the rebound loose in play.
		Board.kick(Board.POST_RIGHT + 50, Board.LENGTH, 2);
		until(4, 10);
		assertEquals(Controller.POST, Controller.outcome);
		assertTrue(message(3));
		until(2, 30);
		assertEquals("no goal", 0, Board.playerFlags[0][6]);
		assertTrue("the rebound is in play", Board.ball[1] < Board.LENGTH && !Board.ballOwned());
		GameState.goToState(3);
	}

	@Test
	public void commentaryOnTheGameSoFarAndOnAPlayer() {
		start(1);
		until(2, 30);
		Play.frames(2);
		// With three home shots, the clock is set one frame short of the point where the
		// possession figures and commentary (menu 7) are expected.
		Config.shotsHome = 3;
		Controller.minutes = -2;
		Controller.seconds = 59;
		Play.frame();
		assertEquals("the user's side had the ball", 100, Config.possessionHome);
		assertEquals(0, Config.possessionAway);
		assertEquals(7, Config.menuId);
		assertTrue("dominating", Config.menuArgs[0] == 320 || Config.menuArgs[0] == 321);
		// A slide that wins the ball: a word on him.
		int[] him = Board.cells[1][10];
		him[0] = 8000;
		him[1] = 12000;
		Board.give(him, 1);
		Play.frames(12);
		int[] me = Board.cells[0][9];
		// The user's number 9 is placed on the far side of the ball from the holder, six times the
		// ball's offset away, so that fire slides through the ball.
		me[0] = Board.ball[0] + (Board.ball[0] - him[0]) * 6;
		me[1] = Board.ball[1] + (Board.ball[1] - him[1]) * 6;
		Play.frame();
		assertSame(me, Board.controlledPlayer);
		Play.press(Play.FIRE);
		for (int i = 0; i < 6 && Config.menuArgs[0] < 393; i++) {
			Play.frame();
		}
		assertSame("he won it", me, Board.ballOwner());
		assertSame(me, Controller.tackleWinner);
		assertTrue(Config.menuArgs[0] == 393 || Config.menuArgs[0] == 394);
		GameState.goToState(3);
	}

	@Test
	public void matchSettingsChangeTheMatch() {
		int[] speeds = new int[3];
		// Only levels 0 and 2 run. speeds[1] stays 0 and is not read.
		for (int level = 0; level <= 2; level += 2) {
			Config.vars[213] = level;
			Config.vars[214] = level;
			Config.vars[215] = level / 2;
			start(1);
			// Level 0 gives 103 and level 2 gives 63. Back in the front end the delay is 83, as
			// checked after the loop.
			assertEquals("the pace", 103 - 20 * level, GameLoop.FRAME_DELAY);
			assertEquals("offside called", level / 2, Config.offsideOn);
			until(2, 30);
			Play.frame();
			int[] him = Board.nearest(1);
			// The speed is the length of the nearest opponent's (him[3], him[4]) vector one frame
			// into play.
			speeds[level] = Board.distance(him[3], him[4]);
			GameState.goToState(3);
		}
		assertEquals(83, GameLoop.FRAME_DELAY);
		assertTrue("the computer's side runs faster when harder", speeds[2] - speeds[0] >= 30);
		// All three settings go back to 1, the value the offside test also sets before its match.
		Config.vars[213] = 1;
		Config.vars[214] = 1;
		Config.vars[215] = 1;
	}

	@Test
	public void practiceRunsWithoutClockOrOpponents() {
		start(2);
		assertEquals("no kick-off message", 2, Controller.phase);
		Play.hold(Play.RIGHT, 60);
		assertEquals("no clock", -Controller.PERIOD, Controller.minutes);
		assertEquals(0, Controller.seconds);
		assertSame("nobody took the ball", Board.cells[0][10], Board.ballOwner());
		Play.press(Play.FIRE);
		until(4, 30);
		until(2, 30);
		assertSame("the ball back at the user's feet", Board.cells[0][10], Board.ballOwner());
		GameState.goToState(3);
	}

	// Distances take the whole root below: (32, 32) is 2 steps of 16 (the root of 8), not 3.
	@Test
	public void distancesTakeTheFloorRoot() {
		assertEquals(1, GeometryUtil.sqrtInt(3));
		assertEquals(32, Board.distance(32, 32));
	}

	// A tick counter past the frames of a player's direction draws the last of them.
	@Test(timeout = 60000)
	public void animationCounterPastItsFramesHoldsTheLast() {
		start(1);
		until(2, 30);
		Play.frame();
		int[] last = new int[360 * 480];
		int[] past = new int[360 * 480];
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 22; i++) {
				int[] p = Board.cells[i / 11][i % 11];
				// In the first round each player's tick counter is set to the last tick of its
				// animation (frames times ticks minus one), and in the second it is set to 1000.
				// Both paints must match pixel for pixel.
				p[50] = round == 0 ? MatchView.animInfo[p[51]][6] * MatchView.animInfo[p[51]][5] - 1 : 1000;
			}
			Play.paint();
			Play.screen.getRGB(round == 0 ? last : past, 0, 360, 0, 0, 360, 480);
		}
		assertTrue(java.util.Arrays.equals(last, past));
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
		// A pointer press at (340, 400) during play must open a page in state 7, and back from it
		// quits to the main menu.
		GameLoop.getInstance().engine.pointerPressed(340, 400, 0);
		Play.frame();
		assertEquals("the # box", 7, GameState.state);
		Play.press(Play.BACK);
		assertEquals("quit", 3, GameState.state);
		assertEquals("to the main menu", 2, Config.menuId);
	}
}
