/*
 * Creates the GameMain canvas, shows it and runs its frame loop on a new thread.
 */
package Game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * Shows the GameMain canvas and starts its loop.
 */
public final class GameMidlet extends MIDlet {
	protected void startApp() {
		// A shown canvas means startApp ran before, as on resume; returning keeps one canvas and
		// one loop.
		if (Display.getDisplay(this).getCurrent() != null) {
			return;
		}
		GameMain canvas = new GameMain(this);
		Display.getDisplay(this).setCurrent(canvas);
		new Thread(canvas).start();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
	}
}
