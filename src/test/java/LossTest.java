/*
 * Opens stage 4 and sends two units to (8,8), then waits until the battle reports a defeat. It
 * checks that FIRE then leads to the chapter list and that the saved progress is unchanged.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Losing every unit ends the battle in defeat and saves nothing. */
public class LossTest {

    @Test
    public void lastUnitLostIsADefeat() throws Exception {
        Play play = Play.at(3);
        BattleCanvas battle = play.battle();
        assertEquals(4, battle.levelType);
        // Each pair of FIRE presses picks a unit and orders it to (8,8).
        play.fireAt(8, 15);
        play.fireAt(8, 8);
        play.fireAt(5, 15);
        play.fireAt(8, 8);
        // A result of -2 is a defeat; a win sets -1.
        play.waitFor("the defeat", 60000, () -> battle.gameResult == -2);
        assertEquals(0, battle.playerUnitCount);
        play.act(Canvas.FIRE);
        // Progress stays "3", so the list still holds four chapters.
        assertEquals(4, play.showing(LevelSelectCanvas.class).items.length);
        assertEquals("3", Play.saved());
    }
}
