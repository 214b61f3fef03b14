import java.util.Timer;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class GameMIDlet extends MIDlet {

    private static short timerPeriod = 100;
    static GameMIDlet instance;
    GameView canvas;
    public static Timer timer;
    public static Timer refreshTimer;
    private boolean started = false;

    /**
     * Creates a new instance of GameMIDlet
     */
    public GameMIDlet() {
        canvas = new GameView();
        instance = this;
        // The timer is static, so only the first instance (or the first after destroyApp) creates
        // it and schedules RepaintTask, which then runs every timerPeriod (100 ms).
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new RepaintTask(this), 0, timerPeriod);
        }
    }

    public void startApp() {
        // startApp is called again on every resume; the flag keeps showNotify and GameLoop2 to the
        // first call.
        if (!started) {
            started = true;
            canvas.showNotify();
            new GameLoop2(this, canvas);
        }
    }

    public void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        // The timers are static: cancelling and clearing them ends their threads, and the next
        // instance creates them again.
        timer.cancel();
        timer = null;
        if (refreshTimer != null) {
            refreshTimer.cancel();
            refreshTimer = null;
        }
    }

    /**
     * Ends the midlet.
     */
    public static void shutdown() {

        instance.destroyApp(true);
        instance.notifyDestroyed();
        instance = null;

    }

    public void start() {
        Display.getDisplay(this).setCurrent(canvas);

        if (GameView.optionOne) {
            canvas.gameLogic.setState(4);
        }
    } // end start
} // end GameMIDlet
