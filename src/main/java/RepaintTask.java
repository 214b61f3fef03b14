/*
 * Timer task that asks the midlet's canvas to repaint each time the timer fires.
 */
import java.util.TimerTask;

public final class RepaintTask extends TimerTask {
   private final GameMIDlet midlet;

   public final void run() {
      this.midlet.canvas.repaint();
   }

   public RepaintTask(GameMIDlet midlet) {
      this.midlet = midlet;
   }
}
