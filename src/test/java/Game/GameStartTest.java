/*
 * Starts the MIDlet in the emulator and checks that it shows a 240x320 canvas at the main menu,
 * and that FIRE there starts level 0.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class GameStartTest {
	@Test
	public void theMidletOpensTheMainMenuAndALevelChosenThereRuns() throws Exception {
		GameMain game = Play.startMidlet();
		assertNotNull("the MIDlet shows the game's canvas", game);
		assertEquals(240, GameMain.screenWidth);
		assertEquals(320, GameMain.screenHeight);
		assertEquals("main menu", 2, GameMain.menuMode);

		game.keyPressed(Play.FIRE);
		game.keyReleased(Play.FIRE);
		// The game's own thread runs the frames, so the test polls for up to 5 seconds.
		assertTrue("level 0 runs until its first message waits for FIRE",
				Play.waitFor(() -> GameMain.level != null && GameMain.pauseFlag, 5000));
		assertEquals(0, GameMain.gameState);
		assertEquals(22, LevelScene.player.type);
		assertTrue("the level placed its camera", LevelScene.cameraX != -1);
	}
}
