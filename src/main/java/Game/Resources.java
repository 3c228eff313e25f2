package Game;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The jar's images, by id: /img/ID.png.
 */
public final class Resources {
	/**
	 * Null when the jar holds no such image.
	 */
	public static Image loadImage(int id) {
		try {
			return Image.createImage("/img/" + id + ".png");
		} catch (IOException e) {
			return null;
		}
	}
}
