import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** A key on the blank splash ends the MIDlet at once, before its 2 s timer. */
public class SplashKeyTest {

    @Test
    public void keyEndsAtOnce() {
        Play play = Play.cover();
        long shown = System.currentTimeMillis();
        play.game.display.setCurrent(new SplashCanvas(play.game));
        play.showing(SplashCanvas.class);
        play.press(Play.LEFT_SOFT);
        play.waitFor("the end", 1000, () -> MIDletBridge.getCurrentMIDlet() != play.game);
        assertTrue(System.currentTimeMillis() - shown < 1500);
    }
}
