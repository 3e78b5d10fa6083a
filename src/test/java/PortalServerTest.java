import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import platform.PlatformServer;

/** The portal's http pages from the platform server's stand-in, first through m.lk. */
public class PortalServerTest {

    private static final String ROOT_URLS = "http://localhost:8765|http://127.0.0.1:8765";

    @Test
    public void formToServerThroughTheGatewayRootUrlsRefreshAndDownload() throws Exception {
        HttpServer server = PlatformServer.start(new File("target/screens"));
        try {
            Phone.startToMenu();
            Portal.openFromMenu();
            assertEquals("http://127.0.0.1:8765", Phone.get(Portal.page, "rootUrls"));

            // The first http request is diverted to m.lk, whose proxy box routes it through the
            // gateway; the server's page shows each parameter it received.
            Portal.item("pwd").put("value", "abc\u00e9");
            Portal.click("提交");
            Portal.waitLoaded("file://m.lk");
            assertFalse(((Boolean) Phone.getStatic("lantenor.PayForm", "isProxy")).booleanValue());
            Portal.click("setProxy");
            Phone.waitFor(Boolean.TRUE, () -> Phone.getStatic("lantenor.PayForm", "isProxy"));
            Portal.click("继续");
            Portal.waitLoaded("/lkt/form.do");
            assertTrue(Portal.shows("/lkt/form.do"));
            assertTrue(Portal.shows("nick=cop"));
            // 'abcé' XOR the header's mistr 'cr2008', two hex digits a character
            assertTrue(Portal.shows("pwd=021051d9"));
            assertTrue(Portal.shows("sex=m"));
            assertTrue(Portal.shows("经网关转发，来自 127.0.0.1"));
            Image banner = (Image) ((Hashtable) Phone.get(Portal.page, "resData")).get("/lkt/img/banner.png");
            assertEquals(120, banner.getWidth());

            // The server's rootUrls replaces the list and is kept in RMS.
            assertEquals(ROOT_URLS, Phone.get(Portal.page, "rootUrls"));
            assertEquals(ROOT_URLS, Phone.call("lantenor.PayForm", "loadRootUrls", "gil_api_private", Integer.valueOf(7)));

            // A page with refresh-count reloads its refresh-url after that many seconds.
            Portal.click("社区首页");
            Portal.waitLoaded("file://i.lk");
            Portal.click("稍候自动跳转");
            Portal.waitLoaded("/lkt/page.do?refresh=3");
            assertTrue(Portal.shows("refresh=3"));
            Portal.waitLoaded("/lkt/page.do?from=refresh");
            assertTrue(Portal.shows("from=refresh"));

            // The download page: the right key opens the focused game's link.
            Portal.click("社区首页");
            Portal.waitLoaded("file://i.lk");
            Portal.click("下载更多游戏");
            Portal.waitLoaded("file://q.lk");
            assertEquals("下载游戏", ((Hashtable) Phone.get(Portal.page, "head")).get("rt"));
            Phone.set(Portal.page, "FOCUS_THIS", Portal.item("游戏B"));
            Phone.press(Phone.SOFT_RIGHT);
            Portal.waitLoaded("/lkt/game.do?id=2");
            assertTrue(Portal.shows("id=2"));

            // The next portal start uses the saved list.
            Phone.press(Phone.SOFT_LEFT);
            Phone.waitCurrent("GameCanvas");
            Phone.setStatic("lantenor.MainIntro", "mainCanvas", null);
            Phone.press(Phone.LEFT, Phone.LEFT);
            Portal.openFromMenu();
            assertEquals(ROOT_URLS, Phone.get(Portal.page, "rootUrls"));
        } finally {
            server.stop(0);
        }
    }
}
