import java.util.Hashtable;
import java.util.Vector;

import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The community portal (lantenor.MainIntro) as the game opens it, and what its pages hold. */
final class Portal {

    /** The portal's canvas once open. */
    static Object page;

    /** The URLs the MIDlet asked the handset to open (platformRequest). */
    static final Vector requests = new Vector();

    static {
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                String prefix = "MIDlet requests that the device handle the following URL: ";
                if (text != null && text.startsWith(prefix)) {
                    requests.addElement(text.substring(prefix.length()));
                }
            }
        });
    }

    private Portal() {
    }

    /** From the game's menu: right to the community item, select, and the home page loaded. */
    static void openFromMenu() {
        Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
        page = Phone.waitCurrent("lantenor.MainIntro");
        waitLoaded("file://i.lk");
    }

    static String href() {
        Hashtable request = (Hashtable) Phone.get(page, "curRequest");
        return request == null ? "" : (String) request.get("href");
    }

    /** Waits up to ten seconds for the page at href to be loaded. */
    static void waitLoaded(String href) {
        for (int i = 0; i < 100 && !(href.equals(href()) && loaded()); i++) {
            Phone.pause(100);
        }
        if (!href.equals(href()) || !loaded()) {
            throw new AssertionError("at " + href() + ", expected " + href + "; message " + Phone.get(page, "message"));
        }
        // The loading thread resets the focus state 150 ms after the page is in.
        Phone.pause(400);
    }

    private static boolean loaded() {
        return ((Byte) Phone.get(page, "loadStep")).byteValue() == 0 && Phone.get(page, "head") != null;
    }

    /** Every item of the page's forms, in order. */
    static Vector items() {
        Vector result = new Vector();
        Vector forms = (Vector) Phone.get(page, "forms");
        for (int f = 0; f < forms.size(); f++) {
            Vector lines = (Vector) ((Hashtable) forms.elementAt(f)).get("body");
            for (int l = 0; l < lines.size(); l++) {
                Vector line = (Vector) ((Hashtable) lines.elementAt(l)).get("body");
                for (int i = 0; i < line.size(); i++) {
                    result.addElement(line.elementAt(i));
                }
            }
        }
        return result;
    }

    /** The first item whose text, value or name is the given one. */
    static Hashtable item(String text) {
        Vector all = items();
        for (int i = 0; i < all.size(); i++) {
            Hashtable item = (Hashtable) all.elementAt(i);
            if (text.equals(item.get("text")) || text.equals(item.get("value")) || text.equals(item.get("name"))) {
                return item;
            }
        }
        throw new AssertionError("no item " + text + " on " + href());
    }

    /** Whether a label of the page reads the text. */
    static boolean shows(String text) {
        Vector all = items();
        for (int i = 0; i < all.size(); i++) {
            if (text.equals(((Hashtable) all.elementAt(i)).get("text"))) {
                return true;
            }
        }
        return false;
    }

    /** Focuses the item and presses select on it. */
    static void click(String text) {
        Phone.set(page, "FOCUS_THIS", item(text));
        Phone.press(Phone.SELECT);
    }
}
