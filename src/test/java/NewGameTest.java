/*
 * Starts a new game over saved progress "3" and scrolls the story. It leaves once with the right
 * soft key, then starts again and goes on with the left soft key, checking that the progress was
 * reset.
 */
import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** A new game resets the progress to chapter 1 and shows the scrolling story first. */
public class NewGameTest {

    @Test
    public void storyThenFirstChapterOnly() throws Exception {
        Play play = Play.cover();
        MainCanvas cover = play.game.mainCanvas;
        // Progress "3" gives four chapters, so finding one later proves the reset.
        Play.save("3");
        assertEquals(4, play.chapters().items.length);
        play.press(Play.RIGHT_SOFT);
        play.showing(MainCanvas.class);
        play.menu(0);
        assertEquals(MainCanvas.STATE_STORY, MainCanvas.screenState);
        play.waitFor("the story", 2000, () -> cover.storyShown);
        // Each DOWN moves the story down one line, and each UP moves it back one.
        play.act(Canvas.DOWN, 2);
        assertEquals(2, cover.scrollOffset);
        play.act(Canvas.UP);
        assertEquals(1, cover.scrollOffset);
        // The right soft key leaves the story back to the cover, without opening the list.
        play.press(Play.RIGHT_SOFT);
        assertEquals(0, MainCanvas.screenState);

        play.menu(0);
        play.waitFor("the story", 2000, () -> cover.storyShown);
        // The left soft key goes from the story to the chapter list, which now holds only chapter
        // 1.
        play.press(Play.LEFT_SOFT);
        assertEquals(1, play.showing(LevelSelectCanvas.class).items.length);
    }
}
