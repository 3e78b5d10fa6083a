import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

/** The portal opened from the game's community item, browsed with its local pages. */
public class PortalTest {

    @Test
    public void browseTheHomePageAndReturnToTheGame() {
        Phone.startToMenu();
        Portal.openFromMenu();
        Image shot = (Image) Phone.getStatic("lantenor.MainIntro", "shotImage");
        assertEquals(240, shot.getWidth());
        assertEquals(320, shot.getHeight());
        Hashtable head = (Hashtable) Phone.get(Portal.page, "head");
        assertEquals("返回游戏", head.get("lt"));
        assertEquals(16777215, ((int[]) Phone.get(Portal.page, "colors"))[0]);
        assertEquals(10066329, ((int[]) Phone.get(Portal.page, "selectBoxColors"))[5]);

        // Up and down move the focus through the focusable items; right jumps a screen down.
        Phone.waitFor(0, PortalTest::focusIndex);
        Phone.press(Phone.DOWN, Phone.DOWN);
        Phone.waitFor(2, PortalTest::focusIndex);
        Phone.press(Phone.UP);
        Phone.waitFor(1, PortalTest::focusIndex);
        Phone.press(Phone.RIGHT);
        Phone.waitFor(Boolean.TRUE, () -> moveY() < 0);
        Phone.press(Phone.LEFT);
        Phone.waitFor(0, PortalTest::moveY);

        // A drag scrolls the page, as far as its end.
        Phone.display().pointerPressed(100, 200);
        Phone.display().pointerDragged(100, 170);
        Phone.display().pointerReleased(100, 170);
        Phone.waitFor(Boolean.TRUE, () -> moveY() < 0);
        Phone.press(Phone.LEFT);

        // Text input: OK keeps the text, Back leaves it; a popedom input shows its alt message.
        Portal.click("nick");
        Form input = (Form) Phone.waitCurrent("javax.microedition.lcdui.Form");
        ((TextField) input.get(0)).setString("agent");
        Phone.command(Portal.page, "ok");
        Phone.waitCurrent("lantenor.MainIntro");
        assertEquals("agent", Portal.item("nick").get("value"));
        Portal.click("nick");
        input = (Form) Phone.waitCurrent("javax.microedition.lcdui.Form");
        ((TextField) input.get(0)).setString("other");
        Phone.command(Portal.page, "back");
        Phone.waitCurrent("lantenor.MainIntro");
        assertEquals("agent", Portal.item("nick").get("value"));
        Portal.click("phone");
        Phone.waitFor("手机号码由系统填写", () -> Phone.get(Portal.page, "message"));
        Phone.press(Phone.SELECT);

        // The select box skips the option with an empty value; OK picks, the right key cancels.
        Hashtable select = Portal.item("stage");
        Portal.click("stage");
        Phone.waitFor("1", () -> select.get("status"));
        Phone.waitFor("确定", () -> head.get("lt"));
        Phone.press(Phone.DOWN, Phone.UP);
        Phone.waitFor("3", () -> select.get("vid"));
        Phone.press(Phone.SELECT);
        Phone.waitFor("0", () -> select.get("status"));
        Phone.waitFor("3", () -> select.get("vid"));
        Phone.waitFor("返回游戏", () -> head.get("lt"));
        Portal.click("stage");
        Phone.press(Phone.SOFT_RIGHT);
        assertEquals("0", select.get("status"));

        // A radio checks itself and unchecks its group; a checkbox toggles.
        Portal.click("f");
        Phone.waitFor("checked", () -> Portal.item("f").get("checked"));
        Phone.waitFor("", () -> Portal.item("m").get("checked"));
        Portal.click("news");
        Phone.waitFor("checked", () -> Portal.item("news").get("checked"));
        Portal.click("news");
        Phone.waitFor("", () -> Portal.item("news").get("checked"));

        // sendsms: the SMS stand-in gets the form's shortcode and content.
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            Portal.click("发送短信");
            Phone.waitFor(Boolean.TRUE, () -> printed.toString().contains("SMS to sms://10658000: CR0000"));
        } finally {
            System.setOut(out);
        }
        Phone.waitFor("短信发送成功", () -> Phone.get(Portal.page, "message"));
        Phone.press(Phone.SELECT);
        Portal.item("shortcode").put("value", "");
        Portal.click("发送短信");
        Phone.waitFor("短信发送失败", () -> Phone.get(Portal.page, "message"));
        Phone.press(Phone.SELECT);

        // Target 1 asks the handset to open the URL.
        Portal.click("用手机浏览器访问");
        Phone.waitFor(Boolean.TRUE, () -> Portal.requests.contains("http://wap.example.com/?gc=0000"));

        // A tap on a link follows it; back (target 2) returns to the previous page; rest reloads.
        Hashtable download = Portal.item("下载更多游戏");
        Phone.set(Portal.page, "FOCUS_THIS", download);
        Phone.pause(300);
        Vector places = (Vector) Phone.get(Portal.page, "focusListXY");
        Hashtable xy = (Hashtable) places.elementAt(focusIndex());
        Phone.display().pointerPressed(((Integer) xy.get("sx")).intValue() + 2, ((Integer) xy.get("sy")).intValue() + 2);
        Portal.waitLoaded("file://q.lk");
        Portal.click("返回社区");
        Portal.waitLoaded("file://i.lk");
        Portal.click("后退");
        Portal.waitLoaded("file://q.lk");
        Portal.click("返回社区");
        Portal.waitLoaded("file://i.lk");
        Object before = Portal.item("nick");
        Portal.click("刷新");
        Phone.pause(500);
        Portal.waitLoaded("file://i.lk");
        assertNotSame(before, Portal.item("nick"));

        // The left key returns to the game, which goes on.
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitCurrent("GameCanvas");
        assertFalse(((Boolean) Phone.getStatic("lantenor.MainIntro", "isRun")).booleanValue());
        Phone.press(Phone.RIGHT);
        Phone.waitFor("menuIndex", 4);
    }

    /** The focused item's place in the focus list, which the page's paint keeps. */
    private static int focusIndex() {
        return ((Vector) Phone.get(Portal.page, "focusList")).indexOf(Phone.get(Portal.page, "FOCUS_THIS"));
    }

    private static int moveY() {
        return ((Integer) Phone.get(Portal.page, "moveY")).intValue();
    }
}
