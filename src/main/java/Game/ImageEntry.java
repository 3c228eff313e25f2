/*
 * Keeps a fixed table of image slots indexed 0–54. Each non-null slot pairs a resource id for an
 * Image with an id for its frame data. load fetches both lazily through Resources and Frame, and
 * unload drops both references. createFrame wraps whatever pair is currently held in a new Frame,
 * so calling it before load or after unload passes null image and frame data.
 */
package Game;

import javax.microedition.lcdui.Image;

public final class ImageEntry {
	/**
	 * Callers index this array directly and must check for null slots. Slots 32 and 52 carry the
	 * same ids but are separate objects, each loading on its own.
	 */
	public static final ImageEntry[] ENTRIES = {
		null, null, null,                                          //   0- 2
		null, null, null, null,                                    //   3- 6
		null, null, null, null,                                    //   7-10
		null, null, null, null,                                    //  11-14
		null, null, null, null,                                    //  15-18
		null, null, null,                                          //  19-21
		new ImageEntry(151, 128),                                  //  22
		new ImageEntry(152, 129),                                  //  23
		new ImageEntry(153, 130),                                  //  24
		null,                                                      //  25
		null,                                                      //  26
		new ImageEntry(154, 131),                                  //  27
		new ImageEntry(155, 132),                                  //  28
		new ImageEntry(156, 133),                                  //  29
		new ImageEntry(157, 134),                                  //  30
		new ImageEntry(158, 135),                                  //  31
		new ImageEntry(159, 136),                                  //  32
		new ImageEntry(160, 137),                                  //  33
		null,                                                      //  34
		null,                                                      //  35
		null,                                                      //  36
		null,                                                      //  37
		null,                                                      //  38
		null,                                                      //  39
		new ImageEntry(161, 138),                                  //  40
		new ImageEntry(163, 140),                                  //  41
		new ImageEntry(162, 139),                                  //  42
		null,                                                      //  43
		null,                                                      //  44
		new ImageEntry(176, 143),                                  //  45
		new ImageEntry(175, 144),                                  //  46
		new ImageEntry(180, 145),                                  //  47
		new ImageEntry(181, 146),                                  //  48
		new ImageEntry(182, 147),                                  //  49
		new ImageEntry(183, 148),                                  //  50
		new ImageEntry(184, 149),                                  //  51
		new ImageEntry(159, 136),                                  //  52
		new ImageEntry(164, 141),                                  //  53
		new ImageEntry(174, 142)};                                 //  54

	/**
	 * Counts every slot, null ones included, so it is 55.
	 */
	public static final int count = ENTRIES.length;

	public final int imageId;
	public final int dataId;
	public Image image;
	public int[] frameData;

	/**
	 * Private, so the only instances are the ones in ENTRIES.
	 */
	private ImageEntry(int imageId, int dataId) {
		this.imageId = imageId;
		this.dataId = dataId;
	}

	public final void load() {
		// The image alone acts as the loaded flag. A repeated load does nothing, while a load
		// after unload fetches both again.
		if (image != null) {
			return;
		}
		image = Resources.loadImage(imageId);
		frameData = Frame.loadFrameData(dataId);
	}

	public final void unload() {
		image = null;
		frameData = null;
	}

	/**
	 * A new Frame is built on each call around the entry's current image and data.
	 */
	public final Frame createFrame() {
		return new Frame(image, frameData);
	}
}
