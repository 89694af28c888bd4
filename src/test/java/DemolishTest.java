/*
 * Builds a tent, knocks it down, rebuilds it and knocks it down again before it is finished. Then
 * it tries the fort, checking the gold, the cap and the confirmation at each step.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/**
 * Demolishing asks first, gives half the cost and a finished tent's cap back; an unfinished
 * tent takes no cap away; the fort stays.
 */
public class DemolishTest {

    @Test
    public void tentComesDownFortStays() throws Exception {
        Play play = Play.at(1);
        BattleCanvas battle = play.battle();
        play.fort();
        play.build(1, 4, 1);
        play.built(4, 1);
        // 1000 less 300 for the fort and 100 for the tent leaves 600; the finished tent lifts the
        // cap from 4 to 6.
        assertEquals(600, battle.gold);
        assertEquals(6, battle.houseCapacity);

        play.cursorTo(4, 1);
        play.command(2);
        assertTrue(battle.demolishConfirm);
        play.act(Canvas.FIRE);
        assertFalse(battle.demolishConfirm);
        assertEquals(-1, battle.tiles[4][1].building);
        // Half of the tent's 100 comes back: 600 + 50 = 650, and the cap drops back to 4.
        assertEquals(650, battle.gold);
        assertEquals(4, battle.houseCapacity);

        play.build(1, 4, 1);
        // A timer above 0 but below 24 means the tent has been begun but not finished; `built`
        // waits for 24.
        play.waitFor("the tent to be begun", 5000, () -> battle.tiles[4][1].timer > 0);
        play.command(2);
        assertTrue(battle.tiles[4][1].timer < 24);
        play.act(Canvas.FIRE);
        // The tent costs 100 and returns 50, so 650 - 100 + 50 = 600, and the cap stays 4.
        assertEquals(600, battle.gold);
        assertEquals(4, battle.houseCapacity);

        play.cursorTo(2, 1);
        play.command(2);
        // The fort gets no confirmation box; the message is set at once and the building stays.
        assertFalse(battle.demolishConfirm);
        assertEquals("主城不能拆除!", battle.messageText);
        assertEquals(0, battle.tiles[2][1].building);
    }
}
