/*
 * Drives one battle through the Play harness and checks the selection after each key or cursor
 * press. It checks the battle's selection fields and a per-unit string built by selected. The
 * steps run as one sequence, so each assertion depends on the selection the step before it left
 * behind.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** FIRE, FIRE again, '*', '#', '1'..'3' select; the right soft key clears and pauses. */
public class SelectionTest {

    /**
     * Builds one character per unit in units order: 'x' for a selected unit, '.' otherwise. With
     * 13 units, ".x..........." means only unit 1 is selected.
     */
    static String selected(BattleCanvas battle) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < battle.units.size(); i++) {
            s.append(((Sprite) battle.units.elementAt(i)).selected ? 'x' : '.');
        }
        return s.toString();
    }

    @Test
    public void everyWayOfSelecting() {
        Play play = Play.cover();
        BattleCanvas battle = play.chapter(0);
        // Stage 1: units 0..3 are infantry, 4 and 5 cavalry, 6..12 enemies.
        play.fireAt(1, 1);
        assertEquals(1, battle.selectedUnit);
        assertEquals(".x...........", selected(battle));
        play.act(Canvas.FIRE);
        assertEquals(1, battle.selectedGroup);
        assertEquals("xxxx.........", selected(battle));
        play.press('*');
        assertEquals(0, battle.selectedUnit);
        play.press('*');
        assertEquals(1, battle.selectedUnit);
        assertEquals(".x...........", selected(battle));
        play.press('#');
        assertTrue(battle.allSelected);
        // '#' selects units 0..5, the own infantry and cavalry, and leaves the enemies 6..12
        // unselected.
        assertEquals("xxxxxx.......", selected(battle));
        play.press('#');
        assertEquals(".............", selected(battle));
        play.press('2');
        assertEquals(2, battle.selectedGroup);
        assertEquals("....xx.......", selected(battle));

        play.press(Play.RIGHT_SOFT);
        assertEquals(".............", selected(battle));
        assertEquals(-1, battle.selectedGroup);
        assertTrue(battle.paused);
        // The column is recorded while paused so the next check can show that RIGHT leaves the
        // cursor where it was.
        int col = battle.cursorCol;
        play.act(Canvas.RIGHT);
        assertEquals(col, battle.cursorCol);
        play.press(Play.RIGHT_SOFT);
        assertFalse(battle.paused);
        assertFalse(battle.menuActive);
    }
}
