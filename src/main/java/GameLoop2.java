import java.util.Timer;

/**
 * The game's loop. It becomes the canvas's gameLogic, schedules RefreshTask every 100 ms on
 * GameMIDlet.refreshTimer and then starts the MIDlet's display.
 */
public final class GameLoop2 implements GameLoop {
   int state;

   public GameLoop2(GameMIDlet midlet, GameView canvas) {
      canvas.gameLogic = this;
      // As with GameMIDlet's timer, only the first instance (or the first after destroyApp)
      // creates it and schedules the task.
      if(GameMIDlet.refreshTimer == null) {
         GameMIDlet.refreshTimer = new Timer();
         GameMIDlet.refreshTimer.schedule(new RefreshTask(this), 0, 100);
      }

      midlet.start();
   }

   public final void setState(int state) {
      this.state = state;
   }

   // Advances the animations one tick.
   public final void refresh() {
      SpriteManager.updateEntries();
   }
}
