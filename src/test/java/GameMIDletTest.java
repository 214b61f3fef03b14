/*
 * Starts GameMIDlet once in the headless emulator, then checks in turn that a queued animation
 * entry reaches the screen through the MIDlet's own timer and repaint, that starting again with
 * optionOne set moves the loop to state 4, and that shutdown ends the MIDlet. The order matters:
 * the state check expects the 0 left by the first start, and shutdown must run last because the
 * others need a live MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * GameMIDlet as the emulator starts it, with its own timers running; the tests run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameMIDletTest {
   @BeforeClass
   public static void startEmulator() {
      // The system class loader makes GameMIDlet.instance and the SpriteManager statics that the
      // tests touch the same ones the running MIDlet uses.
      Headless.main(new String[]{"--appclassloader", "system", "GameMIDlet"});
   }

   @Test
   public void test1StartShowsTheFullScreenCanvasAndItsAnimations() throws Exception {
      // refresh queues the first frame, 8 by 8 above (20, 40), and repaint draws it
      SpriteManager.addEntry(20, 40, 0, 0, -2, 0, 0, 0);
      // Row 39 lies just above y 40, inside the 8 by 8 first frame, and that colour is the
      // placeholder sheet's.
      assertTrue(Pixels.shown(20, 39, 0x1572C2));
      GameMIDlet midlet = GameMIDlet.instance;
      assertSame(midlet.canvas, Display.getDisplay(midlet).getCurrent());
      assertTrue(((J2SEDeviceDisplay)DeviceFactory.getDevice().getDeviceDisplay()).isFullScreenMode());
   }

   @Test
   public void test2StartWithOptionOneSetsState4() {
      GameLoop2 logic = GameMIDlet.instance.canvas.gameLogic;
      // Nothing has set the state since the emulator's start, so it still holds its default.
      assertEquals(0, logic.state);
      GameView.optionOne = true;
      GameMIDlet.instance.start();
      assertEquals(4, logic.state);
   }

   @Test
   public void test3ShutdownEndsTheMidlet() {
      GameMIDlet midlet = GameMIDlet.instance;
      GameMIDlet.shutdown();
      // After shutdown the bridge reports some other MIDlet, or none, as current.
      assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
   }
}
