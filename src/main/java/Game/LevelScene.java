/*
 * Runs one playable level: startLevel reads a seven-int row of levelTable to pick a HUD row and
 * two layer sets, builds the parallax layers, then loadLevel fills a circular doubly linked actor
 * list whose sentinel is objectList. Each update either drives the pause menu, or runs per-level
 * spawning, updates the actors from tail to head, moves the camera and clamps it. paint draws the
 * back layers, then the actors (optionally ordered by posY), then the front layers, the HUD and
 * the pause menu. Most state is static (camera, cameraX/cameraY, objectList, player, stats, layer
 * arrays), so it is shared with other classes that read it. Positions on actors and the camera are
 * in 1/256 pixels, and cameraX/cameraY are in whole pixels.
 */
package Game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class LevelScene
{
  /**
   * When non-null, getWorldHeight and getWorldWidth take the world size from ScreenView instead of
   * the screen size.
   */
  private ScreenView screen;
  /**
   * When false, update clamps cameraX to 0..worldWidth-viewWidth. freeScrollY does the same for
   * cameraY.
   */
  public boolean freeScrollX;
  public boolean freeScrollY;
  public static Camera camera;
  /**
   * Jitter state read by update: while shaking is set, the camera gets a random offset each frame
   * until currentTimeMillis reaches shakeUntil.
   */
  private boolean shaking;
  private long shakeUntil;
  /**
   * Top-left of the view in pixels, taken from the camera position minus its center. loadLevel
   * sets both to -1, and paint draws nothing until the next update recomputes them.
   */
  public static int cameraX;
  public static int cameraY;
  /**
   * Half the difference between screen size and view size. The constructor makes the view as large
   * as the screen, so both are 0 there.
   */
  public static int halfSlackY;
  public static int halfSlackX;
  public static int viewWidth;
  public static int viewHeight;
  /**
   * Both are zeroed by startLevel and advance once per update that runs the actors. frameTick
   * paces level 3's drain and level 5's spawns.
   */
  public static int stepCount;
  public static int frameTick;
  /**
   * Frames left until level 3 spawns its next type 46 actor, reloaded with randomBetween(20, 30)
   * after each spawn.
   */
  public static int spawnCountdown;
  /**
   * Sentinel of the circular doubly linked actor list. It has type -1, and when the list is empty
   * its next and prev point to itself. Walks stop when they come back to it.
   */
  public static Actor objectList;
  public static Actor player;
  /**
   * Set by loadLevel for levels 3 and 5. When true, paint draws mode-1 actors in ascending posY
   * order instead of list order.
   */
  private boolean depthSort = false;
  /**
   * Parallel per-layer arrays, all sized by initLayers. Indexes below layerSplit hold the back set
   * and the rest the front set. For each layer only one of image, sprite or color is in use.
   */
  private static Image[] layerImages = null;
  private static Frame[] layerSprites = null;
  /**
   * Scroll offset per layer in 1/256 pixels, lowered by layerSpeeds on every paint.
   */
  private static int[] layerOffsets = null;
  private static int[] layerSpeeds = null;
  /**
   * Bottom edge of each layer in pixels, measured as if the view were at the world bottom.
   */
  private static int[] layerY = null;
  /**
   * Percent of camera movement a layer follows. Gradient layers use it as their band height
   * instead.
   */
  private static int[] layerParallax = null;
  private static int[] layerColor = null;
  private static int[] layerGradientColor = null;
  /**
   * Count of back layers: paint draws indexes below it before the actors and the rest after them.
   */
  private static int layerSplit;
  // Six ints per layer: kind, image id or color, sprite arg or gradient color, height offset, parallax percent, scroll speed
  private static final int[][] layerTable = {
    { // 0
      0,
      172,
      -1,
      0,
      100,
      0,
      0,
      169,
      -1,
      32,
      100,
      0,
      0,
      173,
      -1,
      32,
      80,
      0,
      0,
      170,
      -1,
      98,
      60,
      0,
      1,
      0x94BDF7,
      -1,
      0,
      0,
      0
    },
    { // 1
      0,
      -1,
      -1,
      48,
      0,
      0,
      0,
      -1,
      -1,
      18,
      80,
      0,
      0,
      -1,
      -1,
      92,
      70,
      0,
      0,
      -1,
      -1,
      102,
      10,
      0,
      0,
      -1,
      -1,
      0,
      10,
      0,
      1,
      0x6B94CE,
      -1,
      0,
      0,
      0
    },
    { // 2
      0,
      -1,
      -1,
      -150,
      100,
      0,
      1,
      0x34A2B2,
      -1,
      0,
      100,
      0,
      2,
      -1,
      -1,
      14,
      100,
      -74,
      0,
      -1,
      -1,
      24,
      100,
      0,
      0,
      -1,
      -1,
      102,
      80,
      0,
      0,
      -1,
      -1,
      60,
      60,
      0,
      1,
      0x94BDF7,
      -1,
      0,
      0,
      0,
      0,
      166,
      -1,
      0,
      0,
      0
    },
    { // 3
      0,
      -1,
      -1,
      202,
      0,
      0,
      2,
      -1,
      -1,
      0,
      100,
      224
    },
    { // 4
      0,
      171,
      -1,
      0,
      100,
      0,
      0,
      169,
      -1,
      32,
      100,
      0,
      0,
      173,
      -1,
      32,
      80,
      0,
      0,
      170,
      -1,
      98,
      60,
      0,
      1,
      0x94BDF7,
      -1,
      0,
      0,
      0
    },
    { // 5
      0,
      179,
      -1,
      0,
      100,
      0,
      0,
      177,
      -1,
      14,
      100,
      0,
      0,
      178,
      -1,
      132,
      100,
      0,
      0,
      168,
      -1,
      24,
      60,
      0,
      0,
      167,
      -1,
      0,
      10,
      0,
      1,
      0x86C8FF,
      -1,
      0,
      0,
      0
    },
    { // 6
      0,
      185,
      -1,
      92,
      0,
      0,
      0,
      168,
      -1,
      24,
      0,
      0,
      0,
      167,
      -1,
      0,
      100,
      300,
      1,
      0x86C8FF,
      -1,
      0,
      0,
      0
    }
  };
  /**
   * Level counters shared with the actors. stats[0] and stats[5] are shown as counts, stats[1]
   * picks the pose of HUD slot kind 2, and stats[2], stats[3] and stats[4] are bar percents for
   * slot kinds 0, 1 and 5.
   */
  public static int[] stats = new int[6];
  /**
   * One row per HUD layout: the pose of the first icon, then three pairs of x advance and slot
   * kind. Kind -1 draws nothing. Row 0 has pose 0 and slots (52, kind 1), (98, kind 5) and (68,
   * kind 3).
   */
  private static int[][] hudTable = {
    {
      0,
      52,
      1,
      98,
      5,
      68,
      3
    },
    {
      1,
      62,
      0,
      84,
      2,
      54,
      4
    },
    {
      2,
      62,
      0,
      84,
      2,
      54,
      4
    },
    {
      2,
      80,
      0,
      120,
      5,
      72,
      -1
    },
    {
      1,
      54,
      4,
      106,
      6,
      72,
      -1
    },
    {
      1,
      54,
      -1,
      80,
      -1,
      72,
      -1
    },
    {
      2,
      54,
      1,
      66,
      7,
      84,
      8
    }
  };
  /**
   * Single Frame reused by every HUD draw, so each use sets frame and pose again before drawing.
   * selectHud creates it and clearIcon drops it.
   */
  private static Frame iconSprite;
  private static int hudRow;
  // Seven ints per level; entry 4 is the HUD row, entries 5 and 6 the back and front layer sets
  private static int[] levelTable = {
    -1,
    -1,
    -1,
    -1,
    1,
    0,
    -1,
    -1,
    -1,
    -1,
    -1,
    2,
    0,
    -1,
    -1,
    -1,
    -1,
    -1,
    1,
    4,
    -1,
    -1,
    -1,
    -1,
    -1,
    0,
    5,
    -1,
    -1,
    -1,
    -1,
    -1,
    -1,
    6,
    -1,
    -1,
    -1,
    -1,
    -1,
    3,
    0,
    -1
  };
  public static int overlayDepth = 0;
  /**
   * While true, update only runs handlePauseInput and paint draws the menu over the scene.
   */
  public boolean paused;
  /**
   * pauseFlag as it was when the pause menu opened, restored by the resume entry.
   */
  public boolean savedFlag;
  /**
   * 0..3 selects an entry on the main pause list. 80, 81 and 82 mean a text page is open.
   */
  private int menuIndex;
  private int savedLeftSoftKey;
  private int savedRightSoftKey;
  /**
   * Wrapped text of the open pause page, drawn centred by drawPauseMenu.
   */
  private String[] helpLines;
  /**
   * When set, the next update rebuilds the level through reset before anything else runs.
   */
  public static boolean resetPending;
  
  /**
   * Each layerTable record has six ints. The kinds are: 0 image or spacer, 1 solid color, 2 sprite
   * strip, 3 two-color gradient. A cursor starts at screenHeight and moves up by each layer's
   * height minus its overlap field, so each layer's bottom sits where the previous one ends. A set
   * of -1 adds no layers from that side.
   */
  private static void initLayers(int backSet, int frontSet)
  {
    int jCount = 0;
    int i = 0;
    if (backSet >= 0) {
      jCount = layerTable[backSet].length / 6;
    }
    if (frontSet >= 0) {
      i = layerTable[frontSet].length / 6;
    }
    layerSplit = jCount;
    // Arrays are only reallocated when there is at least one layer. With both sets at -1, whatever
    // arrays were there before stay.
    if (jCount + i > 0)
    {
      layerImages = new Image[jCount + i];
      layerSprites = new Frame[jCount + i];
      layerOffsets = new int[jCount + i];
      layerY = new int[jCount + i];
      layerSpeeds = new int[jCount + i];
      layerParallax = new int[jCount + i];
      layerColor = new int[jCount + i];
      layerGradientColor = new int[jCount + i];
    }
    // j is the pixel cursor, k the current set, and m the record index inside that set.
    int j = GameMain.screenHeight;
    int k = backSet;
    int m = 0;
    for (int n = 0; n < jCount + i; n++)
    {
      // Crossing into the front set restarts the cursor at screenHeight and the record index at 0,
      // so both sets stack up from the screen bottom on their own.
      if (n == jCount)
      {
        k = frontSet;
        j = GameMain.screenHeight;
        m = 0;
      }
      layerParallax[n] = layerTable[k][m * 6 + 4];
      layerSpeeds[n] = layerTable[k][m * 6 + 5];
      layerOffsets[n] = 0;
      layerY[n] = j;
      layerColor[n] = -1;
      layerGradientColor[n] = -1;
      layerImages[n] = null;
      layerSprites[n] = null;
      switch (layerTable[k][m * 6 + 0])
      {
      case 0: 
        int i1;
        if ((i1 = layerTable[k][m * 6 + 1]) != -1)
        {
          layerImages[n] = Resources.loadImage(i1);
          // Example: set 0 record 1 loads image 169 with overlap 32. Its bottom is the top of
          // image 172, and the cursor then rises by the image height less 32, so the next layer
          // overlaps it by 32 pixels.
          j -= layerImages[n].getHeight() - layerTable[k][m * 6 + 3];
        }
        else
        {
          layerImages[n] = null;
          // A -1 image leaves an empty spacer that only raises the cursor by field 3.
          j -= layerTable[k][m * 6 + 3];
        }
        break;
      case 2: 
        // A sprite layer needs both Frame arguments. With either at -1 no sprite is made and the
        // cursor does not move.
        if ((layerTable[k][m * 6 + 1] != -1) && (layerTable[k][m * 6 + 2] != -1))
        {
          layerSprites[n] = new Frame(layerTable[k][m * 6 + 1], layerTable[k][m * 6 + 2]);
          layerSprites[n].setFrame(0);
          j -= layerSprites[n].height - layerTable[k][m * 6 + 3];
        }
        break;
      case 1: 
        layerColor[n] = layerTable[k][m * 6 + 1];
        layerImages[n] = null;
        j -= layerTable[k][m * 6 + 3];
        break;
      case 3: 
        layerColor[n] = layerTable[k][m * 6 + 1];
        layerGradientColor[n] = layerTable[k][m * 6 + 2];
        layerImages[n] = null;
        j -= layerTable[k][m * 6 + 3];
        break;
      }
      m++;
    }
  }
  
  /**
   * Walks from to-1 down to from, so higher layers (smaller layerY) are drawn first and lower ones
   * cover them. A to of -1 means up to the last layer. With no layers ever built it returns at
   * once.
   */
  private void drawLayers(Graphics paramGraphics, int from, int to)
  {
    if (layerImages == null) {
      return;
    }
    if (to == -1) {
      to = layerImages.length;
    }
    for (int i = to - 1; i >= from; i--) {
      if (layerImages[i] != null)
      {
        // Scrolling advances once per paint, not per update. The offset wraps up by screenWidth
        // when it goes below 0 and down by the image width when it passes that width.
        layerOffsets[i] -= layerSpeeds[i];
        if (layerOffsets[i] < 0) {
          layerOffsets[i] += (GameMain.screenWidth << 8);
        } else if (layerOffsets[i] > layerImages[i].getWidth() << 8) {
          layerOffsets[i] -= (layerImages[i].getWidth() << 8);
        }
        // Layers are anchored to the world bottom, so they slide down as the camera rises. With
        // the view at the world bottom the shift is 0.
        int shift = getWorldHeight() - (cameraY + viewHeight);
        // Tiles start at minus the remainder of parallax-scaled camera x plus scroll offset,
        // modulo the tile width. Example: cameraX 300, parallax 60, offset 0 and width 128 give
        // 180 % 128 = 52, so tiles go at -52, 76, 204 and so on until the screen's right edge.
        for (int x = -((cameraX * layerParallax[i] / 100 + (layerOffsets[i] >> 8)) % layerImages[i].getWidth()); x < GameMain.screenWidth; x += layerImages[i].getWidth()) {
          // layerY is the image's bottom edge.
          paramGraphics.drawImage(layerImages[i], x, layerY[i] + shift, Graphics.BOTTOM | Graphics.LEFT);
        }
      }
      else if (layerColor[i] != -1)
      {
        // A color layer reaches up to the bottom of the layer above it. For the topmost layer in
        // range it reaches the top of the screen.
        int top = i + 1 < to ? layerY[(i + 1)] : 0;
        if (layerGradientColor[i] != -1)
        {
          int topColor = layerGradientColor[i];
          int bottomColor = layerColor[i];
          // The gradient blends from topColor at the top edge to layerColor at layerY.
          // It is drawn in bands whose height is the parallax field, which therefore must be
          // positive here. Example: a span of 100, bands of 10, and red going from 0 to 200 give
          // red 100 in the band starting 50 pixels down.
          int span = layerY[i] - top;
          int red = (topColor & 0xFF0000) >> 16;
          int green = (topColor & 0xFF00) >> 8;
          int blue = topColor & 0xFF;
          int redRange = ((bottomColor & 0xFF0000) >> 16) - red;
          int greenRange = ((bottomColor & 0xFF00) >> 8) - green;
          int blueRange = (bottomColor & 0xFF) - blue;
          for (int y = 0; y < span; y += layerParallax[i])
          {
            paramGraphics.setColor(red + redRange * y / span, 
              green + greenRange * y / span, 
              blue + blueRange * y / span);
            paramGraphics.fillRect(0, top + y, GameMain.screenWidth, layerParallax[i]);
          }
        }
        else
        {
          // A solid fill runs down to the screen bottom, and the lower layers drawn after it cover
          // the part below layerY.
          paramGraphics.setColor(layerColor[i]);
          paramGraphics.fillRect(0, top, GameMain.screenWidth, GameMain.screenHeight - top);
        }
      }
      else if (layerSprites[i] != null)
      {
        layerOffsets[i] -= layerSpeeds[i];
        if (layerOffsets[i] < 0) {
          layerOffsets[i] += (GameMain.screenWidth << 8);
        } else if (layerOffsets[i] > layerSprites[i].width << 8) {
          layerOffsets[i] -= (layerSprites[i].width << 8);
        }
        int shift = getWorldHeight() - (cameraY + viewHeight);
        for (int x = -((cameraX * layerParallax[i] / 100 + (layerOffsets[i] >> 8)) % layerSprites[i].width); x < GameMain.screenWidth; x += layerSprites[i].width) {
          // Frame.draw is passed the bottom edge minus the sprite height, so the strip rests on
          // layerY like the image layers.
          layerSprites[i].draw(paramGraphics, x, layerY[i] + shift - layerSprites[i].height);
        }
        // The sprite animation steps once per paint.
        layerSprites[i].advance();
      }
    }
  }
  
  /**
   * -1 means no HUD row, and drawHud then returns early, though the icon frame is still
   * created.
   */
  private static void selectHud(int row)
  {
    hudRow = row;
    iconSprite = new Frame(150, 127);
  }
  
  /**
   * Called by release so the HUD frame is rebuilt by the next selectHud.
   */
  private static void clearIcon()
  {
    iconSprite = null;
  }
  
  /**
   * Fills the given percent of the frame's bounding width in 2-pixel columns, stepping each color
   * channel from fromColor toward toColor so the end color is reached at full width. Per-column
   * steps are truncated, and a step that would leave 0..255 is skipped for that channel. The
   * bounds must be at least 2 pixels wide, because the step divides by half the width. Example:
   * width 100 at 40 percent gives 40 pixels in 20 columns, and a channel going from 255 to 0 drops
   * by 5 per column.
   */
  private static void drawBar(Graphics paramGraphics, int x, int y, Frame frame, int fromColor, int toColor, int percent)
  {
    int width = frame.right - frame.left;
    int height = frame.bottom - frame.top;
    int filled = percent * width / 100;
    int halfWidth = width / 2;
    int redStep = (((toColor & 0xFF0000) >> 16) - ((fromColor & 0xFF0000) >> 16)) / halfWidth;
    int greenStep = (((toColor & 0xFF00) >> 8) - ((fromColor & 0xFF00) >> 8)) / halfWidth;
    int blueStep = ((toColor & 0xFF) - (fromColor & 0xFF)) / halfWidth;
    int red = (fromColor & 0xFF0000) >> 16;
    int green = (fromColor & 0xFF00) >> 8;
    int blue = fromColor & 0xFF;
    paramGraphics.setColor(fromColor);
    for (int column = 0; column < filled; column += 2)
    {
      // The last column is one pixel wide when filled is odd.
      int columnWidth = column + 2 < filled ? 2 : filled - column;
      paramGraphics.fillRect(x + frame.offsetX + frame.left + column, y + frame.offsetY + frame.top, columnWidth, height);
      // Each channel takes its step only while the result stays in 0..255, so a channel that would
      // overshoot holds its value.
      if ((red + redStep >= 0) && (red + redStep < 256)) {
        red += redStep;
      }
      if ((green + greenStep >= 0) && (green + greenStep < 256)) {
        green += greenStep;
      }
      if ((blue + blueStep >= 0) && (blue + blueStep < 256)) {
        blue += blueStep;
      }
      paramGraphics.setColor(red, green, blue);
    }
  }
  
  /**
   * Draws the HUD row chosen by selectHud: the first icon at the screen's right edge with the
   * coin count, then three slots. The slot x starts at screenWidth minus the icon extent and grows
   * by each slot's advance.
   */
  private void drawHud(Graphics paramGraphics)
  {
    if (hudRow == -1) {
      return;
    }
    iconSprite.setFrame(0);
    iconSprite.setPose(hudTable[hudRow][0]);
    iconSprite.draw(paramGraphics, GameMain.screenWidth, 0);
    // The coin count is placed using the x and y fields the frame holds after drawing.
    GameMain.drawString(paramGraphics, "x" + GameMain.coins, GameMain.screenWidth + iconSprite.x, iconSprite.y);
    int i = GameMain.screenWidth - iconSprite.extent;
    int k;
    int l;
    // Each slot adds its advance to i before drawing, so slots are placed relative to the previous
    // one.
    for (int j = 0; j < 3; j++)
    {
      i += hudTable[hudRow][(1 + (j << 1))];
      k = hudTable[hudRow][(2 + (j << 1))];
      l = 0;
      int m;
      // Maps slot kind to icon frame m and pose l. Kinds 0, 1 and 5 share frame 1 with poses 1, 2
      // and 0. Kind 2 uses frame 2 with pose stats[1]. Kinds 3, 4, 6, 7 and 8 use frames 3, 4, 7,
      // 5 and 6 with pose 0. Any other kind, including -1, sets m to -1 and draws no icon.
      switch (k)
      {
      case 1: 
        m = 1;
        l = 2;
        break;
      case 0: 
        m = 1;
        l = 1;
        break;
      case 5: 
        m = 1;
        l = 0;
        break;
      case 2: 
        m = 2;
        l = stats[1];
        break;
      case 6: 
        m = 7;
        break;
      case 7: 
        m = 5;
        break;
      case 8: 
        m = 6;
        break;
      case 3: 
        m = 3;
        break;
      case 4: 
        m = 4;
        break;
      default: 
        m = -1;
        break;
      }
      if (m != -1)
      {
        iconSprite.setFrame(m);
        iconSprite.setPose(l);
        iconSprite.draw(paramGraphics, i, 0);
      }
      String str = null;
      // Kinds 0, 1 and 5 draw a bar inside the icon's bounds. Kinds 3, 4, 6, 7 and 8 build a text
      // label instead.
      switch (k)
      {
      case 0: 
        drawBar(paramGraphics, i, 0, iconSprite, 0x02D45E, 0x029FCE, stats[2]);
        break;
      case 1: 
        drawBar(paramGraphics, i, 0, iconSprite, 0xFF0000, 0x00FC39, stats[3]);
        break;
      case 5: 
        drawBar(paramGraphics, i, 0, iconSprite, 0x02D45E, 0x029FCE, stats[4]);
        break;
      case 6: 
        str = "x" + stats[5];
        break;
      case 7: 
        int n = 0;
        // Counts the set bits of the 32-bit medals mask. Example: a mask of 0b1011 gives "x3".
        for (int i1 = 0; i1 < 32; i1++) {
          if ((GameMain.medals & 1 << i1) != 0) {
            n++;
          }
        }
        str = "x" + n;
        break;
      case 8: 
        str = GameMain.totalKeys + "/" + 4;
        break;
      case 3: 
        str = stats[5] + "/" + 5;
        break;
      case 4: 
        str = "x" + stats[0];
        break;
      }
      // A label is drawn only when its icon was drawn, right-aligned to the icon at y 36.
      if ((m != -1) && (str != null)) {
        GameMain.drawString(paramGraphics, str, i - iconSprite.labelWidth + iconSprite.right, 36);
      }
    }
  }
  
  /**
   * Sizes the view to the screen and makes a camera for it. Level content is only built later by
   * startLevel.
   */
  public LevelScene()
  {
    viewWidth = GameMain.screenWidth;
    viewHeight = GameMain.screenHeight;
    halfSlackX = (GameMain.screenWidth - viewWidth >> 1);
    halfSlackY = (GameMain.screenHeight - viewHeight >> 1);
    camera = new Camera(viewWidth, viewHeight);
    this.shaking = false;
    this.shakeUntil = -1L;
  }
  
  public final int getWorldHeight()
  {
    if (this.screen != null) {
      return ScreenView.getHeight();
    }
    return GameMain.screenHeight;
  }
  
  private int getWorldWidth()
  {
    if (this.screen != null) {
      return ScreenView.getWidth();
    }
    return GameMain.screenWidth;
  }
  
  /**
   * Cuts the sentinel's links and drops the list, then unloads every image entry and the HUD
   * frame. objectList is null afterwards, so update, paint and the find methods need a startLevel
   * before they run again.
   */
  public final void release()
  {
    objectList.prev = null;
    objectList.next = null;
    objectList = null;
    if (this.screen != null) {
      this.screen = null;
    }
    for (int i = 0; i < ImageEntry.ENTRIES.length; i++) {
      if (ImageEntry.ENTRIES[i] != null) {
        ImageEntry.ENTRIES[i].unload();
      }
    }
    clearIcon();
    System.gc();
  }
  
  /**
   * Links the new actor right after the sentinel, at the head of the list. The update walk reaches
   * it last and the unsorted paint draws it first.
   */
  private Actor addObject(int type)
  {
    return createObject(type, objectList, false);
  }
  
  /**
   * Returns null for a type at or beyond ImageEntry.count or one without an entry. Otherwise it
   * loads the type's images plus the ones it depends on, then links a new Actor before (true) or
   * after (false) neighbour.
   */
  private static Actor createObject(int type, Actor neighbour, boolean before)
  {
    if (type >= ImageEntry.count) {
      return null;
    }
    if (ImageEntry.ENTRIES[type] == null) {
      return null;
    }
    ImageEntry.ENTRIES[type].load();
    // Some types need other entries' images too. The cases from 10 to 19 load entry 39 and then
    // fall through into case 0, which loads entry 44.
    switch (type)
    {
    case 22: 
      ImageEntry.ENTRIES[23].load();
      // Entry 24 is loaded only when it exists, while the other dependencies are loaded without a
      // check.
      if (ImageEntry.ENTRIES[24] != null) {
        ImageEntry.ENTRIES[24].load();
      }
      ImageEntry.ENTRIES[29].load();
      ImageEntry.ENTRIES[30].load();
      break;
    case 10: 
    case 11: 
    case 13: 
    case 14: 
    case 16: 
    case 17: 
    case 19: 
      ImageEntry.ENTRIES[39].load();
    case 0: 
      ImageEntry.ENTRIES[44].load();
      break;
    case 32: 
      ImageEntry.ENTRIES[29].load();
      ImageEntry.ENTRIES[30].load();
      break;
    case 29: 
      ImageEntry.ENTRIES[30].load();
      break;
    case 9: 
      ImageEntry.ENTRIES[37].load();
      ImageEntry.ENTRIES[38].load();
      break;
    case 34: 
      ImageEntry.ENTRIES[36].load();
      break;
    case 40: 
      ImageEntry.ENTRIES[41].load();
      ImageEntry.ENTRIES[42].load();
      ImageEntry.ENTRIES[29].load();
      ImageEntry.ENTRIES[30].load();
      ImageEntry.ENTRIES[33].load();
      break;
    case 47: 
      ImageEntry.ENTRIES[49].load();
      break;
    case 45: 
    case 52: 
      ImageEntry.ENTRIES[46].load();
      break;
    }
    // The actor is only created after its images are loaded.
    Actor actor = new Actor(type);
    if (before) {
      neighbour.insertBefore(actor);
    } else {
      neighbour.insertAfter(actor);
    }
    return actor;
  }
  
  /**
   * Marks the actor with F_PLAYER and hands it to the camera; snap passes straight to
   * Camera.setTarget.
   */
  public static void setPlayer(Actor actor, boolean snap)
  {
    player = actor;
    player.flags |= Actor.F_PLAYER;
    camera.setTarget(actor, snap);
  }
  
  /**
   * Adds count actors of type 31 just before anchor, spaced spacing apart in x starting
   * from x. score holds each one's index times step, and startX/startY hold the whole
   * span (spacing or step times the count). posY is the world bottom plus offsetY. All
   * values are in 1/256 pixels.
   */
  private void spawnFormation(int x, int spacing, int offsetY, int step, int count, Actor anchor)
  {
    for (int i = 0; i < count; i++)
    {
      Actor marker = createObject(31, anchor, true);
      marker.startX = (spacing * count);
      marker.startY = (step * count);
      marker.posX = (x + spacing * i);
      marker.score = (step * i);
      marker.posY = ((getWorldHeight() << 8) + offsetY);
    }
  }
  
  /**
   * Rebuilds only the actor list for the current gameState. The HUD, the layers and the stats that
   * startLevel sets are left as they are.
   */
  private void reset()
  {
    objectList.prev = null;
    objectList.next = null;
    objectList = null;
    loadLevel(GameMain.gameState);
  }
  
  /**
   * Sets cameraX and cameraY to -1 so paint waits for the next update. It then makes a fresh empty
   * list and builds the actors for the level. Levels without a case only set stats[3] from health.
   */
  private void loadLevel(int level)
  {
    cameraY = -1;
    cameraX = -1;
    this.paused = false;
    resetPending = false;
    objectList = new Actor(-1);
    objectList.next = (objectList.prev = objectList);
    Actor localActor1;
    switch (level)
    {
    case 0: 
      freeScrollX = true;
      stats[2] = 0;
      stats[1] = 0;
      // The player goes at the head, and the other actors are linked just before it.
      player = addObject(22);
      Actor localActor2;
      (localActor2 = createObject(28, player, true)).posX = 883200;
      localActor2.posY = (getWorldHeight() << 8);
      Actor localActor5;
      (localActor5 = createObject(27, player, true)).posX = 729600;
      localActor5.posY = (getWorldHeight() << 8);
      localActor1 = addObject(33);
      // Actor 33 starts at the center of actor 28's sprite, and startX/startY keep that spot.
      localActor1.startX = (localActor1.posX = localActor2.posX + (localActor2.sprite.getCenterX() << 8));
      localActor1.startY = (localActor1.posY = localActor2.posY + (localActor2.sprite.getCenterY() << 8));
      // 38400 is 150 pixels and -23040 is -90 pixels. Example: screenWidth 240 gives 480*256/38400
      // = 3 markers, covering two screen widths.
      spawnFormation(localActor2.posX, 38400, -23040, 5, (GameMain.screenWidth << 1 << 8) / 38400, localActor2);
      player.posX = (GameMain.screenWidth >> 1 << 8);
      // The player starts half a screen in, standing half of actor 28's height above the world
      // bottom.
      player.posY = (getWorldHeight() - (localActor2.sprite.height >> 1) << 8);
      player.flags |= Actor.F_UPDATE_OFFSCREEN;
      camera.setTarget(player, true);
      break;
    case 1: 
      player = addObject(32);
      freeScrollX = true;
      stats[2] = 0;
      stats[1] = 0;
      Actor localActor6;
      (localActor6 = createObject(28, player, true)).posX = 768000;
      localActor6.posY = (getWorldHeight() << 8);
      Actor localObject2;
      (localObject2 = createObject(27, player, true)).posX = 729600;
      localObject2.posY = (getWorldHeight() << 8);
      Actor localActor4;
      (localActor4 = addObject(33)).startX = (localActor4.posX = localActor6.posX + (localActor6.sprite.getCenterX() << 8));
      localActor4.startY = (localActor4.posY = localActor6.posY + (localActor6.sprite.getCenterY() << 8));
      // Unlike level 0, here actor 33 is parented to the player and keeps updating while off
      // screen. The formation's step is 1 rather than 5.
      localActor4.parent = player;
      localActor4.flags |= Actor.F_UPDATE_OFFSCREEN;
      spawnFormation(localActor6.posX, 38400, -23040, 1, (GameMain.screenWidth << 1 << 8) / 38400, localActor6);
      player.posX = (GameMain.screenWidth >> 1 << 8);
      player.posY = (getWorldHeight() - (localActor6.sprite.height >> 1) << 8);
      player.flags |= Actor.F_UPDATE_OFFSCREEN;
      camera.setTarget(player, true);
      break;
    case 2: 
      freeScrollX = true;
      stats[2] = 0;
      stats[1] = 0;
      player = addObject(40);
      // 15360 is 60 pixels above the screen bottom.
      player.posY = ((GameMain.screenHeight << 8) - 15360);
      player.posX = (GameMain.screenWidth << 8);
      // This actor is built directly instead of through createObject, so no image entry is loaded
      // for it here.
      Actor localActor7 = new Actor(42);
      player.insertBefore(localActor7);
      localActor7.posX = player.posX;
      localActor7.posY = player.posY;
      spawnFormation(localActor7.posX, 38400, -23040, 5, (GameMain.screenWidth << 1 << 8) / 38400, localActor7);
      camera.setTarget(player, true);
      break;
    case 3: 
      freeScrollX = true;
      this.depthSort = true;
      stats[4] = 100;
      stats[3] = 100;
      stats[5] = 0;
      (localActor1 = addObject(45)).sprite.setFrame(0);
      localActor1.setPosition(180, GameMain.screenHeight - 60);
      setPlayer(localActor1, true);
      // Each new type 45 becomes the parent of the one before it, giving a chain that starts at
      // the player. The y values for i2 0, 1 and 2 are screenHeight minus 90, 30 and 90, at x 480,
      // 780 and 1080.
      for (int i2 = 0; i2 < 3; i2++)
      {
        Actor localActor3 = localActor1;
        (localActor1 = addObject(45)).sprite.setFrame(i2 + 1);
        localActor1.setPosition(480 + i2 * 300, GameMain.screenHeight - 120 + 30 + (i2 & 0x1) * 60);
        localActor3.parent = localActor1;
      }
      Actor localActor8;
      (localActor8 = addObject(54)).setPosition(1080, GameMain.screenHeight);
      // 2688000 is 10500 pixels. lookAhead 26880 is 105 pixels.
      localActor8.score = 2688000;
      camera.smoothing = 7;
      // The camera starts at a fixed spot and then follows the player without snapping.
      camera.setPosition(1380, 420);
      camera.setTarget(player, false);
      camera.lookAhead = 26880;
      break;
    case 4: 
      setPlayer(addObject(47), true);
      player.posX = (GameMain.screenWidth >> 1 << 8);
      player.posY = ((getWorldHeight() << 8) - 4608);
      Actor localActor9;
      (localActor9 = createObject(48, player, true)).posX = ((GameMain.screenWidth >> 1 << 8) * 3 >> 1);
      localActor9.posY = 23808;
      player.parent = localActor9;
      Actor localActor10;
      (localActor10 = createObject(50, localActor9, true)).posX = ((GameMain.screenWidth >> 1 << 8) * 3 >> 1);
      localActor10.posY = 23808;
      localActor10.flags |= Actor.F_UPDATE_OFFSCREEN;
      // Actor 50 gets event 1 here and event -1 again from the loop at the end of loadLevel.
      localActor10.onEvent(1);
      localActor9.parent = localActor10;
      Actor localActor11;
      (localActor11 = createObject(51, localActor10, true)).posX = (GameMain.screenWidth >> 1 << 8);
      localActor11.posY = (GameMain.screenHeight - 274 << 8);
      localActor11.parent = localActor10;
      GameMain.showMessage(GameMain.text(65), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
      break;
    case 5: 
      freeScrollX = true;
      this.depthSort = true;
      stats[2] = 0;
      stats[4] = 100;
      player = addObject(52);
      player.posX = (GameMain.screenWidth >> 1 << 8);
      player.posY = ((getWorldHeight() << 8) - 3840);
      camera.setTarget(player, true);
      for (int i3 = 0; i3 < 3; i3++)
      {
        (localActor1 = createObject(53, player, true)).counter = i3;
        localActor1.startX = (localActor1.posX = player.posX + 3840 + i3 * 4608);
        localActor1.startY = (localActor1.posY = (getWorldHeight() << 8) - 8448 - i3 * 3840);
        localActor1.flags |= Actor.F_UPDATE_OFFSCREEN;
      }
      Actor localActor12;
      (localActor12 = addObject(27)).posX = (GameMain.screenWidth << 8);
      localActor12.posY = (getWorldHeight() << 8);
      Actor localActor14;
      (localActor14 = addObject(28)).posX = (localActor12.posX + 4608000);
      localActor14.posY = (getWorldHeight() << 8);
      localActor14.flags |= Actor.F_UPDATE_OFFSCREEN;
      Actor localActor15;
      (localActor15 = addObject(33)).parent = player;
      localActor15.startX = (localActor15.posX = localActor14.posX + (localActor14.sprite.getCenterX() << 8));
      localActor15.startY = (localActor15.posY = localActor14.posY + (localActor14.sprite.getCenterY() << 8));
      // With a count of 1 this places a single marker at actor 27's x, with startX 614400 (2400
      // pixels) and startY 200.
      spawnFormation(localActor12.posX, 614400, -15360, 200, 1, localActor14);
      GameMain.showMessage(GameMain.text(61), GameMain.screenWidth - 30, GameMain.screenHeight - 30, true);
      break;
    case 11: 
      setPlayer(addObject(34), false);
      for (int i4 = 0; i4 < 2; i4++)
      {
        (localActor1 = addObject(35)).buffer = new byte[2];
        localActor1.buffer[0] = 20;
      }
      (localActor1 = createObject(44, player, true)).onEvent(0);
      break;
    default: 
      // Example: health 3 gives stats[3] = 75.
      stats[3] = GameMain.health * 100 / 4;
      break;
    }
    // Every actor, including ones that already got another event above, receives event -1, from
    // tail to head.
    for (Actor localActor13 = objectList.prev; localActor13 != objectList; localActor13 = localActor13.prev) {
      localActor13.onEvent(-1);
    }
  }
  
  public final void startLevel(int level)
  {
    // HUD and layers are set up before the actors. The stats below are written after loadLevel, so
    // they override what loadLevel set: level 11 ends with stats[4] at 3.
    int row = level * 7;
    selectHud(levelTable[(row + 4)]);
    initLayers(levelTable[(row + 5)], levelTable[(row + 6)]);
    loadLevel(level);
    frameTick = 0;
    stepCount = 0;
    switch (level)
    {
    case 0: 
    case 1: 
    case 2: 
      stats[0] = 3;
      stats[5] = 0;
      break;
    case 3: 
      stats[0] = 0;
      break;
    case 11: 
      stats[0] = 10;
      stats[5] = 0;
      stats[4] = 3;
      break;
    }
  }
  
  private void handlePauseInput()
  {
    // Bits 0x1 and 0x8 move the selection up and down with wrap-around over 0..3, and only on the
    // main list.
    if (this.menuIndex < 80)
    {
      if ((GameMain.keyState & 0x1) != 0)
      {
        this.menuIndex -= 1;
        if (this.menuIndex < 0) {
          this.menuIndex = 3;
        }
      }
      else if ((GameMain.keyState & 0x8) != 0)
      {
        this.menuIndex += 1;
        if (this.menuIndex > 3) {
          this.menuIndex = 0;
        }
      }
    }
    // On confirm, entry 0 resumes with the saved state, and entries 1, 2 and 3 open pages 82, 80
    // and 81 with wrapped text. On a page, 80 and 81 switch menuMode and 82 restarts the level
    // with true. leftSoftKey and rightSoftKey are reset first, so every branch except resume leaves
    // them at 0 and -1.
    if ((GameMain.keyState & 0x30) != 0)
    {
      GameMain.leftSoftKey = 0;
      GameMain.rightSoftKey = -1;
      switch (this.menuIndex)
      {
      case 80: 
        GameMain.leftSoftKey = -1;
        GameMain.menuMode = 2;
        GameMain.menuDelay = 4;
        break;
      case 81: 
        GameMain.menuMode = 7;
        break;
      case 82: 
        GameMain.restartLevel(true);
        GameMain.clearInput();
        this.menuIndex = 1;
        break;
      case 0: 
        GameMain.leftSoftKey = this.savedLeftSoftKey;
        GameMain.rightSoftKey = this.savedRightSoftKey;
        GameMain.pauseFlag = this.savedFlag;
        this.paused = false;
        break;
      case 1: 
        this.helpLines = GameMain.wrapText(GameMain.text(2), GameMain.screenWidth);
        GameMain.rightSoftKey = 4;
        this.menuIndex = 82;
        break;
      case 2: 
        this.helpLines = GameMain.wrapText(GameMain.text(6), GameMain.screenWidth);
        GameMain.rightSoftKey = 4;
        this.menuIndex = 80;
        break;
      case 3: 
        this.helpLines = GameMain.wrapText(GameMain.text(20), GameMain.screenWidth);
        GameMain.rightSoftKey = 4;
        this.menuIndex = 81;
      }
      return;
    }
    // Bit 0x40 on a page goes back to its entry (80 to 2, 81 to 3) or restarts with false for 82.
    // On the main list it only resets leftSoftKey and rightSoftKey.
    if ((GameMain.keyState & 0x40) != 0)
    {
      GameMain.leftSoftKey = 0;
      GameMain.rightSoftKey = -1;
      switch (this.menuIndex)
      {
      case 80: 
        this.menuIndex = 2;
        break;
      case 81: 
        this.menuIndex = 3;
        break;
      case 82: 
        GameMain.restartLevel(false);
        GameMain.clearInput();
        this.menuIndex = 1;
      }
    }
  }
  
  public final void update()
  {
    // While paused nothing else runs: actors, counters and the camera all stay frozen.
    if (this.paused)
    {
      handlePauseInput();
      return;
    }
    // Entering the pause menu saves leftSoftKey, rightSoftKey and pauseFlag so the resume entry can
    // restore them, then skips the rest of this frame.
    if ((GameMain.rightSoftKey == 2) && ((GameMain.keyState & 0x40) != 0))
    {
      this.paused = true;
      this.menuIndex = 0;
      this.savedFlag = GameMain.pauseFlag;
      GameMain.pauseFlag = false;
      this.savedLeftSoftKey = GameMain.leftSoftKey;
      this.savedRightSoftKey = GameMain.rightSoftKey;
      GameMain.leftSoftKey = 0;
      GameMain.rightSoftKey = -1;
      return;
    }
    // The reload happens before the level logic, so this frame already runs on the new list.
    if (resetPending) {
      reset();
    }
    switch (GameMain.gameState)
    {
    case 0: 
    case 1: 
    case 2: 
    case 4: 
    default: 
      break;
    case 3: 
      // 276480 is 1080 pixels, the x of the last type 45 placed by loadLevel. Past it, stats[3]
      // drops by 1 on every even frame until it reaches 0.
      if ((player.posX >= 276480) && (!GameMain.pauseFlag))
      {
        if (((frameTick & 0x1) == 0) && (stats[3] > 0)) {
          stats[3] -= 1;
        }
        // The first frame past that point starts the player with event 0, tightens camera
        // smoothing and arms the spawn countdown. The break then skips spawning on that frame.
        if (player.event == -1)
        {
          camera.smoothing = 2;
          player.onEvent(0);
          spawnCountdown = GameMain.randomBetween(20, 30);
          if (stats[0] == 0) {
            GameMain.showMessage(GameMain.text(75), 
            
              GameMain.screenWidth - 30, 
              GameMain.screenHeight - 30, true);
          }
          break;
        }
        if (--spawnCountdown == 0)
        {
          // The spawn goes one screen width ahead of the player, with y taken from a random lane
          // 30 pixels apart.
          int lane = GameMain.randomBetween(0, 3);
          Actor localActor2;
          (localActor2 = addObject(46)).setPosition((player.posX >> 8) + GameMain.screenWidth, GameMain.screenHeight - 120 + 30 * lane);
          localActor2.sprite.setFrame(GameMain.randomBetween(0, 2));
          localActor2.onEvent(-1);
          spawnCountdown = GameMain.randomBetween(20, 30);
        }
        // Reaching 5 on stats[5] while the player is at event 0 adds 1 to stats[0] and moves the
        // player to event 1, so this runs once per event 0 phase.
        if ((stats[5] == 5) && (player.event == 0))
        {
          stats[0] += 1;
          player.onEvent(1);
        }
      }
      break;
    case 5: 
      // Every 200th frame, once the player is more than a screen width in, a type 46 actor spawns
      // one screen ahead at a random height 10..80 pixels above the screen bottom.
      if ((frameTick % 200 == 0) && (player.posX > GameMain.screenWidth << 8))
      {
        Actor localActor1;
        (localActor1 = addObject(46)).posX = (player.posX + (GameMain.screenWidth << 8));
        localActor1.posY = (GameMain.screenHeight - GameMain.randomBetween(10, 80) << 8);
        localActor1.sprite.setFrame(1);
        localActor1.onEvent(-1);
      }
      break;
    }
    // With pauseFlag set, actors and both counters stop while the camera still updates. Only a
    // keyState of exactly 16 clears the flag.
    if (GameMain.pauseFlag)
    {
      if (GameMain.keyState == 16) {
        GameMain.pauseFlag = false;
      }
    }
    else
    {
      for (Actor localActor3 = objectList.prev; localActor3 != objectList; )
      {
        // F_UPDATE_OFFSCREEN keeps an actor updating while off screen. The walk goes tail to head, so actors
        // inserted at the head update last.
        if ((localActor3.isOnScreen()) || ((localActor3.flags & Actor.F_UPDATE_OFFSCREEN) != 0)) {
          localActor3.update();
        }
        localActor3 = localActor3.prev;
      }
      frameTick += 1;
      stepCount += 1;
    }
    camera.update();
    // Camera position is in 1/256 pixels, so it is shifted down to pixels before the center is
    // subtracted.
    cameraX = (camera.posX >> 8) - camera.centerX;
    cameraY = (camera.posY >> 8) - camera.centerY;
    if (this.shaking)
    {
      if (GameMain.currentTimeMillis() >= this.shakeUntil) {
        this.shaking = false;
      } else {
        cameraX += GameMain.randomBetween(0, 4) - 2;
        cameraY += GameMain.randomBetween(0, 20) - 10;
      }
    }
    // The largest camera positions that keep the view inside the world. Example: world width 2000
    // with view 240 clamps cameraX to 0..1760.
    int j = getWorldWidth() - viewWidth;
    int k = getWorldHeight() - viewHeight;
    if (!this.freeScrollX)
    {
      if (cameraX < 0) {
        cameraX = 0;
      }
      if (cameraX > j) {
        cameraX = j;
      }
    }
    if (!this.freeScrollY)
    {
      if (cameraY < 0) {
        cameraY = 0;
      }
      if (cameraY > k) {
        cameraY = k;
      }
    }
  }
  
  /**
   * Draws over the whole screen. The four main entries are centred vertically, and a text page is
   * centred by its line count.
   */
  private void drawPauseMenu(Graphics paramGraphics)
  {
    paramGraphics.setColor(0x291615);
    paramGraphics.fillRect(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    if (this.menuIndex < 80)
    {
      int i = GameMain.screenHeight - GameMain.lineHeight * 4 >> 1;
      String str3 = null;
      for (int j = 0; j < 4; j++)
      {
        switch (j)
        {
        case 0: 
          str3 = GameMain.text(21);
          break;
        case 1: 
          // Entry 1 joins texts 22 and 26 with text 14 or 13, depending on useAltText.
          String str2 = GameMain.text(22) + 
          
            GameMain.text(26) + " ";
          str3 = GameMain.useAltText ? str2 + GameMain.text(14) : str2 + GameMain.text(13);
          break;
        case 2: 
          str3 = GameMain.text(11);
          break;
        case 3: 
          str3 = GameMain.text(19);
        }
        if (j == this.menuIndex)
        {
          paramGraphics.setColor(0xFF9C10);
          // The highlight bar starts ascent above the baseline and is one font height tall.
          paramGraphics.fillRect(0, i - GameMain.ascent, 
            GameMain.screenWidth, GameMain.fontHeight);
        }
        GameMain.drawString(paramGraphics, str3, GameMain.screenWidth - GameMain.stringWidth(str3) >> 1, i);
        
        i += GameMain.lineHeight;
      }
    }
    else
    {
      int i1 = GameMain.screenHeight - GameMain.lineHeight * helpLines.length >> 1;
      for (int k = 0; k < helpLines.length; k++)
      {
        GameMain.drawString(paramGraphics, helpLines[k], GameMain.screenWidth - GameMain.stringWidth(helpLines[k]) >> 1, i1);
        
        i1 += GameMain.lineHeight;
      }
    }
  }
  
  public final void paint(Graphics paramGraphics)
  {
    // cameraX stays -1 from loadLevel until the first update, so nothing is drawn for a level
    // before the camera has been placed.
    if (cameraX == -1) {
      return;
    }
    paramGraphics.setClip(0, 0, GameMain.screenWidth, GameMain.screenHeight);
    drawLayers(paramGraphics, 0, layerSplit);
    // In game states 6 and 7 type 2 actors get an extra pass behind everything else. The unsorted
    // pass below always skips type 2.
    if ((GameMain.gameState == 6) || (GameMain.gameState == 7)) {
      for (Actor localObject = objectList.next; localObject != objectList; localObject = localObject.next) {
        if (localObject.type == 2) {
          localObject.render(paramGraphics);
        }
      }
    }
    Actor localObject;
    if (this.depthSort)
    {
      // i counts mode-1 actors, and k becomes the smallest posY over all actors, starting from
      // twice the world height in 1/256 pixels. Actors in other modes are drawn right away in list
      // order.
      int i = 0;
      int k = getWorldHeight() << 1 << 8;
      for (localObject = objectList.next; localObject != objectList; localObject = localObject.next)
      {
        if (localObject.mode != 1) {
          localObject.render(paramGraphics);
        } else {
          i++;
        }
        if (localObject.posY < k) {
          k = localObject.posY;
        }
      }
      // Draw depth-sorted actors in ascending posY order
      do
      {
        // Each pass draws the mode-1 actors whose posY equals k and finds the next larger posY for
        // the following pass. Example: mode-1 actors at 100, 100 and 300 with k starting at 100
        // give one pass drawing both 100s and one drawing 300. The remaining passes of the i+1
        // total find no new value.
        int m = getWorldHeight() << 1 << 8;
        for (localObject = objectList.next; localObject != objectList; localObject = localObject.next) {
          if (localObject.mode == 1)
          {
            if (localObject.posY == k) {
              localObject.render(paramGraphics);
            } else if ((localObject.posY < m) && (localObject.posY > k)) {
              m = localObject.posY;
            }
          }
        }
        k = m;
      } while (--i >= 0);
    }
    else
    {
      for (localObject = objectList.next; localObject != objectList; localObject = localObject.next) {
        if (localObject.type != 2) {
          localObject.render(paramGraphics);
        }
      }
    }
    drawLayers(paramGraphics, layerSplit, -1);
    // The HUD is drawn above the front layers and only while overlayDepth is 0 or less. The pause
    // menu comes last and covers everything.
    if (overlayDepth <= 0) {
      drawHud(paramGraphics);
    }
    if (this.paused) {
      drawPauseMenu(paramGraphics);
    }
  }
  
  /**
   * Returns the first actor of the type in list order, from head to tail, or null when there is
   * none.
   */
  public static Actor findObject(int type)
  {
    for (Actor actor = objectList.next; actor != objectList; actor = actor.next) {
      if (actor.type == type) {
        return actor;
      }
    }
    return null;
  }
  
  /**
   * Searches forward from after start and stops at the sentinel without wrapping. Calling
   * findObject and then findSameType repeatedly visits each actor of a type once, in list order.
   */
  public static Actor findSameType(Actor start)
  {
    byte type = start.type;
    for (Actor actor = start.next; actor != objectList; actor = actor.next) {
      if (actor.type == type) {
        return actor;
      }
    }
    return null;
  }
}
