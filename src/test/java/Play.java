import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and plays it by keys, the way a player
 * would. Each test class runs in its own JVM (see the pom), so each gets one fresh game.
 */
class Play {

    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;

    final Empire game;

    Play() {
        Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "Empire"});
        game = (Empire) MIDletBridge.getCurrentMIDlet();
    }

    /** Starts the game and waits for the cover. */
    static Play cover() {
        Play play = new Play();
        play.waitFor("the cover", 8000, () -> play.game.mainCanvas.loaded);
        return play;
    }

    /** Starts the game with the chapters up to that one unlocked, and opens it. */
    static Play at(int chapter) throws Exception {
        Play play = cover();
        save(Integer.toString(chapter));
        play.chapter(chapter);
        return play;
    }

    Displayable current() {
        return game.display.getCurrent();
    }

    /** Waits until the host shows a screen of that type, and for what showing it set off. */
    <T> T showing(Class<T> type) {
        waitFor("the " + type.getName(), 5000, () -> type.isInstance(current()));
        for (int round = 0; round < 2; round++) {
            boolean[] done = {false};
            game.display.callSerially(() -> done[0] = true);
            waitFor("the host's events", 2000, () -> done[0]);
        }
        return type.cast(current());
    }

    BattleCanvas battle() {
        return (BattleCanvas) current();
    }

    void press(int keyCode) {
        Displayable screen = current();
        try {
            screen.getClass().getMethod("keyPressed", int.class).invoke(screen, keyCode);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Presses the key of a MIDP game action (Canvas.UP, Canvas.FIRE, ...). */
    void act(int gameAction) {
        press(((Canvas) current()).getKeyCode(gameAction));
    }

    void act(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            act(gameAction);
        }
    }

    /** Left soft key on the cover, DOWN to the item, FIRE. */
    void menu(int item) {
        showing(MainCanvas.class);
        press(LEFT_SOFT);
        act(Canvas.DOWN, item);
        act(Canvas.FIRE);
    }

    /** From the cover: continue, which shows the chapter list. */
    LevelSelectCanvas chapters() {
        menu(1);
        return showing(LevelSelectCanvas.class);
    }

    /** From the cover: continue, FIRE on the chapter at that place in the list, skip its story. */
    BattleCanvas chapter(int index) {
        chapters();
        act(Canvas.DOWN, index);
        act(Canvas.FIRE);
        showing(BattleCanvas.class);
        press(RIGHT_SOFT);
        return battle();
    }

    /** Moves the battle cursor with the arrows onto a map tile. */
    void cursorTo(int col, int row) {
        BattleCanvas b = battle();
        for (int i = 0; i < 60 && b.cursorCol + b.viewCol != col; i++) {
            act(b.cursorCol + b.viewCol < col ? Canvas.RIGHT : Canvas.LEFT);
        }
        for (int i = 0; i < 60 && b.cursorRow + b.viewRow != row; i++) {
            act(b.cursorRow + b.viewRow < row ? Canvas.DOWN : Canvas.UP);
        }
        if (b.cursorCol + b.viewCol != col || b.cursorRow + b.viewRow != row) {
            throw new AssertionError("cursor cannot reach " + col + "," + row);
        }
    }

    /** Moves the cursor onto a tile and presses FIRE there. */
    void fireAt(int col, int row) {
        cursorTo(col, row);
        act(Canvas.FIRE);
    }

    /** Opens the battle's command menu and picks an item. */
    void command(int item) {
        BattleCanvas battle = battle();
        press(LEFT_SOFT);
        waitFor("the command menu", 2000, () -> battle.menuActive);
        act(Canvas.DOWN, item);
        act(Canvas.FIRE);
    }

    /** With the civilian selected: command menu item 2 on a tile, then that building's type. */
    void build(int type, int col, int row) {
        cursorTo(col, row);
        command(2);
        act(Canvas.DOWN, type);
        act(Canvas.FIRE);
    }

    /** Stage 2: the civilian, selected, builds a fort where it stands. */
    void fort() {
        fireAt(2, 1);
        build(0, 2, 1);
        built(2, 1);
    }

    /** Waits for the worker to finish the building on that tile. */
    void built(int col, int row) {
        LevelState tile = battle().tiles[col][row];
        waitFor("the building at " + col + "," + row, 20000, () -> tile.timer == 24 && !tile.showBar);
    }

    /** The saved progress: record 1 of the record store empiredb, or null while it is empty. */
    static String saved() throws Exception {
        RecordStore store = RecordStore.openRecordStore("empiredb", true);
        try {
            return store.getNumRecords() == 0 ? null : new String(store.getRecord(1));
        } finally {
            store.closeRecordStore();
        }
    }

    /** Writes record 1 of empiredb, as a save from an earlier session would have left it. */
    static void save(String progress) throws Exception {
        RecordStore store = RecordStore.openRecordStore("empiredb", true);
        byte[] data = progress.getBytes();
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
    }

    /** The tune the game is playing now (Empire.sound), or null while it is silent. */
    Object music() {
        try {
            java.lang.reflect.Field sound = Empire.class.getDeclaredField("sound");
            sound.setAccessible(true);
            return sound.get(game);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    void waitFor(String what, long millis, BooleanSupplier done) {
        long end = System.currentTimeMillis() + millis;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            sleep(20);
        }
    }

    static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
