import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/**
 * Destroying every enemy building wins (killing every enemy unit does not); any key then opens
 * the chapter list. A first win of the newest chapter unlocks and saves the next one; a win of an
 * earlier chapter changes nothing.
 */
public class ProgressTest {

    /** Stage 1: every soldier at each enemy unit in turn, then at each enemy building. */
    static LevelSelectCanvas winStageOne(Play play) {
        BattleCanvas battle = play.chapter(0);
        play.press('#');
        for (int i = 0; i < 600 && battle.gameResult == 0; i++) {
            Sprite enemy = null;
            for (int u = battle.units.size() - 1; u >= 0; u--) {
                Sprite unit = (Sprite) battle.units.elementAt(u);
                enemy = unit.side == 1 ? unit : enemy;
            }
            if (enemy == null) {
                break;
            }
            if (i % 10 == 0) {
                play.fireAt(enemy.tileX(), enemy.tileY());
            }
            Play.sleep(200);
        }
        assertEquals(0, battle.gameResult);
        int[][] buildings = {{10, 5}, {10, 8}, {1, 8}};
        for (int[] at : buildings) {
            // A soldier that has killed an enemy stops where it fell, so the order is repeated.
            for (int i = 0; i < 300 && battle.tiles[at[0]][at[1]].building != -1; i++) {
                if (i % 25 == 0) {
                    play.fireAt(at[0], at[1]);
                }
                Play.sleep(200);
            }
        }
        assertEquals(-1, battle.gameResult);
        assertEquals(3, battle.destroyedBuildings);
        assertTrue(battle.menuActive);
        play.act(Canvas.FIRE);
        return play.showing(LevelSelectCanvas.class);
    }

    @Test
    public void onlyTheNewestChapterUnlocksTheNext() throws Exception {
        Play play = Play.cover();
        assertEquals(2, winStageOne(play).items.length);
        assertEquals("1", Play.saved());

        RecordStore.deleteRecordStore("empiredb");
        play.press(Play.RIGHT_SOFT);
        assertEquals(1, play.chapters().items.length);

        Play.save("5");
        play.press(Play.RIGHT_SOFT);
        assertEquals(6, play.chapters().items.length);
        play.press(Play.RIGHT_SOFT);
        assertEquals(6, winStageOne(play).items.length);
        assertEquals("5", Play.saved());
    }
}
