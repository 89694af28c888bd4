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
        Timer                           delayTimer;
    public SplashCanvas(Empire empire)
    {
                game                    = empire;
                running                 = true;
                delayTimer              = new Timer();
                // The task first runs after 2000 ms and cancels the timer after that run.
                delayTimer.schedule(new SplashTimeoutTask(this),2000,2000);
    }
    public void keyPressed(int keyCode)
    {
        // Any key leaves at once; the timer is cancelled so it does not exit a second time.
        delayTimer.cancel();
        game.exitGame();
    }
    /**
     * Paints nothing.
     */
    public void paint(Graphics g)
    {
    }
}
