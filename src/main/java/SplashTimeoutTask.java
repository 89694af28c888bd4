import java.util.TimerTask;

class SplashTimeoutTask extends TimerTask {
        SplashCanvas               splash;
        public SplashTimeoutTask(SplashCanvas currentSplash){
                splash                  = currentSplash;
        }
        public void run()
        {
                splash.game.exitGame();
                // Cancelling the timer after the first run makes exitGame come from it only once,
                // and ends its thread.
                splash.delayTimer.cancel();
        }
}
