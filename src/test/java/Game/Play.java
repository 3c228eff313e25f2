package Game;

import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the game in MicroEmulator as its start command does, and steps it frame by frame.
 */
final class Play {
	static final int UP = -1;
	static final int DOWN = -2;
	static final int LEFT = -3;
	static final int RIGHT = -4;
	static final int FIRE = -5;
	static final int LEFT_SOFT = -6;
	static final int RIGHT_SOFT = -7;

	static GameMain game;
	static Image screen;
	private static Graphics graphics;

	/**
	 * Starts the MIDlet on the 240x320 device and returns the canvas it shows.
	 */
	static GameMain startMidlet() throws InterruptedException {
		Headless.main(new String[] {"--device", "org/microemu/device/large/device.xml", "--appclassloader", "system", GameMidlet.class.getName()});
		waitFor(() -> shown() != null, 10000);
		return shown();
	}

	static GameMain shown() {
		Object current = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
		return current instanceof GameMain ? (GameMain) current : null;
	}

	static boolean waitFor(BooleanSupplier done, long millis) throws InterruptedException {
		for (long end = System.currentTimeMillis() + millis; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
			Thread.sleep(20);
		}
		return done.getAsBoolean();
	}

	/**
	 * Starts the MIDlet, has its loop leave the game (menuMode 7), then gives the test a new
	 * canvas at the main menu whose frames it runs itself.
	 */
	static void start() throws InterruptedException {
		if (graphics == null) {
			startMidlet();
			GameMain.menuMode = 7;
			if (!waitFor(() -> shown() == null, 10000)) {
				throw new IllegalStateException("the game's loop did not end at menuMode 7");
			}
			screen = Image.createImage(GameMain.screenWidth, GameMain.screenHeight);
			graphics = screen.getGraphics();
		}
		GameMain.level = null;
		GameMain.pauseFlag = false;
		GameMain.scene = 0;
		GameMain.menuDelay = 0;
		GameMain.clearInput();
		game = new GameMain(null);
	}

	static void frame() {
		game.tick();
		game.paint(graphics);
	}

	static int pixel(int x, int y) {
		int[] rgb = new int[1];
		screen.getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static void frames(int n) {
		for (int i = 0; i < n; i++) {
			frame();
		}
	}

	/**
	 * Presses and releases a key between two frames, then runs a frame.
	 */
	static void press(int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
		frame();
	}

	static void hold(int keyCode, boolean down) {
		if (down) {
			game.keyPressed(keyCode);
		} else {
			game.keyReleased(keyCode);
		}
	}

	/**
	 * From the main menu, starts level n.
	 */
	static void startLevel(int n) {
		for (int i = 0; i < n; i++) {
			press(DOWN);
		}
		press(FIRE);
	}

	/**
	 * Runs frames, pressing FIRE on each message and whenever fireNow says, until done holds or
	 * limit frames passed.
	 */
	static boolean until(BooleanSupplier fireNow, BooleanSupplier done, int limit) {
		for (int i = 0; i < limit && !done.getAsBoolean(); i++) {
			boolean fire = fireNow.getAsBoolean();
			if (GameMain.pauseFlag || fire) {
				press(FIRE);
			} else {
				frame();
			}
		}
		return done.getAsBoolean();
	}
}
