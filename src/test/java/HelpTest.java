/*
 * Opens help from the cover menu and walks the tabs, checking that they wrap and that scrolling
 * stops at each tab's length. The right soft key goes back to the cover with the tab reset.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Help has 4 tabs that wrap, each scrolls within its own length, the right soft key leaves. */
public class HelpTest {

    @Test
    public void tabsWrapAndScrollStopsAtTheEnd() {
        Play play = Play.cover();
        MainCanvas cover = play.game.mainCanvas;
        play.menu(2);
        // Help pages are loaded after the menu pick, so this waits until they exist.
        play.waitFor("the help", 2000, () -> cover.helpPages != null);
        play.act(Canvas.LEFT);
        assertEquals(3, cover.currentTab);
        // From tab 3, RIGHT twice goes to 0 and then to 1.
        play.act(Canvas.RIGHT, 2);
        assertEquals(1, cover.currentTab);
        // Scrolling stops at the tab's line count minus 8, and further DOWN presses change
        // nothing.
        play.act(Canvas.DOWN, 20);
        assertEquals(cover.helpPages[1].length - 8, cover.scrollOffset);
        play.act(Canvas.UP);
        assertEquals(cover.helpPages[1].length - 9, cover.scrollOffset);
        // Switching tab resets the scroll offset to 0.
        play.act(Canvas.RIGHT);
        assertEquals(2, cover.currentTab);
        assertEquals(0, cover.scrollOffset);
        play.press(Play.RIGHT_SOFT);
        assertEquals(0, MainCanvas.screenState);
        assertEquals(0, cover.currentTab);
    }
}
