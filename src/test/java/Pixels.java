import javax.microedition.lcdui.Image;

import org.microemu.device.DeviceFactory;

/**
 * Reads pixels from an image, or from the emulator's screen as the running MIDlet paints it.
 */
final class Pixels {
   static int at(Image image, int x, int y) {
      int[] pixel = new int[1];
      image.getRGB(pixel, 0, 1, x, y, 1, 1);
      return pixel[0] & 0xFFFFFF;
   }

   // Waits up to five seconds for the emulator's screen to show the colour at (x, y).
   static boolean shown(int x, int y, int colour) throws InterruptedException {
      for(int i = 0; i < 100; ++i) {
         Image screen = DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
         if(screen != null && at(screen, x, y) == colour) {
            return true;
         }
         Thread.sleep(50);
      }
      return false;
   }
}
