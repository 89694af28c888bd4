/*
 * MIDlet entry point that owns the Display, the campaign logic, the saved progress and the battle
 * music, and switches between screens on request. startApp shows MainCanvas, and a TickTask on
 * that canvas later sets musicEnabled, which gates playMusic. Progress is a single chapter index
 * kept as decimal text in record 1 of the "empiredb" record store. loadProgress reads it,
 * saveProgress writes it, and showChapterList turns it into the list of unlocked titles.
 * handleAction runs a stage through Campaign and then shows cachedScreen if one is set.
 */
import com.nokia.mid.sound.Sound;

import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

/**
 * Only the first start shows the splash; showChapterList assumes lastChapter stays between 0 and 5.
 */
public class Empire extends MIDlet {

    public MainCanvas mainCanvas;
    /**
     * Battle screen shown by handleAction after a stage runs; resetGame drops it so a new game
     * does not reuse it.
     */
    public BattleCanvas cachedScreen;
    public boolean fogShown;
    public boolean retryable;
    public Display display;
    /**
     * Stays false until TickTask enables it on the splash; playMusic returns at once while it is
     * false.
     */
    boolean musicEnabled = false;
    public Campaign logic;
    RecordStore store;
    int phase = 0;
    Random random = new Random();
    /**
     * Index of the highest unlocked chapter, restored by loadProgress and stored by saveProgress.
     */
    public int lastChapter;
    String[] chapterNames;
    /**
     * startApp clears this on its first call, so a later call, such as a resume after pauseApp,
     * leaves the current screen as it is.
     */
    boolean isOpened = true;
    Image infoIcon;
    private Sound sound;
    
    public Empire() {
        display = Display.getDisplay(this);
        mainCanvas = new MainCanvas(this);
        // Builds the first Campaign so logic is set before any screen uses it.
        resetGame();
        fogShown = true;
        infoIcon = loadImage("/res/item.png");
        // Six titles indexed by chapter number, read by showChapterList from 0 up to lastChapter.
        chapterNames = new String[6];
        chapterNames[0] = "硝烟四起";
        chapterNames[1] = "魔军压境";
        chapterNames[2] = "绝地反击";
        chapterNames[3] = "正面交锋";
        chapterNames[4] = "背水激战";
        chapterNames[5] = "魔域决战";
    }

    /**
     * Initializes a new game.
     */
    public void resetGame() {
        if (cachedScreen != null) {
            // Release the previous battle screen
            cachedScreen = null;
            // Asks the VM to reclaim the dropped screen before a new Campaign is allocated.
            System.gc();
        }
        logic = new Campaign(this);
    }  
    
    /**
     * Returns null when the image can't be created, so infoIcon and other callers may end up
     * holding null.
     */
    public Image loadImage(String name) {
        Image image = null;
        try {
            image = Image.createImage(name);//加载指定路径下的图片
        } catch (Exception e) {
            System.out.println("No pic");
            e.printStackTrace();
        }
        return image;
    }
    
    /**
     * Loads the progress
     */
    public void loadProgress() {
        try {
            // Record 1 holds lastChapter as decimal text; an empty store means chapter 0.
            store = RecordStore.openRecordStore("empiredb", true);
            if (store.getNumRecords() == 0) {
                lastChapter = 0;
            } else {
                //--- Record #1 holds the progress
                byte[] tempData = store.getRecord(1);
                String tempStr =  new String(tempData, 0, tempData.length);
                // Text that is not a decimal number makes parseInt throw, which ends in the catch
                // below.
                lastChapter = Integer.parseInt(tempStr);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            // On any failure lastChapter keeps its previous value.
            System.out.println("加载数据库错误！");
        }
    }

    /**
     * Saves the progress
     */
    public void saveProgress() {
        try {
            store = RecordStore.openRecordStore("empiredb", true);
            //--- Record #1 holds the progress
            byte[] tempData = Integer.toString(lastChapter).getBytes();
            // The first save adds the record, which the store numbers 1; later saves overwrite
            // record 1 in place.
            if (store.getNumRecords() == 0) {
                store.addRecord(tempData, 0, tempData.length);
            } else {
                store.setRecord(1, tempData, 0, tempData.length);
            }
            store.closeRecordStore();
        } catch (Exception e) {
            System.out.println("保存数据库错误！");
            // Closes the store on the error path too; a second failure here is ignored.
            try {
                store.closeRecordStore();
            } catch (Exception c) {}
        }
    }


    public void pauseApp() {
    }

    public void destroyApp(boolean isForce) {
          stopMusic();
    }

    public void exitGame() {
        // destroyApp is called directly because notifyDestroyed does not invoke it.
        destroyApp(true);
        notifyDestroyed();
    }

    public int randomInt(int bound) {
        // A zero bound would make the modulus throw ArithmeticException, so 0 is returned instead.
        if (bound == 0) {
            return 0;
        }
        // The unsigned shift clears the sign bit, so a positive bound gives 0 to bound-1.
        return (random.nextInt() >>> 1) % bound;
    }

    /**
     * Start the battle music - can be started easily from anywhere
     *
     */
    public void playMusic() {
        if (!musicEnabled) {
            return;
        }
        System.out.println("play");
        try {
            // Tone-format data handed unchanged to Sound; any failure while building or playing it
            // is swallowed, leaving the game silent.
            byte tune[] = new byte[]{
            //---format
                        2,
                        74,
                        58,
                        64, 4, 0,
            //---tone data
                    -9, 34, 85, -120, 56, -60, -105, 97, -122, 21, 98, 14, 49, 37, 88, -125,
                    -116, 73, 118, 24, 97, 86, 32, -29, 18, 85, -120, 56, -60, -105, 97, -122,
                    21, 98, 14, 49, 37, 88, -125, -116, 73, 118, 24, 97, 86, 32, -29, 18,
                    77, -120, 52, -60, -107, 97, 102, 19, 98, 13, 49, 36, -40, -125, 76, 73,
                    86, 22, 97, 54, 32, -45, 18, 77, -120, 52, -60, -107, 97, 102, 19, 98,
                    13, 49, 36, -40, -125, 76, 73, 86, 22, 97, 54, 32, -45, 18, 85,
                    -120, 56, -60, -105, 97, -122, 21, 98, 14, 49, 37, 88, -125, -116, 73, 118,
                    24, 97, 86, 32, -29, 18, 85, -120, 56, -60, -105, 97, -122, 21, 98, 14,
                    49, 37, 88, -125, -116, 73, 118, 24, 97, 86, 32, -29, 18, 97, -124, -40, 0,
                    };
            sound = new Sound(tune,Sound.FORMAT_TONE);
            // init is given the same tune and format that the constructor received.
            sound.init(tune, Sound.FORMAT_TONE);
            sound.setGain(0xff);
            sound.play(0);tune = null;
           }
           catch (Exception e) {}
    }

    /**
     * Stops the music - from anywhere
     */
    public void stopMusic() {
        System.out.println("stop");
        try {
            // Clearing sound after stopping it makes a repeated call do nothing.
            if (sound != null) {
                sound.stop();
                sound = null;
            }
        } catch (Exception m) {
            System.out.println("DDGAudio.stopSound().stop(): " + m);
        }
    }

    public void showLevelSelect() {
        // Each call builds a new form, so no form state carries over between visits.
        OptionsForm levelSelect = new OptionsForm(this, 1, 0);
        display.setCurrent(levelSelect);
    }

    public void showMainMenu() {
        OptionsForm mainmenu = new OptionsForm(this, 0, -1);
        display.setCurrent(mainmenu);
    }

    public void handleAction(boolean isNewGame, int selectedIndex) {
        
        logic.runStage(selectedIndex);
        // If runStage leaves cachedScreen null, the current screen stays shown.
        if (cachedScreen != null) {
            display.setCurrent(cachedScreen);
        }
    }

    public void showGame() {
        display.setCurrent(mainCanvas);
    }

    public void showMessage(String s) {
        Alert alert = new Alert("信息：", s, infoIcon, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it; the display then returns to the
        // screen that was current before.
        alert.setTimeout(Alert.FOREVER);
        display.setCurrent(alert);
    }

    public void showChapterList(int mode, boolean lastItem) {
        // Only mode 0 is handled; any other value leaves the display unchanged.
        if (mode == 0)
        {
            // lastChapter is the index of the last unlocked chapter, e.g. 2 lists the first three
            // titles. Above 5 the copy runs past chapterNames.
            String[] strsChapter = new String[lastChapter + 1];
            for (int j = 0; j < lastChapter + 1; j++)
            {
                strsChapter[j] = chapterNames[j];
            }
            // A new canvas is built on each call from the titles, mode and lastItem.
            display.setCurrent(new LevelSelectCanvas(this, strsChapter, mode, lastItem));
        }
    }

    /**
     * Shows the help screen
     *
     */
    public void showHelp() {
        OptionsForm help = new OptionsForm(this, 2, -1);
        display.setCurrent(help);
    }

    public void startApp() {
        if (isOpened) {
            showGame();
            isOpened = false;
        }
    }
}
