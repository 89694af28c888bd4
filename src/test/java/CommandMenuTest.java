/*
 * Opens the command menu with the left soft key and picks each item in turn through
 * `Play.command`. It checks the wrap, resuming, the story, the scroll mode's limit and the return
 * to the cover.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The battle's command menu: resume, story, minimap with free scrolling, main screen. */
public class CommandMenuTest {

    @Test
    public void everyItemOfTheMenu() {
        Play play = Play.cover();
        BattleCanvas battle = play.chapter(0);
        play.press(Play.LEFT_SOFT);
        // UP from item 0 wraps to item 4, the last of five items.
        play.act(Canvas.UP);
        assertEquals(4, battle.menuIndex);
        play.act(Canvas.DOWN);
        assertEquals(0, battle.menuIndex);
        play.act(Canvas.FIRE);
        assertFalse(battle.commandMenuOpen);
        assertFalse(battle.menuActive);

        play.command(1);
        assertTrue(battle.storyOpen);
        assertEquals(0, battle.storyPage);
        play.press(Play.RIGHT_SOFT);

        play.command(3);
        assertTrue(battle.scrollMode);
        // In scroll mode the view moves while the cursor keeps its column 4, and 20 presses push
        // the view to its right limit.
        play.act(Canvas.RIGHT, 20);
        assertEquals(battle.mapCols - battle.viewCols, battle.viewCol);
        assertEquals(4, battle.cursorCol);
        // FIRE ends scroll mode.
        play.act(Canvas.FIRE);
        assertFalse(battle.scrollMode);

        play.command(4);
        play.showing(MainCanvas.class);
    }
}
