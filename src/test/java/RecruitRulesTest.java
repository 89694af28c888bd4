/*
 * Builds a fort and a barracks on stage 2, then recruits against the population cap and the gold.
 * It adds a tent for cap, spends gold on two cavalry until a third recruit is refused, and checks
 * that '#' with FIRE opens the recruit menu only on the barracks.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Recruiting rules: the cap and the gold are checked; with '#' FIRE recruits at a barracks only. */
public class RecruitRulesTest {

    /**
     * With the recruit menu open, DOWN `kind` times picks that kind and FIRE confirms it.
     */
    static void recruit(Play play, int kind) {
        play.act(Canvas.DOWN, kind);
        play.act(Canvas.FIRE);
    }

    @Test
    public void capGoldAndAllSelectedAtBarracks() throws Exception {
        Play play = Play.at(1);
        BattleCanvas battle = play.battle();
        play.fort();
        // Building type 2 is the barracks; the fort and the barracks cost 300 each, leaving 400.
        play.build(2, 4, 1);
        play.built(4, 1);
        play.press(Play.RIGHT_SOFT);
        play.press(Play.RIGHT_SOFT);

        play.fireAt(4, 1);
        // The cap is still 4 with no tent, so the cavalry is refused and no training starts (-1).
        recruit(play, 2);
        assertEquals("人口已达到上限,请建造房屋!", battle.messageText);
        assertEquals(-1, battle.trainingType);
        play.press(Play.LEFT_SOFT);
        play.press(Play.RIGHT_SOFT);

        // The civilian has moved since it built, so it is found by its own tile.
        Sprite civilian = (Sprite) battle.units.elementAt(0);
        play.fireAt(civilian.tileX(), civilian.tileY());
        // A tent for 100 leaves 300 gold and lifts the cap to 6.
        play.build(1, 0, 0);
        play.built(0, 0);
        play.press('#');
        // '#' and FIRE on the tent open no recruit menu.
        play.fireAt(0, 0);
        assertFalse(battle.recruitMenuOpen);
        play.press('#');
        play.fireAt(4, 1);
        assertTrue(battle.recruitMenuOpen);
        recruit(play, 2);
        // Cavalry cost 120: 300 - 120 = 180, and a second one leaves 60.
        assertEquals(180, battle.gold);
        // Waits until training ends and the new unit has left the barracks tile, so the next FIRE
        // there reaches the barracks and not the unit.
        play.waitFor("the cavalry", 10000, () -> battle.trainingType == -1 && battle.unitIndexAt(4, 1) == -1);
        play.fireAt(4, 1);
        recruit(play, 2);
        assertEquals(60, battle.gold);
        play.waitFor("the cavalry", 10000, () -> battle.trainingType == -1 && battle.unitIndexAt(4, 1) == -1);
        play.fireAt(4, 1);
        recruit(play, 1);
        // An infantryman costs 100, more than the 60 left, so nothing is taken.
        assertEquals("金钱不足，无法招募部队！", battle.messageText);
        assertEquals(60, battle.gold);
    }
}
