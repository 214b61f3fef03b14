/**
 * The animation data that SpriteManager plays. The game's own data is not here: this holds a
 * placeholder, one animation of two frames over one sheet image.
 */
public final class SpriteTable {
   // The placeholder sheet's image id: imageNames[19], chessman0.png.
   static final byte SHEET = 19;
   /**
    * One row an animation: [0] the sheet's image id, then its frame numbers in play order.
    */
   public static byte[][] animations = new byte[][]{{SHEET, 0, 1}};
   // Per sheet id, per frame: its parts, five bytes each (region, x, y, mirrored x, flip flag).
   private static final byte[][][] spriteData = new byte[SpriteManager.imageNames.length][][];
   // Per sheet id, per frame: width, height, x offset, y offset.
   private static final byte[][][] spriteMeta = new byte[SpriteManager.imageNames.length][][];
   // Per sheet id, per region: left, top, width and height in the sheet image.
   private static final byte[][][] regions = new byte[SpriteManager.imageNames.length][][];

   static {
      // frame 0 shows region 0, 8 by 8; frame 1 shows region 1, 16 by 16
      spriteData[SHEET] = new byte[][]{{0, 0, 0, 0, 0}, {1, 0, 0, 0, 0}};
      spriteMeta[SHEET] = new byte[][]{{8, 8, 0, 0}, {16, 16, 0, 0}};
      regions[SHEET] = new byte[][]{{0, 0, 8, 8}, {0, 0, 16, 16}};
   }

   public static byte[] getSpriteData(int sheet, int frame) {
      return spriteData[sheet][frame];
   }

   public static byte[] getSpriteMeta(int sheet, int frame) {
      return spriteMeta[sheet][frame];
   }

   public static byte[] getRegion(int sheet, int region) {
      return regions[sheet][region];
   }
}
