package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The five training courses, each started from the training page and played through its stages
 * with keys as InputCanvas hands them to the game: the script (/tutorial) sets each drill up, the
 * match step answers the keys, and the stage-end page's Continue (bank 3 command 10) moves on.
 */
@RunWith(InGame.class)
public class TutorialTest {

	/** Starts course n from the training page (its n-th item). */
	private static void start(int course) {
		GameState.frontEndPage = 11;
		GameState.goToState(3);
		Play.frame();
		for (int i = 1; i < course; i++) {
			Play.press(Play.DOWN);
		}
		Play.press(Play.FIRE);
	}

	/** Frames until the runner waits for the player in the given stage. */
	private static void waiting(int stage) {
		// The loop is capped at 100 frames, so a runner that never waits fails the asserts instead
		// of hanging.
		for (int i = 0; i < 100 && !(TutorialRunner.state == 2 && GameState.state == 6); i++) {
			Play.frame();
		}
		assertEquals("stage", stage, TutorialRunner.stage);
		assertEquals("waits for the player", 2, TutorialRunner.state);
	}

	/** Frames until the stage-end page, then its Continue. */
	private static void stageDone() {
		for (int i = 0; i < 100 && GameState.state == 6; i++) {
			Play.frame();
		}
		assertEquals("stage-end page", 7, GameState.state);
		assertEquals(6, TutorialRunner.state);
		Play.press(Play.SELECT);
	}

	/** The last stage's Continue, then the page after the course: back to the training page. */
	private static void courseDone() {
		stageDone();
		assertEquals(4, TutorialRunner.state);
		Play.frames(40);
		// If the page after the course is still shown after 40 frames, Back leaves it.
		if (GameState.state == 7) {
			Play.press(Play.BACK);
		}
		assertEquals(3, GameState.state);
		assertEquals("the training page", 11, Config.menuId);
	}

	private static void meterOn() {
		for (int i = 0; i < 30 && ZoneTracker.mode != 1; i++) {
			Play.frame();
		}
	}

	/** Waits for the skill meter, then fires with its cursor between low and high. */
	private static void fireAt(int low, int high) {
		meterOn();
		for (int i = 0; i < 60 && !(ZoneTracker.position >= low && ZoneTracker.position <= high); i++) {
			Play.frame();
		}
		assertEquals("the meter runs", 1, ZoneTracker.mode);
		int position = ZoneTracker.position;
		Play.press(Play.FIRE);
		assertEquals("fire stops it where it is shown", position, ZoneTracker.position);
	}

	@Test
	public void courseOneRunAndPass() {
		start(1);
		waiting(0);
		int y = Board.cells[0][9][1];
		Play.press(Play.RIGHT);
		Play.hold(Play.RIGHT, 10);
		// The value must grow by more than 1000 while the keys are held.
		assertTrue("the keys run the player after the wait", Board.cells[0][9][1] > y + 1000);
		stageDone();
		waiting(1);
		assertEquals("stage 1's hint", 459, Config.counters[2] + Config.counters[3]);
		Play.press(Play.FIRE);
		Play.frame();
		assertEquals(8, TutorialRunner.resultCode);
		assertEquals("then the pass's", 460, Config.counters[2] + Config.counters[3]);
		courseDone();
	}

	@Test
	public void courseTwoShootWithTheMeter() {
		start(2);
		waiting(2);
		meterOn();
		assertEquals("one band", 1, ZoneTracker.rangeCount);
		// The band is 16 wide. Firing from ranges[0] + 1 to ranges[1] - 1 stays off its edges; for
		// example, 40 gives 41..55.
		assertEquals(ZoneTracker.ranges[0] + 16, ZoneTracker.ranges[1]);
		fireAt(ZoneTracker.ranges[0] + 1, ZoneTracker.ranges[1] - 1);
		assertEquals("in the band", 9, TutorialRunner.resultCode);
		stageDone();
		waiting(3);
		int goals = Board.playerFlags[0][6];
		Play.press(Play.FIRE);
		Play.frames(8);
		assertEquals(goals + 1, Board.playerFlags[0][6]);
		courseDone();
	}

	@Test
	public void courseThreeDefend() {
		start(3);
		waiting(4);
		Play.hold(Play.DOWN, 4);
		stageDone();
		waiting(5);
		Play.hold(Play.DOWN, 3);
		stageDone();
		waiting(6);
		// Right is held through the shot and released afterwards, so the next stage starts with no
		// key down.
		InputCanvas input = GameLoop.getInstance().inputCanvas;
		input.handleKey(Play.RIGHT, true);
		fireAt(25, 55);
		input.handleKey(Play.RIGHT, false);
		stageDone();
		waiting(7);
		Play.hold(Play.UP, 6);
		courseDone();
	}

	@Test
	public void courseFourAttack() {
		start(4);
		waiting(8);
		Play.hold(Play.RIGHT, 40);
		stageDone();
		waiting(9);
		for (int i = 0; i < 40 && !Board.ballOwned(); i++) {
			Play.frame();
		}
		// The assert compares with 9 << 1 = 18.
		assertEquals("the cross reaches number 9", 9 << 1, Board.ball[14]);
		Play.press(Play.FIRE);
		courseDone();
	}

	@Test
	public void courseFiveSetPieces() {
		start(5);
		waiting(10);
		// A cursor at 0..10 lies outside 25..55. Select, Down, Select then bring the runner back
		// to waiting in stage 10, as the next line checks.
		fireAt(0, 10);
		Play.frames(30);
		assertEquals("a miss does not end the stage", 2, TutorialRunner.state);
		Play.press(Play.SELECT);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		waiting(10);
		fireAt(25, 55);
		stageDone();
		waiting(11);
		Play.hold(Play.RIGHT, 6);
		fireAt(25, 55);
		stageDone();
		waiting(12);
		Play.press(Play.FIRE);
		courseDone();
	}
}
