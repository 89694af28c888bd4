import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;

/* ---------------------------------------------------------------------------------------------------------
 SplashCanvas is a very simple blank canvas; a key press or a 2 second timer calls exitGame on the owner
*/
public class SplashCanvas extends FullCanvas{
        public Empire                   game;
        boolean                         running;
        public boolean                  started;
    public SplashCanvas(Empire empire)
    {
                game                    = empire;
                running                 = true;
                Timer delayTimer        = new Timer();
                // The task first runs after 2000 ms and cancels itself after that run.
                delayTimer.schedule(new SplashTimeoutTask(this),2000,2000);
    }
    public void keyPressed(int keyCode)
    {
        // Any key leaves at once, without waiting for the timer.
        game.exitGame();
    }
    /**
     * Paints nothing.
     */
    public void paint(Graphics g)
    {
    }
}
