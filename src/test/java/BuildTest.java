import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * The civilian builds a fort, which opens the build zone, and a tent in it for 2 more cap.
 * Sent to the finished tent, the civilian builds no further.
 */
public class BuildTest {

    @Test
    public void civilianBuildsFortThenTent() throws Exception {
        Play play = Play.at(1);
        BattleCanvas battle = play.battle();
        play.fireAt(2, 1);
        assertEquals(0, battle.selectedUnit);
        play.act(Canvas.FIRE);
        assertTrue(battle.buildMenuOpen);
        play.act(Canvas.FIRE);
        assertEquals(700, battle.gold);
        assertEquals(0, battle.tiles[2][1].building);
        play.built(2, 1);
        assertTrue(battle.tiles[4][1].buildable);

        play.build(1, 4, 1);
        assertEquals(600, battle.gold);
        assertEquals(1, battle.tiles[4][1].building);
        assertEquals(4, battle.houseCapacity);
        play.built(4, 1);
        assertEquals(6, battle.houseCapacity);

        play.fireAt(4, 1);
        Play.sleep(1000);
        assertEquals(24, battle.tiles[4][1].timer);
        assertEquals(6, battle.houseCapacity);
    }
}
