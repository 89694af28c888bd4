/*
 * Drives the stage 1 cursor to each edge of the map with repeated arrow presses. It checks where
 * the cursor and the view offset end up, and that the cursor's place on the map is the sum of the
 * two.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The arrows move the cursor; at the view's edge the view scrolls, never past the map. */
public class CursorTest {

    @Test
    public void viewScrollsAtTheEdgesAndStopsAtTheMap() {
        Play play = Play.cover();
        BattleCanvas battle = play.chapter(0);
        // The cursor starts in view column 4, with the view at the map's left edge.
        assertEquals(4, battle.cursorCol);
        play.act(Canvas.RIGHT);
        assertEquals(5, battle.cursorCol);
        assertEquals(0, battle.viewCol);
        // Once the cursor reaches the view's last column, more presses scroll the view instead, up
        // to mapCols - viewCols, and then change nothing.
        play.act(Canvas.RIGHT, 20);
        assertEquals(battle.viewCols - 1, battle.cursorCol);
        assertEquals(battle.mapCols - battle.viewCols, battle.viewCol);
        play.act(Canvas.DOWN, 20);
        assertEquals(battle.viewRows - 1, battle.cursorRow);
        assertEquals(battle.mapRows - battle.viewRows, battle.viewRow);
        play.act(Canvas.LEFT, 20);
        play.act(Canvas.UP, 20);
        // The cursor's map position is the view offset plus the cursor, so it reads (0,0) here.
        assertEquals(0, battle.cursorCol + battle.viewCol);
        assertEquals(0, battle.cursorRow + battle.viewRow);
    }
}
