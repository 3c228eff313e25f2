package Game;

import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * One sprite: an image, its animations and the frame now shown. Frame data is a list of ints:
 * the number of animations, then for each animation its number of frames, each frame being
 * FIELDS ints in the order setPose reads them.
 */
public final class Frame {
	private static final int FIELDS = 15;

	private final Image image;
	private final int[] data;
	/**
	 * Index in data of each animation's frame count.
	 */
	private final int[] animations;
	private int sourceX;
	private int sourceY;

	/**
	 * The animation shown.
	 */
	public int variant;
	public int frameIndex;
	public int frameCount;
	/**
	 * 2 draws the frame mirrored, as Sprite.TRANS_MIRROR.
	 */
	public int mirror;
	public int width;
	public int height;
	/**
	 * The image's top-left from the anchor.
	 */
	public int offsetX;
	public int offsetY;
	/**
	 * A box inside the image, from its top-left.
	 */
	public int left;
	public int top;
	public int right;
	public int bottom;
	/**
	 * Attach point from the anchor.
	 */
	public int x;
	public int y;
	public int tag;
	public int extent;
	public int labelWidth;

	public Frame(Image image, int[] data) {
		this.image = image;
		this.data = data;
		animations = new int[data[0]];
		int at = 1;
		for (int i = 0; i < animations.length; i++) {
			animations[i] = at;
			at += 1 + data[at] * FIELDS;
		}
	}

	public Frame(int imageId, int dataId) {
		this(Resources.loadImage(imageId), loadFrameData(dataId));
	}

	/**
	 * Reads /frame/ID.txt: whole numbers apart by any other character; '#' starts a comment that
	 * runs to the end of its line.
	 */
	public static int[] loadFrameData(int dataId) {
		int[] values = new int[64];
		int count = 0;
		try {
			InputStream in = Frame.class.getResourceAsStream("/frame/" + dataId + ".txt");
			int value = 0;
			boolean digits = false;
			boolean negative = false;
			boolean comment = false;
			for (int c = in.read(); ; c = in.read()) {
				if (!comment && c >= '0' && c <= '9') {
					value = value * 10 + c - '0';
					digits = true;
					continue;
				}
				if (digits) {
					if (count == values.length) {
						int[] grown = new int[count * 2];
						System.arraycopy(values, 0, grown, 0, count);
						values = grown;
					}
					values[count++] = negative ? -value : value;
					value = 0;
					digits = false;
				}
				if (c == -1) {
					break;
				}
				negative = c == '-';
				comment = c == '#' || (comment && c != '\n');
			}
			in.close();
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		int[] result = new int[count];
		System.arraycopy(values, 0, result, 0, count);
		return result;
	}

	public int slotCount() {
		return animations.length;
	}

	/**
	 * Chooses animation a at its first frame.
	 */
	public void setFrame(int a) {
		variant = a;
		frameCount = data[animations[a]];
		setPose(0);
	}

	/**
	 * Chooses frame f of the animation shown.
	 */
	public void setPose(int f) {
		frameIndex = f;
		int at = animations[variant] + 1 + f * FIELDS;
		sourceX = data[at];
		sourceY = data[at + 1];
		width = data[at + 2];
		height = data[at + 3];
		offsetX = data[at + 4];
		offsetY = data[at + 5];
		left = data[at + 6];
		top = data[at + 7];
		right = data[at + 8];
		bottom = data[at + 9];
		x = data[at + 10];
		y = data[at + 11];
		tag = data[at + 12];
		extent = data[at + 13];
		labelWidth = data[at + 14];
	}

	/**
	 * Next frame, back to the first after the last.
	 */
	public void advance() {
		setPose(frameIndex + 1 < frameCount ? frameIndex + 1 : 0);
	}

	public void draw(Graphics g, int anchorX, int anchorY) {
		g.drawRegion(image, sourceX, sourceY, width, height, mirror,
				mirror == 2 ? anchorX - offsetX - width + 1 : anchorX + offsetX, anchorY + offsetY, Graphics.TOP | Graphics.LEFT);
	}

	public int boundsLeft() {
		return offsetX + left;
	}

	public int boundsRight() {
		return offsetX + right;
	}

	public int boundsTop() {
		return offsetY + top;
	}

	public int boundsBottom() {
		return offsetY + bottom;
	}

	public int getCenterX() {
		return offsetX + (width >> 1);
	}

	public int getCenterY() {
		return offsetY + (height >> 1);
	}
}
