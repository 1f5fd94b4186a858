/*
 * Drives front-end journeys with real key presses inside the running game, then checks where each
 * lands. The checks cover the page shown (Config.menuId), the game state, the game mode and the
 * Config.vars slots each choice writes. Tests share the game's static state, so each sets the vars
 * it relies on before opening a page. Presses that leave the front end go through key, which runs
 * a single engine update.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The front end's jobs, each from its page with keys as InputCanvas hands them to the game.
 */
@RunWith(InGame.class)
public class FlowTest {

	/** Opens a front-end page as the game does on leaving a match (frontEndPage, state 3). */
	private static void open(int page) {
		// The page is set before state 3 is entered, and one frame runs so the page is built
		// before any key arrives.
		GameState.frontEndPage = page;
		GameState.goToState(3);
		Play.frame();
	}

	/** A key press of one update without painting, for keys that leave the front end. */
	private static void key(int code) {
		InputCanvas input = GameLoop.getInstance().inputCanvas;
		// Press and release bracket exactly one update, so the command fires once.
		input.handleKey(code, true);
		GameLoop.getInstance().engine.update(InputCanvas.currentTime());
		input.handleKey(code, false);
	}

	@Test
	public void favouriteChosenOnFirstRunAndChangedLater() {
		// With this cleared, the first select goes to the favourite picker (menu 14).
		Config.vars[205] = 0;
		open(1);
		Play.press(Play.SELECT);
		assertEquals("first run: the favourite picker", 14, Config.menuId);
		Play.press(Play.RIGHT);
		Play.press(Play.DOWN);
		Play.press(Play.RIGHT);
		// After the moves, argument 2 must equal entry 6 of team 1's kit row.
		assertEquals(Config.teamKits[1][6], Config.argValues[2]);
		Play.press(Play.SELECT);
		assertEquals(2, Config.menuId);
		assertEquals(1, Config.vars[242]);
		assertEquals(1, Config.vars[241]);
		open(12);
		Play.press(Play.DOWN);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		assertEquals(14, Config.menuId);
		Play.press(Play.LEFT);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		assertEquals("later: back to the options", 12, Config.menuId);
		assertEquals(0, Config.vars[242]);
		assertEquals(0, Config.vars[200]);
	}

	@Test
	public void friendlyReachesMatchLoading() {
		Config.vars[230] = 0;
		Config.vars[200] = 0;
		open(2);
		Play.press(Play.SELECT);
		assertEquals("opponent picker", 3, Config.menuId);
		assertEquals(1, Controller.gameMode);
		// With vars 200 and 230 cleared, the opponent picker must start at team 1.
		assertEquals("never the user's own team", 1, Config.argValues[1]);
		Play.press(Play.DOWN);
		Play.press(Play.RIGHT);
		Play.press(Play.SELECT);
		assertEquals(10, Config.menuId);
		// Uses key rather than press, because this select leaves the front end for state 5.
		key(Play.SELECT);
		assertEquals(5, GameState.state);
		assertEquals(2, Config.vars[197]);
		assertTrue(Config.squadTexts[1][0].length > 0);
	}

	@Test
	public void competitionPlaysItsRounds() {
		Config.vars[242] = 0;
		Config.vars[241] = 0;
		open(4);
		Play.press(Play.SELECT);
		Play.press(Play.SELECT);
		assertEquals(16, Config.menuId);
		Play.press(Play.SELECT);
		assertEquals("the hub", 21, Config.menuId);
		assertEquals("six teams: five rounds", 5, Config.vars[195]);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		assertEquals("the table", 23, Config.menuId);
		assertEquals("#", Config.cells[0][17].toString());
		Play.press(Play.SELECT);
		// Page 27 is opened directly rather than through the hub.
		Config.showPage(27);
		Play.press(Play.SELECT);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		assertEquals("squad slots swapped", 1, Config.vars[10]);
		assertEquals(0, Config.vars[11]);
		open(20);
		key(Play.SELECT);
		assertEquals(5, GameState.state);
		assertEquals(0, Controller.gameMode);
		// Sets flag 6 to 2 and 0 for the two sides before state 3 is re-entered. The asserts below
		// then expect full time, round 1 and 3 points.
		Board.playerFlags[0][6] = 2;
		Board.playerFlags[1][6] = 0;
		GameState.goToState(3);
		assertEquals("full time", 26, Config.menuId);
		Play.press(Play.SELECT);
		assertEquals(21, Config.menuId);
		assertEquals("next round", 1, Config.getRound());
		// The points slot is 162 plus the team index held in vars 192.
		assertEquals("a win", 3, Config.vars[162 + Config.vars[192]]);
	}

	@Test
	public void competitionContinues() {
		open(4);
		Play.press(Play.SELECT);
		Play.press(Play.SELECT);
		Play.press(Play.SELECT);
		open(4);
		Play.press(Play.DOWN);
		// A marker value is saved and then cleared in memory, so only a reload from storage can
		// bring 1234 back.
		Config.savedStamina[3] = 1234;
		GameState.dirty = true;
		GameState.saveAll();
		Config.savedStamina[3] = 0;
		Play.press(Play.SELECT);
		assertEquals(21, Config.menuId);
		assertEquals("the saved table", 1234, Config.savedStamina[3]);
		// Clearing vars 184 drops the saved competition, so DOWN finds no continue item.
		Config.vars[184] = 0;
		open(4);
		Play.press(Play.DOWN);
		assertEquals("no saved competition: no continue", 0, Config.item);
	}

	@Test
	public void shootOutAndPracticeReachMatchLoading() {
		open(2);
		Play.press(Play.DOWN);
		Play.press(Play.DOWN);
		key(Play.SELECT);
		assertEquals(5, GameState.state);
		assertEquals(3, Controller.gameMode);
		open(11);
		Play.press(Play.UP);
		key(Play.SELECT);
		key(0);
		assertEquals(5, GameState.state);
		assertEquals(2, Controller.gameMode);
	}

	@Test
	public void trainingCourseStartsTheTutorial() {
		// Set nonzero, so the test can see the course reset it to 0.
		TutorialRunner.state = 4;
		open(11);
		Play.press(Play.DOWN);
		Play.press(Play.DOWN);
		key(Play.FIRE);
		assertEquals(5, GameState.state);
		assertEquals(5, Controller.gameMode);
		assertEquals("course 3", 4, TutorialRunner.stage);
		assertEquals(0, TutorialRunner.state);
		assertEquals("back to the training page after", 11, GameState.frontEndPage);
	}

	@Test
	public void optionSelectors() {
		// Starting from player 15, RIGHT must land on 0 and LEFT must return to 15.
		Config.vars[210] = 15;
		open(18);
		Play.press(Play.RIGHT);
		assertEquals("the unavailable player is skipped", 0, Config.vars[210]);
		Play.press(Play.LEFT);
		assertEquals(15, Config.vars[210]);
		open(19);
		Play.press(Play.DOWN);
		Play.press(Play.RIGHT);
		assertEquals(Config.argValues[1], SettingsPreview.speed);
		int frame = SettingsPreview.frame;
		Play.frames(3);
		assertTrue("the preview runs", SettingsPreview.frame > frame);
	}

	@Test
	public void messageBoxes() {
		open(33);
		Play.frame();
		assertTrue("the help has more pages", Config.linesBelow() > 0);
		Play.press(Play.RIGHT);
		Play.frame();
		assertTrue("left/right turns the page", Config.scrollPos > 0);
		open(15);
		Play.press(Play.BACK);
		assertEquals(4, Config.menuId);
		// With vars 184 set, select on page 29 must clear it and return to menu 2.
		Config.vars[184] = 1;
		open(29);
		Play.press(Play.SELECT);
		assertEquals(0, Config.vars[184]);
		assertEquals(2, Config.menuId);
		Config.vars[205] = 1;
		open(30);
		Play.press(Play.SELECT);
		assertEquals(0, Config.vars[205]);
		assertEquals(14, Config.menuId);
	}

	@Test
	public void soundAndVibrationSavedAndRestored() {
		// Both settings start opposite to what the presses produce and are reset again before
		// load, so the asserts see only stored values.
		Config.soundSetting = 1;
		Config.vibrationSetting = 0;
		open(12);
		Play.press(Play.LEFT);
		assertFalse(GameState.soundOn);
		Play.press(Play.DOWN);
		Play.press(Play.RIGHT);
		assertEquals("vibration off", 1, Config.vibrationSetting);
		Config.soundSetting = 1;
		Config.vibrationSetting = 0;
		Config.load();
		assertEquals("restored", 0, Config.soundSetting);
		assertEquals(1, Config.vibrationSetting);
		GameState.state = 7;
		// Two raw masks go to Config.update on page 40 while in state 7. Sound must then be on and
		// survive a save and load.
		Config.showPage(40);
		Config.update(0x2);
		Config.update(0x40);
		assertTrue("in-match sound on", GameState.soundOn);
		GameState.state = 3;
		GameState.saveAll();
		Config.load();
		assertEquals(1, Config.soundSetting);
	}

	@Test
	public void leaveTheGame() {
		open(17);
		Play.press(Play.DOWN);
		Play.press(Play.SELECT);
		assertEquals("no stays", 2, Config.menuId);
		open(17);
		key(Play.SELECT);
		assertEquals(8, GameState.state);
		// State 8 is put back to 3 so later tests start from the front end.
		GameState.state = 3;
	}

	@Test
	public void bankTwoCommandSeven() {
		Config.vars[205] = 1;
		Config.vars[0] = 0;
		open(1);
		Play.press(Play.FIRE);
		assertEquals("bank 2 confirms with the soft key only", 1, Config.menuId);
		Play.press(Play.SELECT);
		assertEquals(2, Config.vars[0]);
		assertEquals(2, Config.menuId);
	}

	@Test
	public void linkReachesTheBrowserService() {
		// An empty More-Games-URL property and a cleared browser let the test see the link page
		// create the browser service while the game stays in state 3.
		com.ea.sdk.SDKMIDlet.properties.put("More-Games-URL", "");
		GameMidlet.globals.browser = null;
		open(2);
		Play.press(Play.UP);
		Play.press(Play.UP);
		Play.press(Play.SELECT);
		assertEquals(32, Config.menuId);
		Play.press(Play.SELECT);
		assertNotNull(GameMidlet.globals.browser);
		assertEquals(3, GameState.state);
	}
}
