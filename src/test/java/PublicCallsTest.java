import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import javax.microedition.lcdui.Alert;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The public calls the menus do not reach: message, the empty option forms, the splash. */
public class PublicCallsTest {

    /** Makes the call and waits for the options form of that mode; it holds no items. */
    static void form(Play play, Runnable call, int mode) {
        call.run();
        play.waitFor("the form of mode " + mode, 2000, () -> play.current() instanceof OptionsForm
                && ((OptionsForm) play.current()).mode == mode);
        assertEquals(0, ((OptionsForm) play.current()).size());
    }

    @Test
    public void messageFormsAndSplashTimeout() {
        Play play = Play.cover();
        play.game.showMessage("金钱不足");
        assertEquals("金钱不足", play.showing(Alert.class).getString());
        form(play, play.game::showHelp, 2);
        form(play, play.game::showMainMenu, 0);
        form(play, play.game::showLevelSelect, 1);

        long shown = System.currentTimeMillis();
        play.game.display.setCurrent(new SplashCanvas(play.game));
        play.showing(SplashCanvas.class);
        Play.sleep(1000);
        assertSame(play.game, MIDletBridge.getCurrentMIDlet());
        play.waitFor("the end", 4000, () -> MIDletBridge.getCurrentMIDlet() != play.game);
        long took = System.currentTimeMillis() - shown;
        assertEquals(2000, took, 700);
    }
}
