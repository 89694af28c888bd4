/*
 * Timer task that drives the MainCanvas splash by counting frames, moving to the next splash image
 * every tenth frame, and repainting.
 */
import java.util.TimerTask;

class TickTask extends TimerTask {

        MainCanvas canvas;

        public TickTask(MainCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            canvas.frameCounter ++;
            //--- Every 10 frames we advance the splash image
            if (canvas.frameCounter % 10 == 0) {
                canvas.splashIndex++;
            }
            canvas.repaint();
            canvas.serviceRepaints();
            // Holds for frames 30 through 39, so music is enabled and loaded is set only after the
            // third image has been painted.
            if (canvas.splashIndex == 3) {
                canvas.game.musicEnabled = true;
                canvas.loaded = true;
            }
        }
    }
