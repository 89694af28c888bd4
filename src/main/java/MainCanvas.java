/*
 * Runs the title screen on a full-screen Nokia canvas: splash images while loaded is false, then a
 * cover picture with a five-item pop-up menu and three sub-screens (help, story, sound).
 * keyPressed changes the shared state (menuOpen, menuSelection, screenState, scrollOffset,
 * currentTab, soundOption), and paint reads it to choose what to draw. A timer started in the
 * constructor schedules a TickTask every 100 ms. keyPressed reads helpPages and storyLines
 * lengths, but those arrays are only assigned inside paintHelp and paintStory, so a screen must be
 * painted before its scroll keys are handled. paintStory and paintSoundSettings also set the flags
 * that keyPressed checks before a confirm is accepted.
 */
import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MainCanvas extends FullCanvas {

    /**
     * screenState values for the sub-screens; 0 means no sub-screen, so only the cover and menu
     * are shown.
     */
    static int STATE_HELP = 1;
    static int STATE_STORY = 2;
    static int STATE_SOUND = 3;
    static int screenState = 0;
    /**
     * While true, the menu slides into place one animStep per paint before its highlight is drawn.
     */
    static boolean entryAnimation = true;
    /**
     * Counts slide frames; every path that closes the menu resets it to 0, so the next open slides
     * in again.
     */
    static int animStep = 0;
    static boolean menuOpen;
    String[] textLines;
    String[] storyLines;
    String[][] helpPages;
    boolean pendingExit;
    boolean initialized;
    /**
     * Raw Nokia key codes for the soft keys; they are compared with keyCode, not with a game
     * action.
     */
    final int SOFT_KEY_LEFT = -6;
    final int SOFT_KEY_RIGHT = -7;
    Image coverImage;
    Image menuIcon;
    Image titleImage;
    Image menuImage = null;
    Image arrowImage;
    Empire game;
    int currentTab;
    int menuSelection;
    int screenWidth;
    int screenHeight;
    int menuY;
    int menuX;
    int itemWidth;
    int itemHeight;
    /**
     * Music starts on the first frame painted after loading, then never again from paint.
     */
    boolean firstFrame = true;
    /**
     * Set once the story has been painted; it lets the left soft key confirm only on a later key
     * press.
     */
    boolean storyShown = false;
    /**
     * Set once the sound screen has been painted; it plays the same role as storyShown for the
     * sound choice.
     */
    boolean soundDialogOpen = false;
    int soundOption;
    int frameCounter;
    /**
     * While false, paint shows a splash image and keyPressed ignores every key.
     */
    boolean loaded;
    /**
     * Index of the first body line shown on a scrollable page; each page fits 8 rows of 18 pixels.
     */
    int scrollOffset = 0;
    /**
     * Chooses splash image a1, a2 or a3 while loading.
     */
    int splashIndex;

    /**
     * Loads all images through game.loadImage, fixes the menu geometry and starts the repaint
     * ticker.
     */
    public MainCanvas(Empire game) {
        soundOption = 0;
        this.frameCounter = 0;
        this.currentTab = 0;
        this.game = game;
        coverImage = game.loadImage("/res/firstP.png");
        menuIcon = game.loadImage("/res/menu.png");
        titleImage = game.loadImage("/res/title.png");
        arrowImage = game.loadImage("/res/jiantou.png");
        // The field initialiser sets menuImage to null, so this load runs on each construction.
        if (menuImage == null) {
            menuImage = game.loadImage("/res/menuM.png");
        }
        splashIndex = 0;
        loaded = false;
        menuOpen = false;
        // Top-left of the slide-in menu; the highlight rectangle offsets are relative to this
        // point.
        menuY = 108;
        menuX = 2;
        // 下面依次是菜单的宽,高
        itemWidth = 52;
        itemHeight = 12;
        menuSelection = 0;
        // Fixed 176x208 screen size; the literal coordinates in the paint methods assume it too.
        screenWidth = 176;
        screenHeight = 208;
        startTimer();
    }
    public void startTimer() {
        // Waits 100 ms, then fires every 100 ms; each call creates a separate Timer, so a second
        // call adds a second ticker.
        new Timer().schedule(new TickTask(this), 100, 100);
    }
    
    /**
     * Maps menu item 0..4 to an action: a new story with lastChapter reset, load progress and list
     * chapters, help, sound, or exit.
     */
    public void activateSelection() {
        switch (menuSelection) {
        case 0:
            game.lastChapter = 0;
            screenState = STATE_STORY;
            break;
        case 1:
            game.loadProgress();
            game.showChapterList(0,false); 
            break;
        case 2:
            screenState = STATE_HELP;
            break;
        case 3:
            screenState = STATE_SOUND;
            break;
        case 4:
            game.exitGame();
            break;
        }
    }
    /**
     * The help text is rebuilt on every paint. Tab 0 is drawn from y=60 and ignores scrollOffset.
     * Tabs 1-3 draw their title at y=40, then rows 1..7 from entry i+scrollOffset. For example,
     * tab 1 has 20 entries, so scrollOffset stops at 20-8=12 and the last row reads entry 19.
     */
    public void paintHelp(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(titleImage, 0, 0, 0);
        helpPages = new String[][] {
            {
                "【游戏简介】",
                  "本游戏作为即时战", 
                  "略游戏，重在其策", 
                  "略性。", "","","","","" 
            },
            {
                "【游戏规则】",
                "指挥你的军队攻克",
                "敌人的所有堡垒!",
                "指挥你的平民去采",
                "集资源，修建建筑",
                "物，并且训练军队",
                "，一举攻克敌人！",
                "平民是资源采集和",
                "建设的主要力量，",
                "铁甲兵是攻坚的主",
                "力，长弓手是重要",
                "的远程攻击辅助兵",
                "种，突骑兵的速度",
                "很快可以作为突袭",
                "的主要力量要塞可",
                "以打开建设范围。",
                "帐篷可以增加兵力",
                "上限。军营可以训",
                "练军队，补给营可",
                "以单位补给。"
            },
            {
                "【操作方法】",
                "方向键可以控制光",
                "标的移动，中间键",
                "可以选中游戏单位",
                "，功能右键可以取",
                "消选择,功能左键可",
                "以打开系统菜单，",
                "右键可以关闭菜单",
                "在未打开任意菜单",
                "时，右软键可暂停",
                "游戏",
                "当选择一个游戏单",
                "位后，再次单击可",
                "以选择同类型的全",
                "部军队！",
                "*键切换选择部队",
                "#键全部选择部队",
                "1键选择全部步兵",
                "2键选择全部骑兵",
                "3键选择火枪手",
                "选择平民后可以打",
                "开菜单开始建设建",
                "筑物。"
            },
            {
                "版权所有：",
                "示例数码互动娱乐,",
                "工作室",
                "www.studio.example",
                "中国总发行：",
                "示范发行网络服务",
                "集团",
                "更多精彩游戏请访问：",
                "wap.publisher.example",
                "客服电话：","000-00000000",
                "邮箱地址:","service@publisher.example"
            }
        };
        
        int textY = 60;
        int topOffset = 40;
        int endY = 184;

        g.setColor(0xFFFFFF);

        // Clips body text to y 40..184, exactly 8 rows of 18 pixels.
        g.setClip(0, topOffset, screenWidth, endY - topOffset);  

        switch (currentTab) {
        case 0:
            for (int i = 0; i < helpPages[0].length; i++) {
                g.drawString(helpPages[0][i], screenWidth / 2, textY + i * 18, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        case 1:
            g.drawString(helpPages[1][0], screenWidth / 2, topOffset, Graphics.TOP | Graphics.HCENTER);

            for (int i = 1; i < 8; i++) {
                g.drawString(helpPages[1][i + scrollOffset], screenWidth / 2, 40 + i * 18, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset == 0) {
                // At the top, middle and end of the scroll range, the clip shows the lower 5-pixel
                // band, the whole 10x10 cell or the upper band of the arrow image at (83,193).
                g.setClip(83, 198, 10, 5);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset > 0 && scrollOffset < helpPages[1].length - 8) {
                g.setClip(83, 193, 10, 10);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset == helpPages[1].length - 8) {
                g.setClip(83, 193, 10, 5);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        case 2:
            g.drawString(helpPages[2][0], screenWidth / 2, topOffset, Graphics.TOP | Graphics.HCENTER);

            for (int i = 1; i < 8; i++) {
                g.drawString(helpPages[2][i + scrollOffset], screenWidth / 2, 40 + i * 18, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset == 0) {
                g.setClip(83, 198, 10, 5);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset > 0 && scrollOffset < helpPages[2].length - 8) {
                g.setClip(83, 193, 10, 10);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset == helpPages[2].length - 8) {
                g.setClip(83, 193, 10, 5);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        case 3:
            g.drawString(helpPages[3][0], screenWidth / 2, topOffset, Graphics.TOP | Graphics.HCENTER);

            for (int i = 1; i < 8; i++) {
                g.drawString(helpPages[3][i + scrollOffset], screenWidth / 2, 40 + i * 18, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset == 0) {
                g.setClip(83, 198, 10, 5);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset > 0 && scrollOffset < helpPages[3].length - 8) {
                g.setClip(83, 193, 10, 10);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }

            if (scrollOffset == helpPages[3].length - 8) {
                g.setClip(83, 193, 10, 5);
                g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
            }
            break;

        default:
            break;
        }

        // Restores the full clip; otherwise the arrow clip would hide the page number, the tab
        // markers and the soft-key label.
        g.setClip(0, 0, 176, 208);

        // i runs 0..3 while x runs 7..4, so the column heights are 7, 5, 3 and 1 pixels (at i=0, y
        // 48..54; at i=3, y 51 only). This gives two small triangles, one pointing left at x
        // 141..144 and one pointing right at x 167..170.
        for (int x = 7, i = 0; i <= x; i++, x--) {
            g.drawLine(144 - i, 47 + x, 144 - i, 55 - x);
            g.drawLine(167 + i, 47 + x, 167 + i, 55 - x);
        }

        // Page indicator in 1-based form, e.g. tab 2 shows "3/4".
        g.drawString((currentTab + 1) + "/4", 166, 42, Graphics.TOP | Graphics.RIGHT);

        g.drawString("返回", 171, 206, Graphics.BOTTOM | Graphics.RIGHT);
    }

    /**
     * Draws 8 rows starting at storyLines[scrollOffset]. The array has 33 entries including four
     * trailing empty strings, so the maximum offset is 25. At that offset the last text line
     * (index 28) sits on the fourth row.
     */
    public void paintStory(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);

        g.drawImage(titleImage, 0, 0, 0);
        storyLines = new String[] {
                "幻想战场，两军对",
                "峙，大战前夕片刻",
                "的宁静。", "",
                "金盔亮甲，光辉帝",
                "国久经杀场的精锐",
                "铁甲兵。长矛巨盾",
                "，魔域帝国所向无",
                "敌的集团方阵。", "",
                "天撼地的脚步声中",
                "，两军如同两股洪",
                "潮相互涌去，大地",
                "为之颤抖。", "",
                "这是两股势不两立",
                "的势力在手机上的",
                "一次激烈的对撞!", 
                "本游戏中将向你诠",
                "释这一段史诗般的",
                "幻想历程，是生是",
                "死，是前进还是后",
                "退，把握在你的掌",
                "中。", "", "光辉帝国将不仅仅",
                "带给你战斗的快感",
                "，更将净化你的心",
                "灵和灵魂！", "", "", "", ""
        };

        g.setColor(0xFFFFFF);
        g.setClip(0, 40, 176, 144);

        for (int i = 0; i < 8; i++) {
            g.drawString(storyLines[i + scrollOffset], screenWidth / 2, 40 + i * 18, Graphics.TOP |
                    Graphics.HCENTER);
        }

        if (scrollOffset == 0) {
            g.setClip(83, 198, 10, 5);
            g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
        }

        if (scrollOffset > 0 && scrollOffset < storyLines.length - 8) {
            g.setClip(83, 193, 10, 10);
            g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
        }

        if (scrollOffset == storyLines.length - 8) {
            g.setClip(83, 193, 10, 5);
            g.drawImage(arrowImage, 88, 193, Graphics.TOP | Graphics.HCENTER);
        }

        g.setClip(0, 0, 176, 208);

        g.drawString("确定", 5, 206, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 171, 206, Graphics.BOTTOM | Graphics.RIGHT);

        // Marks the story as painted so that a later left soft key press can confirm it.
        storyShown = true;
    }
    public void paintMenu(Graphics g) {
        drawMenuCursor(g, menuImage, menuY, menuX, itemWidth, itemHeight, menuSelection);
    }
    /**
     * In the sliding branch the image is drawn at y*2 - 36*animStep: with y=108 it goes 216, 180,
     * 144, 108. At animStep 3, 36*3 reaches 108, so stepping stops and the highlight is drawn. For
     * selection 4 the highlight sits at y 108+4*14+16=180. The slide advances once per paint, so
     * its speed follows the repaint rate.
     */
    public void drawMenuCursor(Graphics g, Image menuImg, int y, int x, int width, int height,
            int selection) {
        if (entryAnimation) {
            int step = 36;
            int animatedY = y - step * animStep + y;

            g.drawImage(menuImage, x, animatedY, 0);

            if (animStep * step >= y) {
                g.setColor(104, 252, 252);
                g.drawRect(x + 8, y + selection * (height + 2) + 16, width, height);
            } else {
                animStep++;
            }

        } else {
            g.drawImage(menuImg, y, x, 0);
            g.setColor(104, 252, 252);
            g.drawRect(x + 3, y + selection * height + 2, width + 2, height);
        }
    }
    /**
     * Draws a darker header box and two option boxes, each 68x20, spaced 25 pixels apart from
     * y=60. The chosen option is redrawn in white with an outline.
     */
    public void paintSoundSettings(Graphics g) {
        g.setColor(0x000000);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(titleImage, 0, 0, 0);

        g.setColor(0xD2CECE);
        for (int i = 1; i < 3; i++) {
            g.fillRect(52, 60 + 25 * i, 68, 20);
        }
        g.setColor(0xADADAD);
        g.fillRect(52, 60, 68, 20);

        g.setColor(0x000000);
        g.drawString("背景音乐", 88, 62, Graphics.TOP | Graphics.HCENTER);
        g.drawString("打开", 88, 87, Graphics.TOP | Graphics.HCENTER);
        g.drawString("关闭", 88, 112, Graphics.TOP | Graphics.HCENTER);

        g.setColor(0xFFFFFF);

        if (soundOption == 0) { 
            g.drawRect(52, 85, 68, 20);
            g.drawString("打开", 88, 87, Graphics.TOP | Graphics.HCENTER);
        }

        if (soundOption == 1) { // 关闭
            g.drawRect(52, 110, 68, 20);
            g.drawString("关闭", 88, 112, Graphics.TOP | Graphics.HCENTER);
        }

        g.drawString("确定", 5, 206, Graphics.BOTTOM | Graphics.LEFT);
        g.drawString("返回", 171, 206, Graphics.BOTTOM | Graphics.RIGHT);

        // Marks the dialog as painted; keyPressed applies the choice only after this.
        soundDialogOpen = true;
    }
    /**
     * Stops music when the canvas is hidden, but only if music is on and game.phase is 0.
     */
    public void hideNotify() {
        if (game.musicEnabled && (game.phase == 0)) {
            System.out.println("S_S");
            game.stopMusic();
        }
    }
    /**
     * Menu keys are handled first and sub-screen keys after, in the same call. A key that
     * activates a menu item therefore also reaches the new screen's branch below; the storyShown
     * and soundDialogOpen checks keep that same press from confirming.
     */
    public void keyPressed(int keyCode) {
        if (!loaded)
            return;

        int act = getGameAction(keyCode);

        // Adding 4 mod 5 steps back one item without going negative.
        if (act == DOWN) {
            // Wraps down, e.g. item 4 goes to 0; menuSelection moves even while the menu is
            // closed.
            menuSelection = (menuSelection + 1) % 5;
        }

        if (act == UP) {
            menuSelection = (menuSelection + 4) % 5;
        }

        // FIRE activates only with the menu open; closing resets the slide so the next open
        // animates again.
        if (act == FIRE && menuOpen) {
            activateSelection();
            menuOpen = false;
            animStep = 0;
        }
        // The first left soft key press opens the menu at item 0, and the second activates the
        // highlighted item.
        if (keyCode == SOFT_KEY_LEFT) {
            if (!menuOpen) {
                menuOpen = true;
                menuSelection = 0;
            } else {
                activateSelection();
                menuOpen = false;
                animStep = 0;
            }
        }
        if (keyCode == SOFT_KEY_RIGHT) {
            menuOpen = false;
            animStep = 0;
        }

        if (screenState == STATE_HELP) {
            // The soft-key code above may have just opened the menu; this closes it again so it
            // never stays open over the help screen.
            menuOpen = false;
            if (act == LEFT) {
                // Adding 3 mod 4 steps back one tab, e.g. 0 goes to 3; each tab change restarts at
                // the top of the page.
                currentTab = (currentTab + 3) % 4;
                scrollOffset = 0;
            }

            if (act == RIGHT) {
                currentTab = (currentTab + 1) % 4;
                scrollOffset = 0;
            }

            if (act == UP) {
                if (scrollOffset > 0) {
                    scrollOffset--;
                }
            }

            if (act == DOWN) {
                // Stops when the last 8 entries are in view, e.g. 20 entries allow offsets 0..12.
                if (scrollOffset < helpPages[currentTab].length - 8) {
                    scrollOffset++;
                }
            }
            if (keyCode == SOFT_KEY_RIGHT) {
                screenState = 0;
                scrollOffset = 0;
                currentTab = 0;

            }
        }

        else if (screenState == STATE_STORY) {
            if (act == UP) {
                if (scrollOffset > 0)
                    scrollOffset--;
            }

            if (act == DOWN) {
                if (scrollOffset < storyLines.length - 8)
                    scrollOffset++;
            }
            if (storyShown) {// 确认按钮

                if (keyCode == SOFT_KEY_LEFT) {
                    // Undoes the menu opening that the same left soft key caused above, then
                    // leaves for the chapter list and resets the story state.
                    menuOpen = false;
                    game.showChapterList(0,true);
                    scrollOffset = 0;
                    screenState = 0;
                    storyShown = false;
                }
            }
            if (keyCode == SOFT_KEY_RIGHT) {
                screenState = 0;
                scrollOffset = 0;
                storyShown = false;
            }
        }
        // 声音
        if (screenState == STATE_SOUND) {
            menuOpen = false;
            if (act == UP) {
                // Up always selects "on" and down always selects "off"; there is no wrap between
                // the two options.
                soundOption = 0;
            }

            if (act == DOWN) { // 关闭
                soundOption = 1;
            }

            if (soundDialogOpen) {
                // FIRE works here even though the menu is closed, because the FIRE check at the
                // top needs menuOpen.
                if (keyCode == SOFT_KEY_LEFT || act == FIRE) {
                    if (soundOption == 0) {
                        game.musicEnabled = true;
                        game.playMusic();
                    } else {
                        game.stopMusic();
                        game.musicEnabled = false;
                    }
                    screenState = 0;
                    soundDialogOpen = false;
                }
            }
            if (keyCode == SOFT_KEY_RIGHT) {
                screenState = 0;
                soundDialogOpen = false;

            }
        }

    }
    /**
     * Before loading, only the splash image for splashIndex is drawn. Each image is centred by its
     * size, e.g. the 128x128 image is placed at ((176-128)/2, (208-128)/2) = (24, 40). After
     * loading, the cover, menu icon and menu are drawn, and then any sub-screen, which fills black
     * over them.
     */
    public void paint(Graphics g) {
        if (!loaded) {
            if(splashIndex == 0){
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(game.loadImage("/res/a1.png"), (screenWidth - 128) / 2, (screenHeight - 128) / 2, Graphics.TOP
                        | Graphics.LEFT);
            }
            if(splashIndex == 1){
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(game.loadImage("/res/a2.png"), (screenWidth - 160) / 2, (screenHeight - 134) / 2, Graphics.TOP
                        | Graphics.LEFT);
            }
            
            if(splashIndex == 2){
                g.setColor(255, 255, 255);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.drawImage(game.loadImage("/res/a3.png"), (screenWidth - 107) / 2, (screenHeight - 72) / 2, Graphics.TOP
                        | Graphics.LEFT);
            }
        }
        else {
            if(firstFrame) {
                if (game.musicEnabled) {
                        game.playMusic();
                }
                firstFrame = false;
            }

            g.setColor(0,0,0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            g.drawImage(coverImage, 0,0, Graphics.TOP | Graphics.LEFT);
            // The menu icon is anchored 3 pixels from the bottom-left corner.
            g.drawImage(menuIcon, 3, screenHeight - 3,Graphics.BOTTOM | Graphics.LEFT);
            if (menuOpen) {
                paintMenu(g);
            }
            if (screenState == STATE_HELP) {
                paintHelp(g);
            }
            if (screenState == STATE_STORY) {
                paintStory(g);
            }
            if (screenState == STATE_SOUND) {
                paintSoundSettings(g);
            }
        }
    }

    /**
     * When the canvas is shown again with music on, music resumes and game.phase is set back to 0,
     * which is the phase hideNotify checks.
     */
    public void showNotify() {
        if (game.musicEnabled) {
            System.out.println("S_P");
            game.playMusic();
            game.phase= 0;
        }
    }

}
