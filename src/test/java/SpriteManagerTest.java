/*
 * Each test starts from an empty draw queue and no animation entries. It queues shapes, text,
 * sprites or entries, calls paint one or more times and reads single pixels or colour bounding
 * boxes from the image. A pixel of 0 is black, which paint's clear leaves wherever nothing was
 * drawn. The tick helper calls updateEntries by hand, taking the place of the game's timer.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.Headless;

/**
 * What callers queue in SpriteManager, drawn by GameView.paint into a 240 by 320 image. The
 * emulator runs its launcher only, so no game timer drains the queue or moves the entries.
 */
public class SpriteManagerTest {
   static final int RED = 0xFF0000, GREEN = 0x00FF00, BLUE = 0x0000FF, WHITE = 0xFFFFFF, SHEET = 0x1572C2;
   static GameView view;
   Image screen;

   @BeforeClass
   public static void startEmulator() {
      Headless.main(new String[0]);
      // The view is built directly and never shown, so only these tests call its paint.
      view = new GameView();
   }

   @Before
   public void emptyQueueAndEntries() {
      screen = Image.createImage(240, 320);
      // Both resets are needed: a slot still held by a delay, or an entry left by an earlier test,
      // would otherwise draw into this test's image.
      SpriteManager.queueTail = 0;
      SpriteManager.clearEntries();
   }

   void paint() {
      view.paint(screen.getGraphics());
   }

   int at(int x, int y) {
      return Pixels.at(screen, x, y);
   }

   // {left, top, right, bottom} of the pixels in this colour
   int[] bounds(int colour) {
      // The box starts inverted so that any match shrinks it; a right edge still at -1 means the
      // colour never appeared.
      int[] box = new int[]{240, 320, -1, -1};
      for(int y = 0; y < 320; ++y) {
         for(int x = 0; x < 240; ++x) {
            if(at(x, y) == colour) {
               box = new int[]{Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
         }
      }
      return box;
   }

   @Test
   public void paintClearsDrawsInQueueOrderAndHoldsDelayedSlots() {
      Graphics graphics = screen.getGraphics();
      graphics.setColor(WHITE);
      graphics.fillRect(0, 0, 240, 320);
      SpriteManager.addRect((byte)0, 0, 0, 20, 20, true, 20, RED, 0);
      // This square overlaps the red one by 10 pixels, and it shows green at x 15 because it is
      // drawn later.
      SpriteManager.addRect((byte)0, 10, 0, 20, 20, true, 20, GREEN, 0);
      // With delay 2 the first paint keeps it queued (tail 1) and counts down to 1, the second
      // paint counts down to 0, and the third draws it and empties the queue.
      SpriteManager.addRect((byte)0, 100, 0, 10, 10, true, 20, BLUE, 2);
      paint();
      // Black over the white fill shows that paint cleared the image before drawing.
      assertEquals(0, at(200, 300));
      assertEquals(RED, at(5, 5));
      assertEquals(GREEN, at(15, 5));
      assertEquals(0, at(105, 5));
      assertEquals(1, SpriteManager.queueTail);
      paint();
      assertEquals(0, at(105, 5));
      paint();
      assertEquals(BLUE, at(105, 5));
      assertEquals(0, SpriteManager.queueTail);
   }

   @Test
   public void shapesDrawAtTheirPlaceSizeColourAndFill() {
      // Anchor 20 is top and left, so the 20 by 10 fill covers (10, 10) to (29, 19) and not (30,
      // 20).
      SpriteManager.addRect((byte)0, 10, 10, 20, 10, true, 20, RED, 0);
      // anchor 36: y is the bottom edge
      SpriteManager.addRect((byte)0, 50, 40, 20, 10, false, 36, GREEN, 0);
      // Starting at 180 degrees and sweeping 180, the arc fills the lower half of the 40 by 40
      // circle centred on (120, 30): (120, 40) lies inside it and (120, 20) lies above the centre
      // line.
      SpriteManager.addArc((byte)0, 100, 10, 40, 40, 180, 180, true, 20, BLUE, 0);
      SpriteManager.addLine((byte)0, 10, 100, 50, 100, 20, WHITE, 0);
      paint();
      assertEquals(RED, at(10, 10));
      assertEquals(RED, at(29, 19));
      assertEquals(0, at(9, 10));
      assertEquals(0, at(30, 20));
      // The outline runs from (50, 30) to (70, 40), both edges included, and stays hollow at (60,
      // 35).
      assertEquals(GREEN, at(50, 30));
      assertEquals(GREEN, at(70, 40));
      assertEquals(0, at(60, 35));
      assertEquals(0, at(60, 41));
      assertEquals(BLUE, at(120, 40));
      assertEquals(0, at(120, 20));
      // The line is one pixel thick, so the row below it stays black.
      assertEquals(WHITE, at(30, 100));
      assertEquals(0, at(30, 101));
   }

   @Test
   public void textDrawsInItsColourInTwoShadesForColour0AndOutlined() {
      SpriteManager.addText((byte)0, "WWW", 0, 0, 20, 0, 0);
      SpriteManager.addText((byte)0, "WWW", 0, 100, 20, RED, 0);
      SpriteManager.addOutlinedText((byte)0, "WWW", 100, 200, 20, GREEN, BLUE, 0);
      paint();
      // colour 0: one shade above row 8, the other from row 8 on
      int[] upper = bounds(0xFFB415);
      int[] lower = bounds(0xD98000);
      assertTrue(upper[2] >= 0 && upper[3] < 8);
      assertTrue(lower[2] >= 0 && lower[1] >= 8);
      // Text anchored top-left at y 100 puts nothing above that row.
      assertTrue(bounds(RED)[1] >= 100);
      int[] outline = bounds(GREEN);
      int[] text = bounds(BLUE);
      // The outline reaches exactly one pixel past the text on every side.
      assertEquals(text[0] - 1, outline[0]);
      assertEquals(text[1] - 1, outline[1]);
      assertEquals(text[2] + 1, outline[2]);
      assertEquals(text[3] + 1, outline[3]);
   }

   @Test
   public void spritesDrawTheImageOrARegionWithTheirFlip() {
      // 7.png from the test resources: 16 by 16, red and green over blue and white
      SpriteManager.addSprite(7, 0, 0, 20, (byte)0, 0);
      // Each flip brings a different corner of the image to the top-left: green for 1, blue for 2
      // and white for 3.
      SpriteManager.addSpriteRegion(7, 20, 0, 0, 0, 16, 16, 20, (byte)1, 0);
      SpriteManager.addSpriteBytes(7, 40, 0, new byte[]{0, 0, 16, 16}, 20, (byte)2, 0);
      SpriteManager.addSpriteInts(7, 60, 0, new int[]{0, 0, 16, 16}, 20, (byte)3, 0);
      // trimmed to the image's edge; an empty size and a negative origin draw nothing
      SpriteManager.addSpriteRegion(7, 80, 0, 8, 8, 20, 20, 20, (byte)0, 0);
      SpriteManager.addSpriteRegion(7, 100, 0, 0, 0, 0, 16, 20, (byte)0, 0);
      SpriteManager.addSpriteRegion(7, 120, 0, -1, 0, 8, 8, 20, (byte)0, 0);
      // id 0 is in the skip list
      int queued = SpriteManager.queueTail;
      SpriteManager.addSprite(0, 140, 0, 20, (byte)0, 0);
      assertEquals(queued, SpriteManager.queueTail);
      paint();
      assertEquals(RED, at(0, 0));
      assertEquals(WHITE, at(15, 15));
      // (16, 16) lies just past the 16 by 16 image, so it stays black.
      assertEquals(0, at(16, 16));
      assertEquals(GREEN, at(20, 0));
      assertEquals(BLUE, at(40, 0));
      assertEquals(WHITE, at(60, 0));
      // A 20 by 20 region asked for from (8, 8) is cut to 8 by 8, so it ends at (87, 7).
      assertEquals(WHITE, at(87, 7));
      assertEquals(0, at(88, 0));
      assertEquals(0, at(80, 8));
      assertEquals(0, at(100, 0));
      assertEquals(0, at(120, 0));
   }

   @Test
   public void imageCacheAnswersNullForAMissingNameAndReloadsAfterRelease() throws Exception {
      PrintStream out = System.out;
      ByteArrayOutputStream printed = new ByteArrayOutputStream();
      // loadImage prints the name it failed on; stdout is captured to read that line, and the
      // finally block restores it even if the assert fails.
      System.setOut(new PrintStream(printed));
      try {
         assertNull(SpriteManager.loadImage("missing"));
      } finally {
         System.setOut(out);
      }
      assertTrue(printed.toString().contains("imgName:missing"));

      SpriteManager.addSprite(8, 0, 0, 20, (byte)0, 0);
      paint();
      // The first load of id 8 gives the placeholder sheet, which reaches (15, 15).
      assertEquals(SHEET, at(15, 15));
      // a 1 by 1 red 8.png ahead of the placeholder on the class path
      File file = new File(new File(getClass().getResource("/7.png").toURI()).getParentFile(), "8.png");
      BufferedImage red = new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB);
      red.setRGB(0, 0, RED);
      ImageIO.write(red, "png", file);
      try {
         SpriteManager.addSprite(8, 0, 0, 20, (byte)0, 0);
         paint();
         // Still the sheet: the image is kept by id, so the new file is not read until
         // releaseImage drops it.
         assertEquals(SHEET, at(0, 0));
         SpriteManager.releaseImage(8);
         SpriteManager.addSprite(8, 0, 0, 20, (byte)0, 0);
         paint();
         // After the release the 1 by 1 red image is loaded, so only the origin is drawn.
         assertEquals(RED, at(0, 0));
         assertEquals(0, at(15, 15));
      } finally {
         file.delete();
      }
   }

   // One tick of the animations, painted: the size of the placeholder frame drawn above (100,
   // 100), 8 or 16, or 0 for none.
   int tick() {
      SpriteManager.updateEntries();
      paint();
      // (115, 85) lies only in the 16 by 16 frame, while (100, 99) lies in both frames, so testing
      // for 16 first tells them apart.
      return at(115, 85) == SHEET ? 16 : at(100, 99) == SHEET ? 8 : 0;
   }

   @Test
   public void entriesPlayedOnceOrForACountAreRemoved() {
      int id = SpriteManager.addEntry(100, 100, 0, 0, -1, 0, 0, 0);
      // Loops -1 plays each frame once, 8 then 16, and then removes the entry; a removed id reads
      // -9999.
      assertEquals(8, tick());
      assertEquals(16, tick());
      assertEquals(0, tick());
      assertEquals(-9999, SpriteManager.getEntryLoops(id));
      // A count of 3 shows three frames, 8, 16 and 8, before the entry goes.
      id = SpriteManager.addEntry(100, 100, 0, 0, 3, 0, 0, 0);
      assertEquals(8, tick());
      assertEquals(16, tick());
      assertEquals(8, tick());
      assertEquals(0, tick());
      assertEquals(-9999, SpriteManager.getEntryLoops(id));
   }

   @Test
   public void entriesRepeatHoldWaitAndPause() {
      // Loops -2 repeats, and the 2 keeps the first two ticks blank before the frames alternate.
      int id = SpriteManager.addEntry(100, 100, 0, 0, -2, 2, 0, 0);
      assertEquals(0, tick());
      assertEquals(0, tick());
      assertEquals(8, tick());
      assertEquals(16, tick());
      assertEquals(8, tick());
      // Delay -2 pauses the entry and hides it; setting 0 resumes it at the next frame, 16, not
      // from the start.
      SpriteManager.setEntryDelay(-2, id);
      assertEquals(0, tick());
      SpriteManager.setEntryDelay(0, id);
      assertEquals(16, tick());
      SpriteManager.clearEntries();
      // Started at frame 1 with loops -3, the entry stays on that frame tick after tick.
      SpriteManager.addEntry(100, 100, 1, 0, -3, 0, 0, 0);
      assertEquals(16, tick());
      assertEquals(16, tick());
   }

   @Test
   public void entriesAreMovedReloopedAndRemovedByIdAndIdsStartAgain() {
      int first = SpriteManager.addEntry(100, 100, 0, 0, -2, 0, 0, 0);
      int second = SpriteManager.addEntry(60, 140, 0, 0, -2, 0, 0, 0);
      // Ids count from 1, and an id never given out also reads -9999.
      assertEquals(1, first);
      assertEquals(2, second);
      assertEquals(-9999, SpriteManager.getEntryLoops(99));
      // Setting 1 on a repeating entry lets it show one more frame and then removes it.
      SpriteManager.setEntryLoops(1, first);
      assertEquals(8, tick());
      assertEquals(0, tick());
      // Moving by (40, -40) brings the second entry to (100, 100), where tick looks; it has ticked
      // along unseen and shows 8 on this third tick.
      SpriteManager.moveEntry(40, -40, second);
      assertEquals(8, tick());
      SpriteManager.removeEntry(second);
      assertEquals(0, tick());
      // With both entries removed the next id is 1 again, and clearEntries restarts the count in
      // the same way.
      assertEquals(1, SpriteManager.addEntry(100, 100, 0, 0, -2, 0, 0, 0));
      SpriteManager.clearEntries();
      assertEquals(0, tick());
      assertEquals(1, SpriteManager.addEntry(100, 100, 0, 0, -2, 0, 0, 0));
   }
}
