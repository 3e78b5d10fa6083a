/*
 * MIDlet entry point: each startApp call builds a new GameCanvas bound to this MIDlet, starts its
 * thread and shows it; pausing and destroying do nothing.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class CopRush extends MIDlet {
    private GameCanvas badjeRush = null;

    public CopRush() {
        
    }

    public void startApp() {
        Display.getDisplay(this);
        badjeRush = new GameCanvas(this);
        badjeRush.startThread();
        Display.getDisplay(this).setCurrent(badjeRush);
    }

    public final void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
    }
}
