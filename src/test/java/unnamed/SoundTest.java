package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.Test;
import org.junit.runner.RunWith;

/**
 * The music on the sound channel: what plays in the front end and the match, the sound setting,
 * and a pause of the MIDlet, seen as the states of the tracks' players and the pool's slots.
 */
@RunWith(InGame.class)
public class SoundTest {

	private static SoundChannel music() {
		return Codec.getInstance().music;
	}

	/** The player state of the track packed as name (added to the channel when first played). */
	private static int state(String name) {
		SoundChannel music = music();
		int at = music.indexOf(ResourceIndex.indexOf(name));
		// Returns 0 (Player.CLOSED) for a track never added to the channel.
		return at == -1 ? 0 : ((AudioSource) music.entries.elementAt(at)).source.clip.getState();
	}

	/** Puts the game in the front end with the sound on. */
	private static void frontEnd() {
		GameState.setMuted(false);
		GameState.goToState(3);
	}

	@Test
	public void theFrontEndPlaysItsTrack() {
		frontEnd();
		assertEquals(ResourceIndex.indexOf("/menu.mid"), music().activeId);
		assertEquals(Player.STARTED, state("/menu.mid"));
	}

	@Test
	public void theMatchPlaysItsTrackInASecondSlot() {
		frontEnd();
		GameState.goToState(6);
		try {
			assertEquals(ResourceIndex.indexOf("/match.mid"), music().activeId);
			assertEquals(Player.STARTED, state("/match.mid"));
			assertEquals("the front end's track stopped, kept", Player.PREFETCHED, state("/menu.mid"));
			// Acquire returns the first free slot, so 2 means slots 0 and 1 are both held.
			assertEquals("both tracks hold a slot", 2, SoundManager.getInstance().playerPool.acquire(true, "audio/midi"));
		} finally {
			// Back in the front end even on failure, because the game is shared with the next
			// test.
			GameState.goToState(3);
		}
		assertEquals(Player.STARTED, state("/menu.mid"));
	}

	// A track gets a free slot while another type's player holds the first one.
	@Test
	public void aTrackFindsASlotBesideAnotherTypesPlayer() {
		PlayerPool pool = new PlayerPool();
		SoundPlayer effect = new SoundPlayer();
		effect.mimeType = "audio/x-wav";
		pool.setPlayer(effect, 0);
		// Slot 0 holds a WAV player, so the MIDI track gets slot 1.
		assertEquals(1, pool.acquire(true, "audio/midi"));
	}

	@Test
	public void theSoundSettingSilencesAndRestores() {
		frontEnd();
		// The command's argument comes from argValues[0]: 0 is off and 1 is on.
		Config.argValues[0] = 0;
		CommandDispatcher.dispatchCommand(1, 0x2, 33);
		assertEquals(Player.PREFETCHED, state("/menu.mid"));
		GameState.goToState(6);
		try {
			assertTrue("kept silent", state("/match.mid") != Player.STARTED);
			Config.argValues[0] = 1;
			CommandDispatcher.dispatchCommand(3, 0x40, 1);
			assertEquals("the in-match setting plays again", Player.STARTED, state("/match.mid"));
		} finally {
			frontEnd();
		}
	}

	@Test
	public void aPauseStopsTheMusicAndAResumePlaysIt() throws Exception {
		frontEnd();
		GameMidlet.instance.pauseGame();
		// Wait gives up queueLock so the loop can handle the pause.
		GameMidlet.queueLock.wait(300);
		assertEquals(Player.PREFETCHED, state("/menu.mid"));
		GameMidlet.instance.resumeGame();
		GameMidlet.queueLock.wait(300);
		assertEquals(Player.STARTED, state("/menu.mid"));
	}
}
