package Game;

/**
 * A world map larger than the screen. No level here sets one (LevelScene.screen stays null), so it
 * holds no map and its size is the screen's.
 */
public final class ScreenView {
	public static int getWidth() {
		return GameMain.screenWidth;
	}

	public static int getHeight() {
		return GameMain.screenHeight;
	}
}
