/*
 * Drives the game to its menu, then calls lantenor.MainIntro's static getIcon and isIntoSns by
 * reflection and flips entries of the open portal's infoTable to see how each one changes what
 * select on the menu does. The same Hashtable is changed in place throughout, so each block puts
 * its entry back before the next block starts. URL requests to the handset are seen through
 * Portal.requests, which Portal fills from emulator messages.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** How si.ini's entries decide whether the portal opens, its icon, and the exit item's quit. */
public class PortalStartTest {

    @Test
    public void siIniEntriesIconAndQuit() {
        Phone.startToMenu();
        Object midlet = MIDletBridge.getCurrentMIDlet();
        // With 1 and "#" the icon comes out wider than 19 pixels. With 0 and an empty string it
        // stays at exactly 16, the width the later check uses for an icon without a title.
        Image icon = (Image) Phone.call("lantenor.MainIntro", "getIcon", midlet, Integer.valueOf(1), "#",
                Integer.valueOf(0), Integer.valueOf(0xffffff));
        assertTrue(icon.getWidth() > 16 + 3);
        Image bare = (Image) Phone.call("lantenor.MainIntro", "getIcon", midlet, Integer.valueOf(0), "",
                Integer.valueOf(0), Integer.valueOf(0xffffff));
        assertEquals(16, bare.getWidth());
        // This runs before the portal has ever been opened: isIntoSns is true and mainCanvas is
        // still null.
        assertTrue(((Boolean) Phone.call("lantenor.MainIntro", "isIntoSns", midlet)).booleanValue());
        assertNull(Phone.getStatic("lantenor.MainIntro", "mainCanvas"));

        Portal.openFromMenu();
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitCurrent("GameCanvas");
        // The infoTable is fetched only after the portal has been opened and left once. Later puts
        // change the live table that the next select reads.
        Hashtable info = (Hashtable) Phone.get(Portal.page, "infoTable");

        // isjumpcp=y: the handset is asked for cpurl instead, and the icon loses its title.
        info.put("isjumpcp", "y");
        assertFalse(((Boolean) Phone.call("lantenor.MainIntro", "isIntoSns", midlet)).booleanValue());
        assertEquals(16, ((Image) Phone.call("lantenor.MainIntro", "getIcon", midlet, Integer.valueOf(1), "#",
                Integer.valueOf(0), Integer.valueOf(0xffffff))).getWidth());
        // Select again from the menu position openFromMenu left. The request shows up as an
        // emulator message, and GameCanvas stays current.
        Phone.press(Phone.SELECT);
        Phone.waitFor(Boolean.TRUE, () -> Portal.requests.contains("http://127.0.0.1:8765/lkt/cp.do"));
        assertEquals("GameCanvas", Phone.current().getClass().getName());

        // isjumpcp_q=y counts only after setIntoType(2).
        info.put("isjumpcp", "n");
        info.put("isjumpcp_q", "y");
        // Cleared so that the isEmpty check below sees only this block's requests. With isjumpcp_q
        // alone, select still opens the portal.
        Portal.requests.removeAllElements();
        Phone.press(Phone.SELECT);
        Phone.waitCurrent("lantenor.MainIntro");
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitCurrent("GameCanvas");
        assertTrue(Portal.requests.isEmpty());
        // After setIntoType is given byte 2, the same select yields the cp.do request instead.
        Phone.call("lantenor.MainIntro", "setIntoType", Byte.valueOf((byte) 2));
        Phone.press(Phone.SELECT);
        Phone.waitFor(Boolean.TRUE, () -> Portal.requests.contains("http://127.0.0.1:8765/lkt/cp.do"));
        info.put("isjumpcp_q", "n");

        // isshotimg=n skips the portal.
        info.put("isshotimg", "n");
        // No screen change is expected, so a fixed 500 ms wait comes before checking that
        // GameCanvas is still current.
        Phone.press(Phone.SELECT);
        Phone.pause(500);
        assertEquals("GameCanvas", Phone.current().getClass().getName());
        info.put("isshotimg", "y");

        // The exit item: the portal, as it was left, now with the quit label; leaving it ends the
        // MIDlet.
        Phone.press(Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
        // The portal comes back on its home page.
        Phone.waitCurrent("lantenor.MainIntro");
        Portal.waitLoaded("file://i.lk");
        assertEquals("退出", ((Hashtable) Phone.get(Portal.page, "head")).get("lt"));
        Phone.press(Phone.SOFT_LEFT);
        // The MIDlet's end is seen as the game's gameThread no longer alive and bgSound cleared to
        // null.
        Phone.waitFor(Boolean.FALSE, () -> ((Thread) Phone.get(Phone.game, "gameThread")).isAlive());
        assertNull(Phone.get(Phone.game, "bgSound"));
    }
}
