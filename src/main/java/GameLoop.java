/**
 * The game's logic as RefreshTask drives it: refresh is called each time the timer fires.
 */
public interface GameLoop {
   void refresh();
}
