/*
 * Opens and closes the cover menu with the soft keys, and checks that the selection wraps. It also
 * checks that the left soft key on an open menu picks the highlighted item.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The cover's menu opens on the left soft key, wraps over 5 items and closes on the right. */
public class MainMenuTest {

    @Test
    public void menuWrapsPicksAndCloses() {
        Play play = Play.cover();
        MainCanvas cover = play.game.mainCanvas;
        play.press(Play.LEFT_SOFT);
        assertTrue(MainCanvas.menuOpen);
        assertEquals(0, cover.menuSelection);
        // UP from item 0 wraps to item 4.
        play.act(Canvas.UP);
        assertEquals(4, cover.menuSelection);
        play.act(Canvas.DOWN);
        assertEquals(0, cover.menuSelection);
        // The right soft key closes the menu without a pick, so the cover's state stays 0.
        play.press(Play.RIGHT_SOFT);
        assertFalse(MainCanvas.menuOpen);
        assertEquals(0, MainCanvas.screenState);

        play.press(Play.LEFT_SOFT);
        play.act(Canvas.DOWN, 2);
        // On the open menu the left soft key picks like FIRE, and item 2 is help.
        play.press(Play.LEFT_SOFT);
        assertFalse(MainCanvas.menuOpen);
        assertEquals(MainCanvas.STATE_HELP, MainCanvas.screenState);
    }
}
