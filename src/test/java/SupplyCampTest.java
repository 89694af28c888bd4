import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * Stage 2 is decided by units alone: the first kill does not end it although the enemy has no
 * buildings. A wounded soldier sent to an own supply camp heals there.
 */
public class SupplyCampTest {

    @Test
    public void killGoesOnAndCampHeals() throws Exception {
        Play play = Play.at(1);
        BattleCanvas battle = play.battle();
        play.fort();
        play.build(3, 4, 1);
        play.built(4, 1);

        play.press('#');
        play.fireAt(6, 6);
        play.waitFor("a kill", 30000, () -> battle.killCount > 0);
        assertEquals(0, battle.gameResult);
        play.press('#');
        Sprite wounded = null;
        for (int i = 0; i < battle.units.size(); i++) {
            Sprite unit = (Sprite) battle.units.elementAt(i);
            if (unit.side == 0 && unit.kind != 0 && (wounded == null || unit.energy < wounded.energy)) {
                wounded = unit;
            }
        }
        assertTrue(wounded.energy < 100);
        play.fireAt(wounded.tileX(), wounded.tileY());
        play.fireAt(4, 1);
        Sprite patient = wounded;
        play.waitFor("the camp to heal", 40000, () -> patient.energy == 100);
    }
}
