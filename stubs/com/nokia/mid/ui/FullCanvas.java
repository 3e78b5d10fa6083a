/*
 * Stand-in for the handset maker's full-screen Canvas (com.nokia.mid.ui.FullCanvas), which no
 * registry serves: only what GameCanvas uses, a Canvas that is in full-screen mode.
 */
package com.nokia.mid.ui;

import javax.microedition.lcdui.Canvas;

public abstract class FullCanvas extends Canvas {

    protected FullCanvas() {
        setFullScreenMode(true);
    }
}
