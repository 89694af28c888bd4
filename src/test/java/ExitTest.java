/*
 * Waits for the cover's music and picks the last menu item. It checks that the tune is cleared at
 * once and that the host ends the MIDlet soon after.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** Exit stops the music and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        Play play = Play.cover();
        play.waitFor("the music", 2000, () -> play.music() != null);
        play.menu(4);
        assertNull(play.music());
        // The MIDlet ends some time after the pick, so this is polled rather than asserted at
        // once.
        play.waitFor("the end", 2000, () -> MIDletBridge.getCurrentMIDlet() != play.game);
        assertNotSame(play.game, MIDletBridge.getCurrentMIDlet());
    }
}
