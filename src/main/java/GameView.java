import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game's canvas: each paint draws what callers queued in SpriteManager.
 */
public class GameView extends Canvas {
   static boolean optionOne;
   GameLoop2 gameLogic;

   // Full-screen mode makes the canvas the whole 240 by 320 area that the game draws into.
   protected void showNotify() {
      setFullScreenMode(true);
   }

   /**
    * Draws the queued slots in order and takes them off the queue. A slot whose frameDelay is
    * above 0 is not drawn: its delay counts down by one and it stays queued for the next paint.
    */
   protected void paint(Graphics graphics) {
      SpriteManager.clearScreen(graphics, 0);
      short kept = 0;

      for(int i = 0; i < SpriteManager.queueTail; ++i) {
         int slot = SpriteManager.slotQueue[i];
         if(SpriteManager.frameDelay[slot] > 0) {
            --SpriteManager.frameDelay[slot];
            SpriteManager.slotQueue[kept++] = slot;
         } else {
            SpriteManager.drawSlot(graphics, slot);
         }
      }

      SpriteManager.queueTail = kept;
   }
}
