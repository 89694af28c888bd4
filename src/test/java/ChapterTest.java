/*
 * Opens the second chapter from the list and checks the stage it builds and the story it opens on.
 * The left soft key turns the story's page, and the right soft key closes the story without
 * leaving the command menu active.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** Choosing a chapter shows the wait box, builds that stage and opens it on its story. */
public class ChapterTest {

    @Test
    public void chosenStageOpensOnItsStory() throws Exception {
        Play play = Play.cover();
        // Progress "1" lists two chapters, so one DOWN reaches the second, which is stage 2.
        Play.save("1");
        LevelSelectCanvas list = play.chapters();
        play.act(Canvas.DOWN);
        play.act(Canvas.FIRE);
        BattleCanvas battle = play.showing(BattleCanvas.class);
        // The list's wait flag is still set after the battle is showing.
        assertTrue(list.busy);
        // The second chapter in the list builds a stage of type 2, with 1000 gold and 12 units.
        assertEquals(2, battle.levelType);
        assertEquals(1000, battle.gold);
        assertEquals(12, battle.units.size());
        assertTrue(battle.storyOpen);
        assertEquals(0, battle.storyPage);
        play.press(Play.LEFT_SOFT);
        assertEquals(1, battle.storyPage);
        assertTrue(battle.storyOpen);
        play.press(Play.RIGHT_SOFT);
        assertFalse(battle.storyOpen);
        assertFalse(battle.menuActive);
    }
}
