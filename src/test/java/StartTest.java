/*
 * Builds a fresh Play instead of Play.cover(), so the splash sequence runs from the start. A left
 * soft key press during the splashes leaves menuOpen false, and the same press after loaded opens
 * the menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The splash screens run for about 3 s, keys are ignored until the cover shows. */
public class StartTest {

    @Test
    public void splashThenCover() {
        long start = System.currentTimeMillis();
        Play play = new Play();
        MainCanvas cover = play.game.mainCanvas;
        play.waitFor("the splash", 2000, () -> play.current() == cover);
        play.press(Play.LEFT_SOFT);
        assertFalse(MainCanvas.menuOpen);
        play.waitFor("splash a2", 3000, () -> cover.splashIndex == 1);
        assertFalse(cover.loaded);
        play.waitFor("the cover", 5000, () -> cover.loaded);
        // At least 2500 ms must have passed since construction.
        assertTrue(System.currentTimeMillis() - start >= 2500);
        assertEquals(3, cover.splashIndex);
        play.press(Play.LEFT_SOFT);
        assertTrue(MainCanvas.menuOpen);
    }
}
