/*
 * Sends every soldier at an enemy building in fog and polls until a kill, a musket shot and
 * cleared fog have all been seen. Each unit's side adds up to the enemy units left.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Soldiers sent at the enemy walk there, fight, die and count kills; fog clears as they go. */
public class CombatTest {

    @Test
    public void attackOrderLeadsToAFight() {
        Play play = Play.cover();
        BattleCanvas battle = play.chapter(0);
        int enemies = 7;
        assertTrue(battle.tiles[10][5].fogged);
        // '#' before FIRE gives the order to all soldiers, not just to one selected unit.
        play.press('#');
        play.fireAt(10, 5);
        // A shot may already be gone by the time of the kill, so it is also recorded during the
        // first wait. The second wait then passes at once.
        boolean[] shot = {false};
        play.waitFor("a kill", 30000, () -> {
            shot[0] |= battle.projectiles.size() > 0;
            return battle.killCount > 0;
        });
        play.waitFor("a musket shot", 15000, () -> shot[0] |= battle.projectiles.size() > 0);
        assertFalse(battle.tiles[10][5].fogged);
        // Side is 0 for the player and 1 for the enemy, so the sum counts the enemy units still
        // alive.
        int left = 0;
        for (int i = 0; i < battle.units.size(); i++) {
            left += ((Sprite) battle.units.elementAt(i)).side;
        }
        assertTrue(left <= enemies - battle.killCount);
    }
}
