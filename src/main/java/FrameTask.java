/*
 * Timer task that increments a LevelSelectCanvas's progress on each run and repaints it at once.
 */
import java.util.TimerTask;

class FrameTask extends TimerTask {

        LevelSelectCanvas canvas;

        public FrameTask(LevelSelectCanvas canvas) {
            this.canvas = canvas;
        }

        public void run() {
            canvas.progress ++;
            canvas.repaint();
            canvas.serviceRepaints();
        }
    }
