/*
 * Timer task that calls refresh on the GameLoop it was built with each time it runs.
 */
import java.util.TimerTask;

public final class RefreshTask extends TimerTask {
   private final GameLoop owner;

   public final void run() {
      this.owner.refresh();
   }

   public RefreshTask(GameLoop owner) {
      this.owner = owner;
   }
}
