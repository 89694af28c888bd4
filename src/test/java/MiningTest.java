import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** A civilian sent to a gold tile mines it: gold rises as the tile's store falls. */
public class MiningTest {

    @Test
    public void civilianMinesGold() throws Exception {
        Play play = Play.at(1);
        BattleCanvas battle = play.battle();
        LevelState mine = battle.tiles[2][2];
        assertEquals(22, mine.index);
        play.fireAt(2, 1);
        play.fireAt(2, 2);
        play.waitFor("gold", 10000, () -> battle.gold >= 1003);
        play.press(Play.RIGHT_SOFT);
        assertTrue(battle.paused);
        assertEquals(2000, battle.gold + mine.timer);
        assertEquals(22, mine.index);
    }
}
