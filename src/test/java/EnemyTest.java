import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * In time the enemy barracks send units at the player's first building; they chase and fight.
 * A tent they destroy before it was finished takes no cap away.
 */
public class EnemyTest {

    /** True while an enemy unit is heading for the tile of a player unit. */
    static boolean chasing(BattleCanvas battle) {
        for (int i = 0; i < battle.units.size(); i++) {
            Sprite enemy = (Sprite) battle.units.elementAt(i);
            for (int j = 0; j < battle.units.size() && enemy.side == 1; j++) {
                Sprite unit = (Sprite) battle.units.elementAt(j);
                if (unit.side == 0 && unit.tileX() == enemy.col && unit.tileY() == enemy.row) {
                    return true;
                }
            }
        }
        return false;
    }

    static boolean hurt(BattleCanvas battle) {
        int player = 0;
        for (int i = 0; i < battle.units.size(); i++) {
            Sprite unit = (Sprite) battle.units.elementAt(i);
            if (unit.side == 0 && unit.energy < 100) {
                return true;
            }
            player += 1 - unit.side;
        }
        return player < 2;
    }

    @Test
    public void barracksSendUnitsAtTheFirstBuilding() throws Exception {
        Play play = Play.at(5);
        BattleCanvas battle = play.battle();
        assertEquals(6, battle.levelType);
        play.fireAt(3, 3);
        play.act(Canvas.FIRE);
        play.act(Canvas.FIRE);
        assertEquals(0, battle.tiles[3][3].building);
        play.built(3, 3);
        play.build(1, 1, 3);
        play.fireAt(5, 0);
        play.waitFor("an enemy from a barracks", 20000, () -> battle.units.size() > 10);
        Sprite sent = (Sprite) battle.units.elementAt(10);
        assertEquals(1, sent.side);
        assertEquals(1, sent.col);
        assertEquals(3, sent.row);
        boolean[] chased = {false};
        play.waitFor("a chase and a fight", 120000, () -> {
            chased[0] |= chasing(battle);
            return chased[0] && hurt(battle);
        });
        play.waitFor("the unfinished tent to fall", 120000, () -> battle.tiles[1][3].building == -1);
        assertEquals(2, battle.houseCapacity);
    }
}
