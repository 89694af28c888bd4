/*
 * Uses a Form to stand in front of the game's canvases, checking what happens when each screen is
 * hidden and shown again. The game's phase reads 0 on the cover, 1 on the chapter list and 2 in
 * battle.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/** A screen the host hides stops the music by its phase; a hidden battle pauses. */
public class HideShowTest {

    @Test
    public void hidingPausesAndStopsTheMusic() {
        Play play = Play.cover();
        play.waitFor("the music", 2000, () -> play.music() != null);
        // Showing another screen hides the cover, which clears the tune.
        play.game.display.setCurrent(new Form("call"));
        play.showing(Form.class);
        assertNull(play.music());
        // Showing the cover again starts the music.
        play.game.display.setCurrent(play.game.mainCanvas);
        play.showing(MainCanvas.class);
        assertNotNull(play.music());
        assertEquals(0, play.game.phase);

        play.chapters();
        assertEquals(1, play.game.phase);
        play.act(Canvas.FIRE);
        BattleCanvas battle = play.showing(BattleCanvas.class);
        // The right soft key skips the stage's story, which clears the command menu flag.
        play.press(Play.RIGHT_SOFT);
        assertEquals(2, play.game.phase);
        assertFalse(battle.menuActive);
        play.game.display.setCurrent(new Form("call"));
        play.showing(Form.class);
        // Hiding the battle pauses it and raises its command menu.
        assertTrue(battle.paused);
        assertTrue(battle.menuActive);
        assertNull(play.music());

        play.game.display.setCurrent(battle);
        play.showing(BattleCanvas.class);
        // Showing the battle again restarts the music, but the battle stays paused until the right
        // soft key.
        assertNotNull(play.music());
        assertTrue(battle.paused);
        play.press(Play.RIGHT_SOFT);
        assertFalse(battle.paused);
    }
}
