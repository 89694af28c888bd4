import java.util.TimerTask;

class FrameTask extends TimerTask {

        LevelSelectCanvas mainse;

        public FrameTask(LevelSelectCanvas mainse) {
            this.mainse = mainse;
        }

        public void run() {
            // Each tick advances the animation, and serviceRepaints draws the frame before the
            // next tick.
            mainse.progress ++;
            mainse.repaint();
            mainse.serviceRepaints();
        }
    }
