import java.util.TimerTask;

class SplashTimeoutTask extends TimerTask {
        SplashCanvas               splash;
        public SplashTimeoutTask(SplashCanvas currentSplash){
                splash                  = currentSplash;
        }
        public void run()
        {
                splash.game.exitGame();
                // Cancelling after the first run makes exitGame come from the timer only once.
                cancel();
        }
}
