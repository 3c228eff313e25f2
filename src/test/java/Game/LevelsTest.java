/*
 * Plays the six levels through Play, on a canvas whose frames the test runs itself, and checks how
 * each is won, lost and started over. Helpers such as level0Fire read actor state to decide when
 * to press FIRE or hold arrows, and Play.until runs frames until a condition holds or a limit
 * passes, pressing FIRE on every message. Per the tests' own messages, stats[0] counts attempts
 * left, stats[3] energy, stats[4] boost and stats[5] the result checked at the end.
 */
package Game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;

public class LevelsTest {
	@Before
	public void start() throws Exception {
		Play.start();
	}

	/**
	 * Back at the main menu with the message that the level was won.
	 */
	private static boolean won() {
		// On scene 5, GameMain.tick leaves the level, which reopens the menu at mode 2, then shows
		// the won message with wait, which sets pauseFlag; so all three hold right after a win.
		return GameMain.level == null && GameMain.menuMode == 2 && GameMain.pauseFlag;
	}

	private static boolean play(BooleanSupplier fireNow, int limit) {
		// Play.until checks won before each frame and presses FIRE on any message or when fireNow
		// says so.
		return Play.until(fireNow, LevelsTest::won, limit);
	}

	private static boolean markerInZone() {
		Actor marker = LevelScene.findObject(30);
		// The shift puts 10 in the actors' units: 10 << 8 is 2560, so score must lie strictly
		// between -2560 and 2560.
		return marker != null && marker.event == 1 && Math.abs(marker.score) < 10 << 8;
	}

	private static boolean player(int type, int event) {
		return LevelScene.player.type == type && LevelScene.player.event == event;
	}

	private static boolean level0Fire() {
		// && binds tighter than ||, so each of the three cases stands alone and any one presses
		// FIRE; 3200 << 8 is 819200.
		return markerInZone() || player(22, 9) && LevelScene.player.posX > 3200 << 8
				|| player(23, 0) && LevelScene.stats[1] == 5;
	}

	private static boolean level1Fire() {
		return markerInZone() || player(32, 9) && LevelScene.player.posX > 2950 << 8
				|| player(32, 0) && LevelScene.stats[1] == 5;
	}

	private static boolean level2Fire() {
		return markerInZone() || player(40, 9) && LevelScene.stepCount > 21
				|| player(40, 0) && LevelScene.stats[1] == 3;
	}

	@Test
	public void level0IsWonWithABestOf12000AfterThreeAttempts() {
		Play.startLevel(0);
		assertTrue(play(LevelsTest::level0Fire, 3000));
		assertTrue(LevelScene.stats[5] >= 12000);
		assertEquals(0, LevelScene.stats[0]);
	}

	@Test
	public void level1IsWonWithABestOf1200() {
		Play.startLevel(1);
		assertTrue(play(LevelsTest::level1Fire, 3000));
		assertTrue(LevelScene.stats[5] >= 1200);
	}

	@Test
	public void level2IsWonWithABestOf21000() {
		Play.startLevel(2);
		assertTrue(play(LevelsTest::level2Fire, 3000));
		assertTrue(LevelScene.stats[5] >= 21000);
	}

	@Test
	public void level3IsWonAheadAtTheFifthGate() {
		Play.startLevel(3);
		assertTrue(play(() -> {
			Actor racer = LevelScene.player;
			Actor pickup = LevelScene.findObject(46);
			// Skips pickups behind the racer, those whose event is not -1 and those with variant
			// 2, stopping at the first other one findSameType reaches.
			while (pickup != null && (pickup.posX < racer.posX || pickup.event != -1 || pickup.sprite.variant == 2)) {
				pickup = LevelScene.findSameType(pickup);
			}
			boolean go = !GameMain.pauseFlag;
			// 512 is 2 << 8: within 512 either way neither UP nor DOWN is held, and no arrow is
			// held while a message is up.
			Play.hold(Play.UP, go && pickup != null && pickup.posY < racer.posY - 512);
			Play.hold(Play.DOWN, go && pickup != null && pickup.posY > racer.posY + 512);
			Play.hold(Play.RIGHT, go && (racer.parent.posX > racer.posX
					|| LevelScene.stats[5] == 4 && LevelScene.findObject(54).posX - racer.posX < 2400 << 8));
			return false;
		}, 40000));
		assertEquals(5, LevelScene.stats[5]);
	}

	/**
	 * Keeps the sight on the target and throws when it is there.
	 */
	private static boolean level4Fire() {
		Actor sight = LevelScene.findObject(48);
		Actor target = LevelScene.findObject(50);
		// 2048 is 8 << 8, a band each side inside which the sight is not steered; FIRE needs it
		// within 4096.
		Play.hold(Play.LEFT, sight.posX > target.posX + 2048);
		Play.hold(Play.RIGHT, sight.posX < target.posX - 2048);
		return Math.abs(sight.posX - target.posX) < 4096 && LevelScene.player.event == -1;
	}

	@Test
	public void level4IsWonWithThreeHitsOnTheTarget() {
		Play.startLevel(4);
		assertTrue(play(LevelsTest::level4Fire, 3000));
	}

	@Test
	public void level5IsWonPastTheFinishAheadOfEveryRival() {
		Play.startLevel(5);
		assertTrue(play(() -> {
			// RIGHT is held only while stats[4] is above 20 and no message is up; the lambda
			// returns false, so FIRE only takes messages down.
			Play.hold(Play.RIGHT, !GameMain.pauseFlag && LevelScene.stats[4] > 20);
			return false;
		}, 20000));
		assertEquals(1, LevelScene.stats[5]);
	}

	/**
	 * Runs frames, taking messages down, until the level starts its run over with new actors.
	 */
	private static void untilReset() {
		Actor first = LevelScene.player;
		// fireNow is always false, so the player only takes messages down; the run ends when a
		// level exists and its player is a different Actor of the same type.
		assertTrue(Play.until(() -> false, () -> GameMain.level != null && LevelScene.player != first
				&& LevelScene.player.type == first.type, 20000));
	}

	@Test
	public void attemptsRunOutAndASeriesBelowTheMarkStartsOverWithThree() {
		Play.startLevel(1);
		untilReset();
		// Three idle runs take attempts left from 3 to 2 to 1, and with stats[5] still 0 the third
		// starts the series over at 3, back at the start.
		assertEquals(2, LevelScene.stats[0]);
		assertEquals("a run never taken off is a foul, with no mark", 0, LevelScene.stats[5]);
		untilReset();
		assertEquals(1, LevelScene.stats[0]);
		untilReset();
		assertEquals(3, LevelScene.stats[0]);
		assertTrue("back at the start", LevelScene.player.posX < 250 << 8);
	}

	@Test
	public void aFoulSpendsAnAttemptWithNoMark() throws Exception {
		Play.startLevel(0);
		untilReset();
		assertEquals("the cart stopped past the foul post", 2, LevelScene.stats[0]);
		assertEquals(0, LevelScene.stats[5]);

		Play.start();
		Play.startLevel(2);
		// FIRE is pressed on each frame the marker is in its zone until the player reaches type
		// 40, event 9; after that untilReset gives no input.
		assertTrue(Play.until(LevelsTest::markerInZone, () -> player(40, 9), 2000));
		untilReset();
		assertEquals("the thrower passed the foul line", 2, LevelScene.stats[0]);
		assertEquals(0, LevelScene.stats[5]);
	}

	@Test
	public void aBestJustUnderTheMarkStartsOverAndOneAtTheMarkWins() throws Exception {
		int[] marks = {12000, 1200, 21000};
		BooleanSupplier[] fire = {LevelsTest::level0Fire, LevelsTest::level1Fire, LevelsTest::level2Fire};
		for (int level = 0; level < 3; level++) {
			Play.start();
			Play.startLevel(level);
			for (int best = marks[level] - 1; best <= marks[level]; best++) {
				assertTrue(Play.until(fire[level], () -> LevelScene.stats[0] == 1 && LevelScene.player.event == 5
						&& !LevelScene.resetPending, 3000));
				// stats[5] is written while the last attempt is at event 5, so the series' end
				// rests on best: mark - 1 (11999 for level 0) must bring stats[0] back to 3 and
				// the mark must win.
				LevelScene.stats[5] = best;
				assertTrue(Play.until(fire[level], () -> won() || LevelScene.stats[0] == 3, 3000));
				assertEquals("level " + level + " with a best of " + best, best >= marks[level], won());
			}
		}
	}

	@Test
	public void aDartHitsTheTargetOnlyWhereItMeetsIt() {
		Play.startLevel(4);
		Play.press(Play.FIRE);
		Actor target = LevelScene.findObject(50);
		Actor sight = LevelScene.findObject(48);
		// The first FIRE took down the opening hint; frozen at 40 << 8 (10240), the target stays
		// put while 40 frames of RIGHT move the sight away.
		target.flags |= Actor.F_FROZEN;
		target.posX = 40 << 8;
		Play.hold(Play.RIGHT, true);
		Play.frames(40);
		Play.hold(Play.RIGHT, false);
		Play.press(Play.FIRE);
		Actor dart = LevelScene.findObject(49);
		Play.frames(60);
		// Variant 0 after 60 frames means no hit; the loop then checks the thrown dart is no
		// longer among the type 49 actors.
		assertEquals("the dart thrown at the sight, far from the target, misses", 0, target.sprite.variant);
		for (Actor left = LevelScene.findObject(49); left != null; left = LevelScene.findSameType(left)) {
			assertNotSame("and is gone", dart, left);
		}

		target.posX = sight.posX;
		target.posY = sight.posY;
		Play.press(Play.FIRE);
		Play.frames(60);
		assertEquals("the dart that meets the target hits it", 1, target.sprite.variant);
	}

	@Test
	public void eachPickupKindRefillsEnergyOrBoostOrSlowsTheRacer() {
		Play.startLevel(3);
		boolean[] taken = new boolean[3];
		for (int frame = 0; frame < 20000 && !(taken[0] && taken[1] && taken[2]); frame++) {
			Actor racer = LevelScene.player;
			int energy = LevelScene.stats[3];
			int boost = LevelScene.stats[4];
			int cooldown = racer.cooldown;
			Map<Actor, Integer> ahead = new HashMap<>();
			Actor next = null;
			for (Actor pickup = LevelScene.findObject(46); pickup != null; pickup = LevelScene.findSameType(pickup)) {
				// Only pickups ahead at event -1 are mapped, so one whose event is 2 after the
				// frame was taken in that frame.
				if (pickup.event == -1 && pickup.posX > racer.posX) {
					ahead.put(pickup, pickup.sprite.variant);
					if (!taken[pickup.sprite.variant] && (next == null || pickup.posX < next.posX)) {
						next = pickup;
					}
				}
			}
			boolean go = !GameMain.pauseFlag;
			Play.hold(Play.UP, go && next != null && next.posY < racer.posY - 512);
			Play.hold(Play.DOWN, go && next != null && next.posY > racer.posY + 512);
			Play.hold(Play.RIGHT, go);
			if (go) {
				Play.frame();
			} else {
				Play.press(Play.FIRE);
			}
			for (Map.Entry<Actor, Integer> pickup : ahead.entrySet()) {
				int kind = pickup.getValue();
				if (pickup.getKey().event == 2) {
					// A kind counts as taken only if its stat, read before the frame, had room to
					// change: energy or boost under 100, or cooldown 0.
					taken[kind] |= kind == 0 && energy < 100 || kind == 1 && boost < 100 || kind == 2 && cooldown == 0;
					// Each ternary reads the stat only for the matching kind and compares 100 with
					// 100 otherwise, so just that kind's assertion can fail.
					assertEquals("energy refilled", 100, kind == 0 ? LevelScene.stats[3] : 100);
					assertEquals("boost refilled", 100, kind == 1 ? LevelScene.stats[4] : 100);
					assertEquals("the racer blinks, slowed, for 40 frames", 40, kind == 2 ? racer.cooldown : 40);
				}
			}
		}
		assertTrue(taken[0] && taken[1] && taken[2]);
	}

	@Test
	public void aRaceFinishedBehindStartsOver() throws Exception {
		Play.startLevel(3);
		untilReset();
		assertEquals("the lap race ran its five gates", 1, LevelScene.stats[0]);
		assertEquals(0, LevelScene.stats[5]);

		Play.start();
		Play.startLevel(5);
		untilReset();
		assertEquals("the sprint lost, its win flag is cleared", 0, LevelScene.stats[5]);
	}

	@Test
	public void aMessageStopsTheLevelUntilFireAloneTakesItDown() {
		Play.startLevel(4);
		assertTrue("the hint waits", GameMain.pauseFlag);
		Actor sight = LevelScene.findObject(48);
		int x = sight.posX;
		int step = LevelScene.stepCount;
		Play.hold(Play.RIGHT, true);
		Play.frames(5);
		Play.press(Play.FIRE);
		assertTrue("FIRE with another key leaves it up", GameMain.pauseFlag);
		assertEquals(x, sight.posX);
		assertEquals(step, LevelScene.stepCount);

		Play.hold(Play.RIGHT, false);
		Play.press(Play.FIRE);
		assertFalse(GameMain.pauseFlag);
		Play.hold(Play.RIGHT, true);
		Play.frames(5);
		assertTrue("play goes on", sight.posX > x && LevelScene.stepCount > step);
	}

	/**
	 * Pixels of a HUD bar's row that show its fill, not the icon under it.
	 */
	private static int barFill(int slotX) {
		int fill = 0;
		for (int x = slotX + 1; x < slotX + 39; x++) {
			// Counts the row 7 pixels in 38 columns that differ from the one at slotX, so a full
			// bar gives 38.
			fill += Play.pixel(x, 7) != Play.pixel(slotX, 7) ? 1 : 0;
		}
		return fill;
	}

	@Test
	public void theHudBarsShowTheirStats() {
		Play.startLevel(3);
		Play.frame();
		assertEquals("energy, stats[3] of 100", 38, barFill(52));
		assertEquals("boost, stats[4] of 100", 38, barFill(150));
		assertTrue(Play.until(() -> false, () -> LevelScene.player.event == 0 && !GameMain.pauseFlag, 200));
		Play.hold(Play.RIGHT, true);
		Play.frames(40);
		// The fill is the stat scaled to 38 pixels with integer division: 75 gives 75 * 38 / 100 =
		// 28.
		assertEquals(LevelScene.stats[3] * 38 / 100, barFill(52));
		assertEquals(LevelScene.stats[4] * 38 / 100, barFill(150));
		assertTrue(LevelScene.stats[4] < 100 && LevelScene.stats[3] < 100);
	}

	@Test
	public void aWonLevelIsLeftAndItsMessageLeadsBackToTheMainMenu() {
		Play.startLevel(4);
		assertTrue(play(LevelsTest::level4Fire, 3000));
		assertNull("the level is released", LevelScene.objectList);
		assertNull(ImageEntry.ENTRIES[50].image);
		Play.hold(Play.LEFT, false);
		Play.hold(Play.RIGHT, false);
		// With the won message up the menu's pauseFlag branch runs: keyState 8 is not 16 alone, so
		// the message stays and menuIndex does not move.
		Play.press(Play.DOWN);
		assertTrue("the menu waits for the message", GameMain.pauseFlag);
		Play.press(Play.FIRE);
		assertFalse(GameMain.pauseFlag);
		// openMenu set menuIndex to 0, so this FIRE starts level 0.
		Play.press(Play.FIRE);
		assertEquals("the first entry starts level 0", 0, GameMain.gameState);
		assertEquals(22, LevelScene.player.type);
	}
}
