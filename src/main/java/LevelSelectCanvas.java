import com.nokia.mid.ui.FullCanvas;

import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/* -------------------------------------------------------------------------------
LevelSelectCanvas shows a list of choices with a cursor.
if mode==0 selecting an item starts it, cancel returns to the game.
if mode==1 selecting does nothing, cancel returns to the cached screen.
------------------------------------------------------------------------------- */
public class LevelSelectCanvas extends FullCanvas{
    /**
     * Keeps mode 0 (choosing starts the item) or mode 1 (choosing does nothing); other values
     * leave choose and cancel inert.
     */
    Empire                      owner;
    Image                       titleImage;
    Image                       itemIcon;
    int                         cursor;
    String []                   items;
    boolean                     busy;
    int                         progress;
    int                         mode;
    // key code
    final int                   okKeyCode       =-6;
    final int                   cancelKeyCode   =-7;
    /* ---------------------------------------------------------------------------------------------------------
    initialize the screen with names of levels or any choices
    mode is the selection mode, it indicates the type of this menu
    when lastItem is set the initial cursor is at the end of list
    --------------------------------------------------------------------------------------------------------- */
    public LevelSelectCanvas(Empire empire,String[] itemList,int mode,boolean lastItem){
        // FullCanvas draws over the whole screen, so paint clears it all itself.
        super();
        owner               = empire;
        items               = itemList;
        this.mode           = mode;
        // Any mode other than 0 uses the hammer icon.
        if(this.mode==0)
        itemIcon            = owner.loadImage("/res/item1.png");
        else
        itemIcon            = owner.loadImage("/res/hammer.png");
        cursor              = 0;
        titleImage          = owner.loadImage("/res/title.png");
        progress            = 0;
        busy                = false;
        // The cursor starts at the first item unless lastItem moves it to the last one.
        if(lastItem)
        cursor              = items.length-1;
    }
    /* ---------------------------------------------------------------------------------------------------------
    here when the user makes her choice.
    the background timer just indicates the user that the phone is busy and should wait before doing any other
    -task. the selected item is in the variable index.
    --------------------------------------------------------------------------------------------------------- */
    public void choose(final int index)
    {
        // if mode is 0 then select a map, once: while busy a second choice is ignored
        if(mode==0&&!busy){
            // The timer calls FrameTask every 800 ms, first after 800 ms, but only while
            // handleAction below has not returned.
            final Timer progressTimer       = new Timer();
            busy                            = true;
            progressTimer.schedule(new FrameTask(this),800,800);
            // handleAction runs on its own thread, so the key event returns and the wait box
            // and its progress ticks can paint meanwhile.
            new Thread(){
                public void run(){
                    owner.handleAction(true,index);
                    // Cancelling after handleAction returns means the progress ticks stop once the
                    // action is done.
                    progressTimer.cancel();
                }
            }.start();
        }
    }
    /* ---------------------------------------------------------------------------------------------------------
    - draws the text of every item and the title
    --------------------------------------------------------------------------------------------------------- */
    public void drawItems(Graphics g)
    {
        g.setColor(0,0,0);
        for(int i=0;i<items.length;i++)
                g.drawString(items[i],32,64+20*i,Graphics.TOP | Graphics.LEFT);
        // The title string is centred on x=88, above the first row.
        g.drawString("\u5173 \u5361 \u9009 \u62e9",88,42,Graphics.TOP | Graphics.HCENTER );
    }
    /* ---------------------------------------------------------------------------------------------------------
    - draws the highlight bar and the text of the item under the cursor
    --------------------------------------------------------------------------------------------------------- */
    public void drawCursor(Graphics g)
    {
        g.setColor(67,151,214);
        // The bar starts 2 pixels above the row text and is 19 high, leaving a 1 pixel gap; cursor
        // 2 gives a bar from y=102 to y=120 and text at y=104.
        g.fillRect(2,62+20*cursor,200,19);
        g.setColor(255,255,255);
        // The current item is drawn again in white over the bar.
        g.drawString(items[cursor],32,64+20*cursor,Graphics.TOP | Graphics.LEFT);
    }
    // stop the music when the screen is hidden
    public void hideNotify()
    {
        // Music is stopped only when phase is 1; showNotify flips phase each time the screen is
        // shown.
        if(owner.musicEnabled &&owner.phase==1)
        {
            System.out.println("SE_S");
            owner.stopMusic();
        }
    }
    /* ---------------------------------------------------------------------------------------------------------
    - UP and DOWN move the cursor, FIRE or OK selects, Cancel leaves the menu
    - the screen is repainted after every key press
    --------------------------------------------------------------------------------------------------------- */
    public void keyPressed(int keyCode)
    {
        // Game actions cover the arrows and FIRE; the soft keys are checked by raw code (-6
        // selects, -7 cancels).
        int key=getGameAction(keyCode);
        if(key==Canvas.DOWN){
            cursor++;
        // Moving past either end wraps the cursor, so DOWN on the last item goes to the first.
        if(cursor==items.length)
                cursor=0;
        }
        if(key==Canvas.UP){
        cursor--;
        if(cursor==-1)
                cursor=items.length-1;
        }
        // Selection runs before the repaint, so the busy box shows in the same key press.
        if(key==Canvas.FIRE||keyCode==okKeyCode){
            choose(cursor);
        }
        if(keyCode==this.cancelKeyCode){
                // In mode 0 cancel goes back to the game; in mode 1 it returns to the cached
                // screen; other modes ignore cancel.
                if(mode==0)
              owner.showGame();
                if(mode==1)
                owner.display.setCurrent(owner.cachedScreen);
        }
        repaint();
        // serviceRepaints makes the new frame paint before keyPressed returns.
        serviceRepaints();
    }
    /* ---------------------------------------------------------------------------------------------------------
    - paint the selection screen and, while busy, the wait box with its progress bar
    --------------------------------------------------------------------------------------------------------- */
    public void paint(Graphics g)
    {
        g.setColor(255,255,255);
        g.fillRect(0,0,getWidth(),getHeight());
        g.drawImage(titleImage,0,0,Graphics.TOP | Graphics.LEFT);
        // drawCursor reads items[cursor], so nothing in the list is drawn when it is empty.
        if(items.length>0){
        drawItems(g);
        drawCursor(g);
            for(int i=0;i<items.length;i++)
            g.drawImage(itemIcon,2,62+20*i,Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0,0,0);
        // The two soft key labels sit 20 pixels above the bottom edge, one at each corner.
        g.drawString("\u786e\u5b9a",4,getHeight()-20,Graphics.TOP | Graphics.LEFT);
        g.drawString("\u53d6\u6d88",getWidth()-4,getHeight()-20,Graphics.TOP |Graphics.RIGHT);
        if(busy){
            g.setColor(255,255,150);
        g.fillRect(0,getHeight()-60,getWidth(),58);
            g.setColor(0,0,0);
        g.drawRect(0,getHeight()-60,getWidth(),58);
            g.drawString("请稍候...",7,getHeight()-58,Graphics.TOP | Graphics.LEFT);
            g.setColor(255,255,255);
            g.fillRect(10,getHeight()-40,getWidth()-20,20);
            g.setColor(0,0,0);
            g.drawRect(10,getHeight()-40,getWidth()-20,20);
        g.setColor(0,0,255);
        // The blue bar grows 12 pixels per progress step; progress 3 gives a width of 48.
        g.fillRect(12,getHeight()-38,12+progress*12 ,16);
        }
    }
    // resume the music when the screen is shown
    public void showNotify()
    {
        if(owner.musicEnabled)
        {
            System.out.println("SE_P");
            owner.playMusic();
            // Phase alternates 0 and 1 on every show while music is enabled.
            owner.phase=(owner.phase+1)%2;
        }
    }
}
