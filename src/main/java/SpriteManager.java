/*
 * Queues draw commands (rectangles, arcs, lines, text and image regions) into a ring of 800 slots
 * stored as parallel arrays, and drawSlot replays one slot onto a Graphics. Images are loaded
 * lazily from PNG resources and cached by their index in imageNames. Negative sprite ids draw one
 * recoloured copy whose PNG palette is rewritten before decoding. A second layer keeps animated
 * entries in a Vector, with a parallel list of ids. Each updateEntries call advances every entry's
 * counters and queues its current frame through addSprite or addSpriteBytes, so those slots are
 * then ready for drawSlot.
 */
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class SpriteManager {
	   static {
	      new Random();
	   }

	   public static final String[] imageNames = new String[]{"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "90", "91", "92", "93", "94", "95", "96", "bc", "chessboard", "chessman0", "chessman1", "chessman2", "chessman3", "chosspoint", "copyrim", "copysrim", "cp", "fl", "gamemode", "head", "headrim", "helpword", "load", "loadbg", "loadrim", "loadword", "logo1", "logo11", "logo12", "logo13", "logo14", "/logo2", "/logo3", "/logo4", "/logo5", "/logo6", "/logo7", "/logo9", "logobg", "menubg", "menustr", "menuword", "minus", "moderim", "modeword", "monternet", "name", "num", "petal", "point", "point1", "powereft", "rim", "save", "saveword", "sbgrim", "setup", "setuprim", "setuprim2", "setupword", "setupword1", "sg", "siwanng", "sp", "start", "start1", "storyrim", "sureorback", "time", "timerim", "tm", "wait", "wfstr", "wordrim", "yesorno", "yesornorim", "yesornoword", "yrim"};
	   /**
	    * Holds one decoded image per imageNames index; getCachedImage fills it on first request
	    * and releaseImage empties it, so its length must match imageNames.
	    */
	   private static Image[] imageCache = new Image[imageNames.length];
	   /**
	    * drawSlot reads from this for sprite ids of 100 and above; it has five rows.
	    */
	   private static Image[][] imageGrid = new Image[5][];
	   /**
	    * Next slot to fill; each add method writes its fields at this index before enqueue
	    * advances it.
	    */
	   private static int slotIndex = 0;
	   /**
	    * Holds slot numbers in the order enqueue queued them, filled from index 0 up to queueTail
	    * - 1.
	    */
	   public static int[] slotQueue = new int[800];
	   public static short queueTail = 0;
	   /**
	    * Per-slot fields, one array each, all indexed by slot number. For kinds 1 to 5, drawSlot
	    * reads only the fields that the matching add method writes, so values left over from a
	    * slot's earlier use do no harm.
	    */
	   private static short[] srcX = new short[800];
	   private static short[] srcY = new short[800];
	   private static short[] regionWidth = new short[800];
	   private static short[] regionHeight = new short[800];
	   private static short[] posX = new short[800];
	   private static short[] posY = new short[800];
	   /**
	    * For lines, sizeX and sizeY hold the end point rather than a size.
	    */
	   private static short[] sizeX = new short[800];
	   private static short[] sizeY = new short[800];
	   /**
	    * For kind 0, drawSlot passes these as the corner arc width and height of a round
	    * rectangle.
	    */
	   private static short[] startAngle = new short[800];
	   private static short[] arcExtent = new short[800];
	   static short[] frameDelay = new short[800];
	   /**
	    * Sprite id: 0 to 99 is an imageNames index, a negative value selects the recoloured copy,
	    * and 100 and up picks from imageGrid.
	    */
	   private static short[] imageId = new short[800];
	   private static int[] anchor = new int[800];
	   private static byte[] transform = new byte[800];
	   private static boolean[] filled = new boolean[800];
	   private static int[] color = new int[800];
	   private static String[] texts = new String[800];
	   /**
	    * Draw kind per slot: 1 rectangle, 2 arc, 3 line, 4 text, 5 image region; drawSlot also
	    * draws 0 as a round rectangle.
	    */
	   private static byte[] kind = new byte[800];
	   /**
	    * Animated entries, each a short[8] in the layout given at addEntry; entryIds holds their
	    * ids at the same indexes, plus one spare id at the end.
	    */
	   private static Vector entries = new Vector();
	   private static Vector entryIds = new Vector();
	   /**
	    * A single recoloured image shared by every negative sprite id once it has loaded.
	    */
	   public static Image recoloredImage;

	   // The listed ids are never loaded through the cache.
	   private static Image getCachedImage(int index) {
	      // Listed ids return null, so a caller that uses the result must screen them out first,
	      // as addSprite and drawSlot do with the same list.
	      if(index == 0 || index == 1 || index == 2 || index == 3 || index == 4 || index == 5 || index == 6 || index == 11 || index == 37 || index == 38 || index == 39 || index == 40 || index == 41 || index == 42 || index == 43 || index == 44 || index == 45 || index == 46 || index == 47 || index == 50 || index == 60 || index == 26 || index == 71 || index == 73 || index == 55 || index == 66 || index == 67 || index == 69 || index == 49 || index == 28 || index == 53 || index == 54 || index == 51 || index == 74 || index == 24 || index == 25) {
	         return null;
	      } else {
	         Image image;
	         // A failed load stores null here, so the next request tries the file again.
	         if((image = imageCache[index]) == null) {
	            imageCache[index] = loadImage(imageNames[index]);
	            image = imageCache[index];
	         }

	         return image;
	      }
	   }

	   /**
	    * Resolves the name against the resource root as a PNG; any failure prints the name and
	    * stack trace and yields null instead of throwing.
	    */
	   public static Image loadImage(String name) {
	      try {
	         return Image.createImage("/" + name + ".png");
	      } catch (Exception e) {
	         System.out.println("imgName:" + name);
	         e.printStackTrace();
	         return null;
	      }
	   }

	   /**
	    * The next getCachedImage for this index reloads the image from its resource.
	    */
	   public static void releaseImage(int index) {
	      imageCache[index] = null;
	   }

	   /**
	    * Fills the 240 by 320 screen area with colour 0, which is black.
	    */
	   public static void clearScreen(Graphics graphics, int unused) {
	      graphics.setColor(0);
	      graphics.fillRect(0, 0, 240, 320);
	   }

	   /**
	    * Queues a kind 4 slot; drawSlot draws colour 0 as two clipped shades rather than black.
	    */
	   public static void addText(byte type, String text, int x, int y, int textAnchor, int textColor, int delay) {
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = textColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	   }

	   /**
	    * Queues a kind 2 slot; drawSlot treats any anchor other than TOP|LEFT as bottom-left and
	    * moves the arc up by its height.
	    */
	   public static void addArc(byte type, int x, int y, int width, int height, int startArc, int arcAngle, boolean fill, int arcAnchor, int arcColor, int delay) {
	      kind[slotIndex] = 2;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      sizeX[slotIndex] = (short)width;
	      sizeY[slotIndex] = (short)height;
	      startAngle[slotIndex] = (short)startArc;
	      arcExtent[slotIndex] = (short)arcAngle;
	      filled[slotIndex] = fill;
	      anchor[slotIndex] = arcAnchor;
	      color[slotIndex] = arcColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	   }

	   /**
	    * Queues a kind 3 slot with the end point stored in the size fields; drawSlot does not use
	    * the anchor for lines.
	    */
	   public static void addLine(byte type, int x1, int y1, int x2, int y2, int lineAnchor, int lineColor, int delay) {
	      kind[slotIndex] = 3;
	      posX[slotIndex] = (short)x1;
	      posY[slotIndex] = (short)y1;
	      sizeX[slotIndex] = (short)x2;
	      sizeY[slotIndex] = (short)y2;
	      anchor[slotIndex] = lineAnchor;
	      color[slotIndex] = lineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	   }

	   /**
	    * Queues a kind 1 slot. For example, y 100, height 20 and anchor BOTTOM|LEFT make drawSlot
	    * draw from top 80.
	    */
	   public static void addRect(byte type, int x, int y, int width, int height, boolean fill, int rectAnchor, int rectColor, int delay) {
	      kind[slotIndex] = 1;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      sizeX[slotIndex] = (short)width;
	      sizeY[slotIndex] = (short)height;
	      anchor[slotIndex] = rectAnchor;
	      color[slotIndex] = rectColor;
	      filled[slotIndex] = fill;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	   }

	   // Draws a whole image; negative ids select the recoloured image.
	   public static void addSprite(int id, int x, int y, int spriteAnchor, byte flip, int delay) {
	      // Ids on the skip list queue nothing, to match getCachedImage returning null for them.
	      if(id == 0 || id == 1 || id == 2 || id == 3 || id == 4 || id == 5 || id == 6 || id == 11 || id == 37 || id == 38 || id == 39 || id == 40 || id == 41 || id == 42 || id == 43 || id == 44 || id == 45 || id == 46 || id == 47 || id == 50 || id == 60 || id == 26 || id == 71 || id == 73 || id == 55 || id == 66 || id == 67 || id == 69 || id == 49 || id == 28 || id == 53 || id == 54 || id == 51 || id == 74 || id == 24 || id == 25) {
	         return;
	      }

	      getCachedImage(id >= 0 ? id : -1 - id).getWidth();
	      getCachedImage(id >= 0 ? id : -1 - id).getHeight();
	      imageId[slotIndex] = (short)id;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      srcX[slotIndex] = 0;
	      srcY[slotIndex] = 0;
	      // The region is the whole image, sized from the cached original at index id, or -1 - id
	      // for a negative id (-3 gives index 2), so the recoloured copy is cut to the original's
	      // size.
	      regionWidth[slotIndex] = (short)getCachedImage(id >= 0 ? id : -1 - id).getWidth();
	      regionHeight[slotIndex] = (short)getCachedImage(id >= 0 ? id : -1 - id).getHeight();
	      anchor[slotIndex] = spriteAnchor;
	      transform[slotIndex] = flip;
	      frameDelay[slotIndex] = (short)delay;
	      kind[slotIndex] = 5;
	      enqueue();
	   }

	   /**
	    * Queues part of an image. drawSlot trims a width or height that runs past the image edge,
	    * and draws nothing when a size is not positive or the left or top is negative.
	    */
	   public static void addSpriteRegion(int id, int x, int y, int regionLeft, int regionTop, int width, int height, int spriteAnchor, byte flip, int delay) {
	      imageId[slotIndex] = (short)id;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      srcX[slotIndex] = (short)regionLeft;
	      srcY[slotIndex] = (short)regionTop;
	      regionWidth[slotIndex] = (short)width;
	      regionHeight[slotIndex] = (short)height;
	      anchor[slotIndex] = spriteAnchor;
	      transform[slotIndex] = flip;
	      frameDelay[slotIndex] = (short)delay;
	      kind[slotIndex] = 5;
	      enqueue();
	   }

	   /**
	    * Reads the region as left, top, width and height from the first four bytes; as signed
	    * bytes each lies in -128 to 127. emitFrame fills it from SpriteTable.getRegion.
	    */
	   public static void addSpriteBytes(int id, int x, int y, byte[] region, int spriteAnchor, byte flip, int delay) {
	      imageId[slotIndex] = (short)id;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      srcX[slotIndex] = region[0];
	      srcY[slotIndex] = region[1];
	      regionWidth[slotIndex] = region[2];
	      regionHeight[slotIndex] = region[3];
	      anchor[slotIndex] = spriteAnchor;
	      transform[slotIndex] = flip;
	      frameDelay[slotIndex] = (short)delay;
	      kind[slotIndex] = 5;
	      enqueue();
	   }

	   /**
	    * Works the same as addSpriteBytes but takes an int array, whose values are cast to short.
	    */
	   public static void addSpriteInts(int id, int x, int y, int[] region, int spriteAnchor, byte flip, int delay) {
	      imageId[slotIndex] = (short)id;
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      srcX[slotIndex] = (short)region[0];
	      srcY[slotIndex] = (short)region[1];
	      regionWidth[slotIndex] = (short)region[2];
	      regionHeight[slotIndex] = (short)region[3];
	      anchor[slotIndex] = spriteAnchor;
	      transform[slotIndex] = flip;
	      frameDelay[slotIndex] = (short)delay;
	      kind[slotIndex] = 5;
	      enqueue();
	   }

	   // Six copies in the outline colour around the text, then the text itself.
	   public static void addOutlinedText(byte type, String text, int x, int y, int textAnchor, int outlineColor, int textColor, int delay) {
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      // The outline offsets come in this order: (+1,0), (-1,0), (+1,+1), (-1,-1), (+1,-1),
	      // (-1,+1). Seven slots are used in all.
	      posX[slotIndex] = (short)(x + 1);
	      posY[slotIndex] = (short)y;
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = outlineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      posX[slotIndex] = (short)(x - 1);
	      posY[slotIndex] = (short)y;
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = outlineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      posX[slotIndex] = (short)(x + 1);
	      posY[slotIndex] = (short)(y + 1);
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = outlineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      posX[slotIndex] = (short)(x - 1);
	      posY[slotIndex] = (short)(y - 1);
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = outlineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      posX[slotIndex] = (short)(x + 1);
	      posY[slotIndex] = (short)(y - 1);
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = outlineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      posX[slotIndex] = (short)(x - 1);
	      posY[slotIndex] = (short)(y + 1);
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = outlineColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	      texts[slotIndex] = text;
	      kind[slotIndex] = 4;
	      // The text in its own colour takes the seventh slot, queued after all the outline
	      // copies.
	      posX[slotIndex] = (short)x;
	      posY[slotIndex] = (short)y;
	      anchor[slotIndex] = textAnchor;
	      color[slotIndex] = textColor;
	      frameDelay[slotIndex] = (short)delay;
	      enqueue();
	   }

	   // Slots form a ring of 800 entries.
	   private static void enqueue() {
	      // Records the filled slot at queueTail, which grows with each call, and then moves
	      // slotIndex on. For example, after slot 799 the next add writes slot 0 again, over what
	      // was queued 800 adds earlier.
	      slotQueue[queueTail++] = slotIndex;
	      if(++slotIndex == 800) {
	         slotIndex = 0;
	      }

	   }

	   /**
	    * Draws one slot by its kind; a kind outside 0 to 5 draws nothing.
	    */
	   public static void drawSlot(Graphics graphics, int slot) {
	      switch(kind[slot]) {
	      case 0:
	         int roundTop = posY[slot];
	         // Shapes treat any anchor other than exactly TOP|LEFT as bottom-left: the top becomes
	         // y minus the height, so y 100 and height 20 give top 80, and x is never shifted.
	         if(anchor[slot] != (Graphics.TOP | Graphics.LEFT)) {
	            roundTop = posY[slot] - sizeY[slot];
	         }

	         graphics.setColor(color[slot]);
	         if(filled[slot]) {
	            graphics.fillRoundRect(posX[slot], roundTop, sizeX[slot], sizeY[slot], startAngle[slot], arcExtent[slot]);
	         } else {
	            graphics.drawRoundRect(posX[slot], roundTop, sizeX[slot], sizeY[slot], startAngle[slot], arcExtent[slot]);
	         }
	         break;
	      case 1:
	         int rectTop = posY[slot];
	         if(anchor[slot] != (Graphics.TOP | Graphics.LEFT)) {
	            rectTop = posY[slot] - sizeY[slot];
	         }

	         graphics.setColor(color[slot]);
	         if(filled[slot]) {
	            graphics.fillRect(posX[slot], rectTop, sizeX[slot], sizeY[slot]);
	         } else {
	            graphics.drawRect(posX[slot], rectTop, sizeX[slot], sizeY[slot]);
	         }
	         break;
	      case 2:
	         int arcTop = posY[slot];
	         if(anchor[slot] != (Graphics.TOP | Graphics.LEFT)) {
	            arcTop = posY[slot] - sizeY[slot];
	         }

	         graphics.setColor(color[slot]);
	         if(filled[slot]) {
	            graphics.fillArc(posX[slot], arcTop, sizeX[slot], sizeY[slot], startAngle[slot], arcExtent[slot]);
	         } else {
	            graphics.drawArc(posX[slot], arcTop, sizeX[slot], sizeY[slot], startAngle[slot], arcExtent[slot]);
	         }
	         break;
	      case 3:
	         graphics.setColor(color[slot]);
	         graphics.drawLine(posX[slot], posY[slot], sizeX[slot], sizeY[slot]);
	         break;
	      case 4:
	         String text = texts[slot];
	         short textX = posX[slot];
	         short textY = posY[slot];
	         int textAnchor = anchor[slot];
	         int textColor = color[slot];
	         // A non-zero colour is used just as given.
	         if(textColor != 0) {
	            graphics.setColor(textColor);
	            graphics.drawString(text, textX, textY, textAnchor);
	         } else {
	            // colour 0 draws the text in two clipped shades
	            graphics.setClip(0, 0, 240, 20);
	            // The first shade covers rows 0 to 19. The second clip covers rows 8 to 27 with x
	            // below 208, and inside it the second shade is drawn over the first.
	            graphics.setColor(255, 180, 21);
	            graphics.drawString(text, textX, textY, textAnchor);
	            graphics.setClip(0, 8, 208, 20);
	            graphics.setColor(217, 128, 0);
	            graphics.drawString(text, textX, textY, textAnchor);
	            // Sets a full-screen clip rather than restoring the clip the caller had before.
	            graphics.setClip(0, 0, 240, 320);
	         }
	         break;
	      case 5:
	         short spriteId = imageId[slot];
	         short drawX = posX[slot];
	         short drawY = posY[slot];
	         short regionLeft = srcX[slot];
	         short regionTop = srcY[slot];
	         int width = regionWidth[slot];
	         int height = regionHeight[slot];
	         int spriteAnchor = anchor[slot];
	         byte flip = transform[slot];
	         if(spriteId != 0 && spriteId != 1 && spriteId != 2 && spriteId != 3 && spriteId != 4 && spriteId != 5 && spriteId != 6 && spriteId != 11 && spriteId != 37 && spriteId != 38 && spriteId != 39 && spriteId != 40 && spriteId != 41 && spriteId != 42 && spriteId != 43 && spriteId != 44 && spriteId != 45 && spriteId != 46 && spriteId != 47 && spriteId != 50 && spriteId != 60 && spriteId != 26 && spriteId != 71 && spriteId != 73 && spriteId != 55 && spriteId != 66 && spriteId != 67 && spriteId != 69 && spriteId != 49 && spriteId != 28 && spriteId != 53 && spriteId != 54 && spriteId != 51 && spriteId != 74 && spriteId != 24 && spriteId != 25) {
	            Image image;
	            // A negative id of -1 - n selects index n, so -3 gives 2.
	            if(spriteId < 0) {
	               image = loadRecoloredImage(-1 - spriteId);
	            } else if(spriteId < 100) {
	               image = getCachedImage(spriteId);
	            } else {
	               // ids from 100 up address imageGrid as row * 100 + column
	               int row = spriteId / 100;
	               // For example, id 203 reads imageGrid[2][3].
	               int column = spriteId % 100;
	               image = imageGrid[row][column];
	            }

	            // Transform codes 1 to 3 map to mirror, mirror with a 180-degree rotation, and a
	            // 180-degree rotation; any other value draws untransformed.
	            int mode = Sprite.TRANS_NONE;
	            switch(flip) {
	            case 1:
	               mode = Sprite.TRANS_MIRROR;
	               break;
	            case 2:
	               mode = Sprite.TRANS_MIRROR_ROT180;
	               break;
	            case 3:
	               mode = Sprite.TRANS_ROT180;
	            }

	            // An oversized region is trimmed to the image: with an image 50 wide, a left of 40
	            // and a width of 20, the width becomes 10.
	            if(width > 0 && height > 0 && regionLeft >= 0 && regionTop >= 0) {
	               if(regionLeft + width > image.getWidth()) {
	                  width = image.getWidth() - regionLeft;
	               }

	               if(regionTop + height > image.getHeight()) {
	                  height = image.getHeight() - regionTop;
	               }

	               graphics.drawRegion(image, regionLeft, regionTop, width, height, mode, drawX, drawY, spriteAnchor);
	            }
	         }
	      }

	   }

	   // Entry layout: x, y, frame, animation, loops, delay, flip mode, slot delay.
	   public static int addEntry(int x, int y, int frame, int animation, int loops, int delay, int flipMode, int slotDelay) {
	      // Stores a new entry and returns its id.
	      short[] entry = new short[]{(short)x, (short)y, (short)frame, (short)animation, (short)loops, (short)delay, (short)flipMode, (short)slotDelay};
	      entries.addElement(entry);
	      // The first entry seeds ids 1 and 2: the entry takes 1, and 2 stays as the spare. Ids start
	      // at 1 because updateEntries and getIdAt use 0 for "no id".
	      if(entryIds.size() == 0) {
	         entryIds.addElement(new Integer(1));
	         entryIds.addElement(new Integer(2));
	      } else {
	         // Otherwise the new spare is the old spare plus one, and this entry takes the old
	         // spare, now second to last: ids [1, 2] become [1, 2, 3] and 2 is returned.
	         entryIds.addElement(new Integer(Integer.parseInt(entryIds.elementAt(entryIds.size() - 1).toString()) + 1));
	      }

	      // The second-to-last id sits at the same index as the entry just added, so ids and
	      // entries stay paired.
	      return Integer.parseInt(entryIds.elementAt(entryIds.size() - 2).toString());
	   }

	   public static void removeEntry(int id) {
	      int index;
	      // Unknown ids are ignored. The id and the entry are removed at the same index, so the
	      // pairing holds. For example, with ids [1, 2, 3] and 3 spare, removing 1 leaves [2, 3],
	      // and the next addEntry returns 3.
	      if((index = indexOfId(id)) < 0) {
	         return;
	      }

	      entryIds.removeElementAt(index);
	      entries.removeElementAt(index);
	      // When only the spare is left, the list is emptied, so ids restart at 1.
	      if(entryIds.size() <= 1) {
	         entryIds.removeAllElements();
	      }

	   }

	   /**
	    * Empties both lists, so the next addEntry starts again at id 1.
	    */
	   public static void clearEntries() {
	      entryIds.removeAllElements();
	      entries.removeAllElements();
	   }

	   /**
	    * The id must exist: for an unknown id, indexOfId gives -1 and Vector.elementAt throws. The
	    * array is changed in place and stored back as the same object.
	    */
	   private static void setEntryValue(int value, int field, int id) {
	      int index = indexOfId(id);
	      short[] entry = getEntry(index);
	      entry[field] = (short)value;
	      entries.setElementAt(entry, index);
	   }

	   /**
	    * Shifts x and y by the deltas; unknown ids behave as in setEntryValue, and each sum is cut
	    * to a short.
	    */
	   public static void moveEntry(int dx, int dy, int id) {
	      int index = indexOfId(id);
	      short[] entry = getEntry(index);
	      entry[0] += dx;
	      entry[1] += dy;
	      entries.setElementAt(entry, index);
	   }

	   public static void setEntryDelay(int delay, int id) {
	      setEntryValue(delay, 5, id);
	   }

	   public static void setEntryLoops(int loops, int id) {
	      setEntryValue(loops, 4, id);
	   }

	   /**
	    * Returns -9999 for an unknown id instead of throwing.
	    */
	   private static int getEntryValue(int field, int id) {
	      int index;
	      if((index = indexOfId(id)) < 0) {
	         return -9999;
	      } else {
	         return getEntry(index)[field];
	      }
	   }

	   public static int getEntryLoops(int id) {
	      return getEntryValue(4, id);
	   }

	   public static int getEntryDelay(int id) {
	      return getEntryValue(5, id);
	   }

	   public static int getEntryX(int id) {
	      return getEntryValue(0, id);
	   }

	   public static int getEntryY(int id) {
	      return getEntryValue(1, id);
	   }

	   private static short[] getEntry(int index) {
	      return (short[])entries.elementAt(index);
	   }

	   /**
	    * Returns 0 when the index is out of range; updateEntries treats 0 as no id.
	    */
	   private static int getIdAt(int index) {
	      int id = 0;

	      try {
	         id = Integer.parseInt(entryIds.elementAt(index).toString());
	      } catch (Exception e) {
	         System.out.println("AA");
	      }

	      return id;
	   }

	   /**
	    * Vector.indexOf compares with equals, so a new Integer with the same value matches; the
	    * result is -1 when the id is absent.
	    */
	   private static int indexOfId(int id) {
	      return entryIds.indexOf(new Integer(id));
	   }

	   /**
	    * Advances each entry once. Field 5 counts down while positive. At 0 or below the entry
	    * runs, except at -2, which freezes it. Field 4 then picks the mode: a positive value
	    * counts down once per call, -2 repeats without end, -1 plays the animation once, -3 or
	    * below holds the current frame, and 0 ends the entry.
	    */
	   public static void updateEntries() {
	      // Ids to remove are gathered here and removed after the loop, because removing them
	      // during it would shift the later indexes.
	      short[] finished = new short[entries.size()];

	      int i;
	      for(i = 0; i < finished.length; ++i) {
	         short[] entry = (short[])entries.elementAt(i);
	         if(entry[5] <= 0 && entry[5] != -2) {
	            if(entry[4] <= 0 && entry[4] != -2) {
	               if(entry[4] == -1) {
	                  // play through once, then mark for removal
	                  if(entry[3] < 0) {
	                     // A negative animation index means a still image, and field 2 is used as
	                     // the image id, cut to a byte.
	                     addSprite((byte)entry[2], entry[0], entry[1], Graphics.TOP | Graphics.LEFT, (byte)entry[6], (byte)entry[7]);
	                  } else {
	                     // animations[animation][0] names the sheet and the frames follow from index
	                     // 1, so frame position p shows sequence[p + 1].
	                     byte[] sequence = SpriteTable.animations[entry[3]];
	                     // For example, a sequence of length 4 has frames at positions 0 to 2, and
	                     // at position 3 the entry is marked finished.
	                     if(entry[2] >= sequence.length - 1) {
	                        finished[i] = (short)getIdAt(i);
	                     } else {
	                        emitFrame(sequence[entry[2] + 1], entry);
	                        ++entry[2];
	                     }
	                  }
	               } else if(entry[4] <= -3) {
	                  // hold the current frame
	                  if(entry[3] < 0) {
	                     // The frame position is not advanced.
	                     addSprite((byte)entry[2], entry[0], entry[1], Graphics.TOP | Graphics.LEFT, (byte)entry[6], (byte)entry[7]);
	                  } else {
	                     emitFrame(SpriteTable.animations[entry[3]][entry[2] + 1], entry);
	                  }
	               } else if(entry[4] == 0) {
	                  // A loop count of 0, whether set directly or reached by counting down, ends
	                  // the entry on this call.
	                  finished[i] = (short)getIdAt(i);
	               }
	            } else {
	               // For example, a loop count of 2 draws on two calls and reaches 0, and the
	               // third call removes the entry; -2 is never decremented.
	               if(entry[4] > 0) {
	                  --entry[4];
	               }

	               if(entry[3] < 0) {
	                  addSprite((byte)entry[2], entry[0], entry[1], Graphics.TOP | Graphics.LEFT, (byte)entry[6], (byte)entry[7]);
	               } else {
	                  byte[] sequence = SpriteTable.animations[entry[3]];
	                  // A looping entry restarts at position 0 after its last frame.
	                  if(entry[2] >= sequence.length - 1) {
	                     entry[2] = 0;
	                  }

	                  emitFrame(sequence[entry[2] + 1], entry);
	                  ++entry[2];
	               }
	            }
	         } else if(entry[5] > 0) {
	            // Only a positive delay counts down; -2 matches neither branch, so the entry stays
	            // as it is.
	            --entry[5];
	         }

	         // The array was changed in place; storing it back keeps the same object.
	         entries.setElementAt(entry, i);
	      }

	      for(i = 0; i < finished.length; ++i) {
	         // Only ids above 0 are real, since getIdAt reports failure as 0 and ids start at 1.
	         if(finished[i] > 0) {
	            removeEntry(finished[i]);
	         }
	      }

	   }

	   /**
	    * Queues every part of one animation frame, but only when field 5 is exactly 0. With a
	    * negative delay, updateEntries still advances the frame but nothing is drawn.
	    */
	   private static void emitFrame(byte frame, short[] entry) {
	      if(entry[5] == 0) {
	         byte[] parts = SpriteTable.getSpriteData(SpriteTable.animations[entry[3]][0], frame);
	         byte[] offset = SpriteTable.getSpriteMeta(SpriteTable.animations[entry[3]][0], frame);

	         // each part takes five bytes
	         for(int part = 0; part < parts.length; part += 5) {
	            // Part bytes are: 0, the region index passed to getRegion; 1 and 3, the two x
	            // offsets; 2, the y offset; 4, the flip flag. Flip modes 0 and 1 draw from the
	            // sheet, while 2 and 3 draw from the recoloured copy through a negative id. Modes
	            // 1 and 3 take byte 3 minus offset[2] and offset[0], and invert the flag. Modes 0
	            // and 2 take byte 1 plus offset[2]. y always adds byte 2 and offset[3], anchored
	            // bottom-left.
	            addSpriteBytes(entry[6] <= 1?SpriteTable.animations[entry[3]][0]:-1 - SpriteTable.animations[entry[3]][0], entry[0] + (entry[6] != 0 && entry[6] != 2?parts[part + 3] - offset[2] - offset[0]:parts[part + 1] + offset[2]), entry[1] + parts[part + 2] + offset[3], SpriteTable.getRegion(SpriteTable.animations[entry[3]][0], parts[part]), Graphics.BOTTOM | Graphics.LEFT, entry[6] != 1 && entry[6] != 3?(byte)(parts[part + 4] != 0?1:0):(parts[part + 4] != 0?(byte)0:(byte)1), entry[7]);
	         }

	      }
	   }

	   // Replaces four colours in the palette of PNG data; the palette length sits at bytes 33-36 and its entries start at byte 41.
	   private static void remapColors(byte[] data) {
	      // Any exception, for example from data that is too short, is swallowed, leaving whatever
	      // bytes were already changed.
	      try {
	         // The big-endian chunk length: after the 8-byte PNG signature and the 25-byte header
	         // chunk, the next chunk starts at byte 33, with its type at 37 and its data at 41.
	         int paletteLength = (data[33] & 255) << 24 | (data[34] & 255) << 16 | (data[35] & 255) << 8 | data[36] & 255;
	         int offset = 41;

	         while(true) {
	            if(offset >= paletteLength + 41) {
	               break;
	            }

	            int original;
	            // Each entry is three bytes packed as 0xRRGGBB; four exact values are swapped and
	            // all others are kept.
	            int replaced = original = ((data[offset] & 255) << 16 | (data[offset + 1] & 255) << 8 | data[offset + 2] & 255) & 16777215;
	            if(original == 12896998) {
	               replaced = 16760500;
	            }

	            if(original == 7580400) {
	               replaced = 16745353;
	            }

	            if(original == 1405634) {
	               replaced = 16453926;
	            }

	            if(original == 14735) {
	               replaced = 8978432;
	            }

	            if(replaced != original) {
	               data[offset] = (byte)(replaced >> 16);
	               // replaced << 8 >> 16 leaves bits 8 to 15 in the low byte, which the byte cast
	               // keeps: the middle (green) byte.
	               data[offset + 1] = (byte)(replaced << 8 >> 16);
	               data[offset + 2] = (byte)replaced;
	            }

	            offset += 3;
	         }

	         // The chunk's CRC-32, over its type and data, follows the palette; decoders check it.
	         int crc = -1;
	         // This is the bitwise form of CRC-32 with polynomial 0xEDB88320, starting from all
	         // ones and inverted at the end, written big-endian over the four bytes that follow
	         // the palette.
	         for(int i = 37; i < offset; ++i) {
	            crc ^= data[i] & 255;
	            for(int bit = 0; bit < 8; ++bit) {
	               crc = (crc & 1) != 0 ? crc >>> 1 ^ 0xEDB88320 : crc >>> 1;
	            }
	         }

	         crc = ~crc;
	         data[offset] = (byte)(crc >> 24);
	         data[offset + 1] = (byte)(crc >> 16);
	         data[offset + 2] = (byte)(crc >> 8);
	         data[offset + 3] = (byte)crc;
	      } catch (Exception e) {
	      }
	   }

	   /**
	    * Only the first successful call reads a file; later calls return that same image whatever
	    * the index. A failure leaves recoloredImage null, so the next call tries again.
	    */
	   private static Image loadRecoloredImage(int index) {
	      if(recoloredImage == null) {
	         try {
	            int read = 0;
	            // The index is cut to a byte before the name lookup. The whole PNG is read byte by
	            // byte into memory so its palette can be rewritten before decoding.
	            InputStream stream = ("").getClass().getResourceAsStream("/" + imageNames[(byte)index] + ".png");
	            ByteArrayOutputStream buffer = new ByteArrayOutputStream();

	            while((read = stream.read()) != -1) {
	               buffer.write(read);
	            }
	            stream.close();

	            byte[] data = buffer.toByteArray();
	            remapColors(data);
	            recoloredImage = Image.createImage(data, 0, data.length);
	         } catch (Exception e) {
	         }
	      }

	      return recoloredImage;
	   }
}
