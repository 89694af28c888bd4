import java.util.TimerTask;

class TickTask extends TimerTask {

        MainCanvas mainse;

        public TickTask(MainCanvas mainse) {
            this.mainse = mainse;
        }

        public void run() {
            mainse.frameCounter ++;
            //--- Every 10 frames we advance the splash image
            if (mainse.frameCounter % 10 == 0) {
                mainse.splashIndex++;
            }
            mainse.repaint();
            mainse.serviceRepaints();
            // This stays true for ten ticks until splashIndex moves on.
            if (mainse.splashIndex == 3) {
                mainse.game.musicEnabled = true;
                mainse.loaded = true;
            }
        }
    }
