/*
 * Loads saved progress "2" and opens the chapter list. It checks the number of entries and their
 * titles, checks that UP and DOWN wrap, and checks that the right soft key returns to the cover.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Continue loads the saved progress and lists the unlocked chapters. */
public class ContinueTest {

    @Test
    public void listsUnlockedChaptersAndWraps() throws Exception {
        Play play = Play.cover();
        Play.save("2");
        LevelSelectCanvas list = play.chapters();
        // Progress "2" unlocks chapters 0 to 2, so the list holds three.
        assertEquals(3, list.items.length);
        assertEquals("绝地反击", list.items[2]);
        assertEquals(0, list.cursor);
        // UP from the first entry wraps to the last.
        play.act(Canvas.UP);
        assertEquals(2, list.cursor);
        play.act(Canvas.DOWN);
        assertEquals(0, list.cursor);
        play.press(Play.RIGHT_SOFT);
        play.showing(MainCanvas.class);
        assertTrue(play.game.mainCanvas.loaded);
    }
}
