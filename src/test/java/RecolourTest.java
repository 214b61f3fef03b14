import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * The recoloured sheet. Its PNG is read through ("").getClass(), which only the emulator's own
 * MIDlet class loader answers, so the game's classes are reached through the running MIDlet.
 */
public class RecolourTest {
   @Test
   public void flipModes2And3DrawTheRecolouredSheet() throws Exception {
      Headless.main(new String[]{"GameMIDlet"});
      Class spriteManager = MIDletBridge.getCurrentMIDlet().getClass().getClassLoader().loadClass("SpriteManager");
      Class[] ints = new Class[8];
      java.util.Arrays.fill(ints, int.class);
      Method addEntry = spriteManager.getMethod("addEntry", ints);
      // flip mode 2 draws to the right of x, mode 3 mirrored to its left, mode 0 in the sheet's own colour
      addEntry.invoke(null, 20, 40, 0, 0, -2, 0, 2, 0);
      addEntry.invoke(null, 60, 40, 0, 0, -2, 0, 3, 0);
      addEntry.invoke(null, 100, 40, 0, 0, -2, 0, 0, 0);
      assertTrue(Pixels.shown(20, 39, 0xFB1126));
      assertTrue(Pixels.shown(55, 39, 0xFB1126));
      assertTrue(Pixels.shown(100, 39, 0x1572C2));
   }
}
