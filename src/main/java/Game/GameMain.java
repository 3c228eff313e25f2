package Game;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * The game's canvas and loop, and the state its parts share: the keys, the texts, the message
 * that waits for FIRE, the soft-key labels and the main menu from which each level starts.
 */
public final class GameMain extends Canvas implements Runnable {
	private static final int FRAME_MILLIS = 50;
	/**
	 * Text ids: soft-key label v is text LABELS + v, level n is named by text LEVEL_NAMES + n.
	 */
	private static final int LABELS = 30;
	private static final int LEVEL_NAMES = 40;
	private static final int QUIT = 19;
	private static final int WON = 47;
	/**
	 * The main menu's entries: levels 0-5, then leaving the game.
	 */
	private static final int MENU_ENTRIES = 7;

	public static int screenWidth;
	public static int screenHeight;
	public static LevelScene level;
	/**
	 * The level being played.
	 */
	public static int gameState;
	/**
	 * Keys down, as bits: 1 up, 2 left, 4 right, 8 down, 16 fire, 32 left soft, 64 right soft.
	 */
	public static int keyState;
	/**
	 * Keys newly pressed this frame.
	 */
	public static int pressedKeys;
	/**
	 * Left and right soft-key labels; -1 shows none.
	 */
	public static int leftSoftKey;
	public static int rightSoftKey;
	/**
	 * A message is up and waits for FIRE.
	 */
	public static boolean pauseFlag;
	/**
	 * 2: the main menu, 7: leave the game, 0: a level is played.
	 */
	public static int menuMode;
	/**
	 * Frames the main menu waits before it takes keys.
	 */
	public static int menuDelay;
	public static boolean useAltText;
	/**
	 * 5 once a level is won; the level says which in sceneStep.
	 */
	public static int scene;
	public static int sceneStep;
	public static int sceneTimer;
	public static int coins;
	public static int medals;
	public static int totalKeys;
	public static int health;
	public static int lineHeight;
	public static int fontHeight;
	public static int ascent;

	private static final Random random = new Random();
	private static Font font;
	private static String[] texts;
	private static String[] message;
	private static int messageX;
	private static int messageY;
	private static int keysDown;
	private static int keysHit;
	private static int menuIndex;
	private final MIDlet midlet;

	public GameMain(MIDlet midlet) {
		this.midlet = midlet;
		setFullScreenMode(true);
		screenWidth = getWidth();
		screenHeight = getHeight();
		font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
		fontHeight = font.getHeight();
		lineHeight = fontHeight + 4;
		ascent = font.getBaselinePosition();
		texts = loadTexts();
		openMenu();
	}

	/**
	 * Reads /text.txt, one text a line: its id, one space, the text.
	 */
	private static String[] loadTexts() {
		String[] loaded = new String[100];
		try {
			Reader in = new InputStreamReader(GameMain.class.getResourceAsStream("/text.txt"), "UTF-8");
			StringBuffer line = new StringBuffer();
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c != '\n') {
					line.append((char) c);
					continue;
				}
				String s = line.toString();
				loaded[Integer.parseInt(s.substring(0, s.indexOf(' ')))] = s.substring(s.indexOf(' ') + 1);
				line.setLength(0);
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		return loaded;
	}

	public void run() {
		while (menuMode != 7) {
			long next = System.currentTimeMillis() + FRAME_MILLIS;
			tick();
			repaint();
			serviceRepaints();
			long wait = next - System.currentTimeMillis();
			if (wait > 0) {
				try {
					Thread.sleep(wait);
				} catch (InterruptedException e) {
				}
			}
		}
		midlet.notifyDestroyed();
	}

	/**
	 * One frame: the keys, then the main menu or the level.
	 */
	synchronized void tick() {
		keyState = keysDown | keysHit;
		pressedKeys = keysHit;
		keysHit = 0;
		if (menuMode == 2) {
			if (menuDelay > 0) {
				menuDelay--;
			} else if (pauseFlag) {
				pauseFlag = keyState != 16;
			} else if ((pressedKeys & 1) != 0) {
				menuIndex = (menuIndex + MENU_ENTRIES - 1) % MENU_ENTRIES;
			} else if ((pressedKeys & 8) != 0) {
				menuIndex = (menuIndex + 1) % MENU_ENTRIES;
			} else if ((pressedKeys & 0x30) != 0) {
				if (menuIndex == MENU_ENTRIES - 1) {
					menuMode = 7;
				} else {
					startLevel(menuIndex);
				}
			}
			return;
		}
		boolean menu = level.paused;
		level.update();
		if (menu) {
			clearInput();
		}
		if (scene == 5) {
			scene = 0;
			leaveLevel();
			showMessage(text(LEVEL_NAMES + gameState) + text(WON), screenWidth - 30, screenHeight - 30, true);
		} else if (menuMode == 2) {
			leaveLevel();
		}
	}

	private static void startLevel(int n) {
		gameState = n;
		menuMode = 0;
		pauseFlag = false;
		leftSoftKey = -1;
		rightSoftKey = 2;
		level = new LevelScene();
		level.startLevel(n);
	}

	private static void leaveLevel() {
		level.release();
		level = null;
		openMenu();
	}

	private static void openMenu() {
		menuMode = 2;
		menuIndex = 0;
		leftSoftKey = 0;
		rightSoftKey = -1;
	}

	/**
	 * true starts the level over; false leaves it as it is.
	 */
	public static void restartLevel(boolean confirm) {
		if (confirm) {
			startLevel(gameState);
		}
	}

	protected synchronized void paint(Graphics g) {
		g.setColor(0);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (level != null) {
			level.paint(g);
		} else {
			int y = screenHeight - lineHeight * MENU_ENTRIES >> 1;
			for (int i = 0; i < MENU_ENTRIES; i++) {
				String entry = text(i == MENU_ENTRIES - 1 ? QUIT : LEVEL_NAMES + i);
				if (i == menuIndex) {
					g.setColor(0xFF9C10);
					g.fillRect(0, y - ascent, screenWidth, fontHeight);
				}
				drawString(g, entry, screenWidth - stringWidth(entry) >> 1, y);
				y += lineHeight;
			}
		}
		if (pauseFlag) {
			int top = messageY - lineHeight * message.length - 8;
			g.setColor(0x291615);
			g.fillRect(screenWidth - messageX, top, messageX * 2 - screenWidth, messageY - top);
			g.setColor(0xFFFFFF);
			g.drawRect(screenWidth - messageX, top, messageX * 2 - screenWidth, messageY - top);
			for (int i = 0; i < message.length; i++) {
				drawString(g, message[i], screenWidth - messageX + 4, top + 4 + ascent + i * lineHeight);
			}
		}
		if (leftSoftKey >= 0) {
			drawString(g, text(LABELS + leftSoftKey), 2, screenHeight - 4);
		}
		if (rightSoftKey >= 0) {
			drawString(g, text(LABELS + rightSoftKey), screenWidth - 2 - stringWidth(text(LABELS + rightSoftKey)), screenHeight - 4);
		}
	}

	protected synchronized void keyPressed(int keyCode) {
		keysDown |= keyBit(keyCode);
		keysHit |= keyBit(keyCode);
	}

	protected synchronized void keyReleased(int keyCode) {
		keysDown &= ~keyBit(keyCode);
	}

	private int keyBit(int keyCode) {
		switch (keyCode) {
		case -6:
			return 32;
		case -7:
			return 64;
		}
		switch (getGameAction(keyCode)) {
		case UP:
			return 1;
		case LEFT:
			return 2;
		case RIGHT:
			return 4;
		case DOWN:
			return 8;
		case FIRE:
			return 16;
		}
		return 0;
	}

	/**
	 * Forgets the keys down: each must be pressed again to count.
	 */
	public static void clearInput() {
		keysDown = 0;
		keysHit = 0;
		keyState = 0;
		pressedKeys = 0;
	}

	/**
	 * Shows a message in a box whose bottom-right corner is x, y; with wait, the level stops until
	 * FIRE takes it down.
	 */
	public static void showMessage(String s, int x, int y, boolean wait) {
		message = wrapText(s, x * 2 - screenWidth - 8);
		messageX = x;
		messageY = y;
		pauseFlag = wait;
	}

	public static void clearMessages() {
		pauseFlag = false;
	}

	public static String text(int id) {
		return texts[id];
	}

	/**
	 * Splits s at its spaces into lines no wider than width, but for a word wider by itself.
	 */
	public static String[] wrapText(String s, int width) {
		Vector lines = new Vector();
		String line = "";
		for (int start = 0; start < s.length(); ) {
			int end = s.indexOf(' ', start);
			if (end < 0) {
				end = s.length();
			}
			String word = s.substring(start, end);
			if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
				lines.addElement(line);
				line = word;
			} else {
				line = line.length() > 0 ? line + " " + word : word;
			}
			start = end + 1;
		}
		lines.addElement(line);
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	/**
	 * Draws s in white with its baseline at y.
	 */
	public static void drawString(Graphics g, String s, int x, int y) {
		g.setColor(0xFFFFFF);
		g.setFont(font);
		g.drawString(s, x, y, Graphics.BASELINE | Graphics.LEFT);
	}

	public static int stringWidth(String s) {
		return font.stringWidth(s);
	}

	/**
	 * a to b, both included.
	 */
	public static int randomBetween(int a, int b) {
		return a + random.nextInt(b - a + 1);
	}

	public static long currentTimeMillis() {
		return System.currentTimeMillis();
	}

	/**
	 * Hundredths as a decimal: 12000 gives "120.00".
	 */
	public static String formatScore(int score) {
		return score / 100 + (score % 100 < 10 ? ".0" : ".") + score % 100;
	}
}
