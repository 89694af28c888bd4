/*
 * Opens the sound screen from the cover menu twice: first it picks off with DOWN and FIRE, then on
 * with UP and the left soft key. Each time it checks musicEnabled and whether music() returns a
 * player. Conditions are polled with waitFor and a millisecond limit.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

/** The sound screen turns the music off (DOWN) and on again (UP). */
public class SoundTest {

    @Test
    public void offStopsAndOnPlays() throws Exception {
        Play play = Play.cover();
        MainCanvas cover = play.game.mainCanvas;
        // Music must be playing first, so the later null check shows that the off choice stopped
        // it.
        play.waitFor("the music", 2000, () -> play.music() != null);
        play.menu(3);
        assertEquals(MainCanvas.STATE_SOUND, MainCanvas.screenState);
        play.waitFor("the sound screen", 2000, () -> cover.soundDialogOpen);
        play.act(Canvas.DOWN);
        play.act(Canvas.FIRE);
        assertFalse(play.game.musicEnabled);
        assertNull(play.music());
        assertEquals(0, MainCanvas.screenState);

        play.menu(3);
        play.waitFor("the sound screen", 2000, () -> cover.soundDialogOpen);
        play.act(Canvas.UP);
        play.press(Play.LEFT_SOFT);
        assertTrue(play.game.musicEnabled);
        assertNotNull(play.music());
    }
}
