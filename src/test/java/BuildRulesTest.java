/*
 * Each check that refuses a build is provoked in turn, on stage 1 and then on stage 2, and
 * `refused` asserts the exact message and dismisses it before the next attempt. On stage 2, gold
 * is spent down to an amount too small for one more fort.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Building rules: stage 1 builds nothing; a civilian, the zone, the site and the gold are checked. */
public class BuildRulesTest {

    /**
     * Asserts that the refusal box is up with exactly this text, then checks that the left soft
     * key closes it, before the right soft key is pressed.
     */
    static void refused(Play play, String message) {
        BattleCanvas battle = play.battle();
        assertTrue(battle.messageShown);
        assertEquals(message, battle.messageText);
        play.press(Play.LEFT_SOFT);
        assertFalse(battle.messageShown);
        play.press(Play.RIGHT_SOFT);
    }

    @Test
    public void everyCheckShowsItsMessage() throws Exception {
        Play play = Play.cover();
        BattleCanvas battle = play.chapter(0);
        play.command(2);
        refused(play, "第一关不提供建筑物的建设功能!");
        // Item 4 of the command menu leaves the battle for the cover.
        play.command(4);
        play.showing(MainCanvas.class);

        // Progress "1" unlocks a second chapter, so `chapter(1)` can open stage 2.
        Play.save("1");
        play.chapter(1);
        play.cursorTo(4, 0);
        play.command(2);
        refused(play, "请您先单独选择一个平民!");
        // FIRE on (2,1) selects the civilian; from here on every build order has a civilian to
        // carry it.
        play.fireAt(2, 1);
        play.build(1, 4, 0);
        refused(play, "请您在基地附近建筑！");
        // With the civilian now chosen, (2,2) is refused as a site; it is the gold tile that
        // MiningTest mines.
        play.build(0, 2, 2);
        refused(play, "此地无法修建建筑物！");
        play.build(0, 4, 0);
        play.build(0, 0, 0);
        play.build(0, 9, 6);
        // Stage 2 starts with 1000 gold and a fort costs 300, so three forts leave 1000 - 900 =
        // 100.
        assertEquals(100, battle.gold);
        play.build(0, 11, 0);
        // At 100 gold a fort is refused, and the tile stays without a building (-1).
        refused(play, "金钱不足，无法建造该建筑物！");
        assertEquals(-1, battle.tiles[11][0].building);
    }
}
