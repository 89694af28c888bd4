package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

/**
 * Stand-in for the Nokia UI full-screen canvas, which no registry serves: a MIDP 2.0 Canvas that
 * switches itself to full screen, so the game draws on the whole screen and gets the soft keys
 * (-6 and -7) as key presses.
 */
public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
