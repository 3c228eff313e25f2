/*
 * Drives level 4's pause menu with soft keys and arrows and reads the highlighted entry back from
 * the painted screen. Each test starts with level 4's hint message up.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class PauseMenuTest {
	@Before
	public void start() throws Exception {
		Play.start();
		Play.startLevel(4);
		Play.frame();
	}

	/**
	 * The pause menu's entry painted highlighted, or -1.
	 */
	private static int highlighted() {
		// Follows GameMain.paint's main-menu layout for 4 entries: >> binds after minus, the bar
		// starts ascent above the first baseline, and + 1 samples inside it.
		int top = (GameMain.screenHeight - GameMain.lineHeight * 4 >> 1) - GameMain.ascent + 1;
		for (int entry = 0; entry < 4; entry++) {
			// 16751632 is 0xFF9C10, the highlight colour GameMain.paint uses.
			if (Play.pixel(1, top + entry * GameMain.lineHeight) == 16751632) {
				return entry;
			}
		}
		return -1;
	}

	/**
	 * Opens the pause menu and moves its highlight down to entry.
	 */
	private static void open(int entry) {
		Play.press(Play.RIGHT_SOFT);
		for (int i = 0; i < entry; i++) {
			Play.press(Play.DOWN);
		}
	}

	@Test
	public void theRightSoftKeyPausesTheLevelAndFireResumesItAsItWas() {
		assertTrue("the hint waits", GameMain.pauseFlag);
		assertEquals("the pause label in play", 2, GameMain.rightSoftKey);
		int step = LevelScene.stepCount;
		Play.press(Play.RIGHT_SOFT);
		assertTrue(GameMain.level.paused);
		assertEquals(0, highlighted());
		assertEquals("select", 0, GameMain.leftSoftKey);
		assertEquals(-1, GameMain.rightSoftKey);

		Play.hold(Play.DOWN, true);
		// Held 5 frames, DOWN moves once: pressedKeys holds a key only on the frame after its
		// press.
		Play.frames(5);
		Play.hold(Play.DOWN, false);
		assertEquals("a key held moves once", 1, highlighted());
		Play.press(Play.UP);
		Play.press(Play.UP);
		// Two UPs from entry 1 reach 0, then wrap to 3, the last of four.
		assertEquals("up wraps to the last entry", 3, highlighted());
		Play.press(Play.DOWN);
		assertEquals("down wraps to the first", 0, highlighted());
		assertEquals(step, LevelScene.stepCount);

		Play.press(Play.FIRE);
		assertFalse(GameMain.level.paused);
		assertTrue("the hint waits again", GameMain.pauseFlag);
		assertEquals(-1, GameMain.leftSoftKey);
		assertEquals(2, GameMain.rightSoftKey);
		Play.press(Play.RIGHT_SOFT);
		Play.press(Play.LEFT_SOFT);
		assertFalse("the left soft key resumes too", GameMain.level.paused);
	}

	@Test
	public void eachPageGoesBackToItsEntryOrConfirmsRestartMainMenuOrQuit() throws Exception {
		for (int entry = 1; entry <= 3; entry++) {
			open(entry);
			Play.press(Play.FIRE);
			assertEquals("the page's back label", 4, GameMain.rightSoftKey);
			assertEquals(-1, highlighted());
			Play.press(Play.RIGHT_SOFT);
			assertEquals("back to entry " + entry, entry, highlighted());
			assertTrue(GameMain.level.paused);
			for (int i = 0; i < entry; i++) {
				Play.press(Play.UP);
			}
			// Back at entry 0, FIRE resumes the level, so the next open starts at entry 0.
			Play.press(Play.FIRE);
		}

		Actor thrower = LevelScene.player;
		open(1);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertFalse("the level starts over", GameMain.level.paused);
		assertNotSame(thrower, LevelScene.player);
		assertEquals(2, GameMain.rightSoftKey);

		open(2);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertNull("the level is left for the main menu", GameMain.level);
		assertEquals(2, GameMain.menuMode);
		// This FIRE is ignored while the menu waits; after 4 frames UP wraps from 0 to 6, as (0 +
		// 7 - 1) % 7, and FIRE there sets menuMode 7.
		Play.press(Play.FIRE);
		assertNull("which waits before it takes keys", GameMain.level);
		Play.frames(4);
		Play.press(Play.UP);
		Play.press(Play.FIRE);
		assertEquals("its last entry leaves the game", 7, GameMain.menuMode);

		// The new canvas's constructor reopens the main menu.
		start();
		open(3);
		Play.press(Play.FIRE);
		Play.press(Play.FIRE);
		assertEquals("the quit page leaves the game", 7, GameMain.menuMode);
	}
}
