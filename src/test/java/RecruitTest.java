/*
 * Builds a fort, a tent and a barracks on stage 2, then recruits one infantryman. It checks the
 * cost, the population and the new unit that appears south of the barracks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** FIRE on a finished barracks recruits; the trained unit appears beside the barracks. */
public class RecruitTest {

    @Test
    public void barracksTrainsAnInfantryman() throws Exception {
        Play play = Play.at(1);
        BattleCanvas battle = play.battle();
        play.fort();
        play.build(1, 0, 0);
        play.built(0, 0);
        play.build(2, 4, 1);
        play.built(4, 1);
        // 1000 less 300 for the fort, 100 for the tent and 300 for the barracks leaves 300.
        assertEquals(300, battle.gold);

        play.press(Play.RIGHT_SOFT);
        play.press(Play.RIGHT_SOFT);
        play.fireAt(4, 1);
        assertTrue(battle.recruitMenuOpen);
        // One DOWN picks kind 1, the infantryman, for 100 gold.
        play.act(Canvas.DOWN);
        play.act(Canvas.FIRE);
        assertEquals(1, battle.trainingType);
        assertEquals(200, battle.gold);
        // The population counts the recruit as soon as training starts, and the tent's cap of 6
        // allows it.
        assertEquals(5, battle.currentPopulation);
        // Stage 2 starts with 12 units, so a 13th is the recruit.
        play.waitFor("the recruit", 10000, () -> battle.units.size() == 13);
        Sprite recruit = (Sprite) battle.units.lastElement();
        assertEquals(1, recruit.kind);
        assertEquals(0, recruit.side);
        // The unit's col and row already name (4,2), one row below the barracks, while tileY()
        // reaches 2 only once the sprite stands there.
        assertEquals(4, recruit.col);
        assertEquals(2, recruit.row);
        play.waitFor("the recruit beside the barracks", 5000, () -> recruit.tileY() == 2);
    }
}
