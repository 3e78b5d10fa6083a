import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Hashtable;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import platform.PlatformServer;

/** The game's screenshot in the portal: its page, the upload, and the editor. */
public class ScreenshotTest {

    private static final File SCREENS = new File("target/screens-" + System.currentTimeMillis());

    @Test
    public void uploadAndEditTheScreenshot() throws Exception {
        HttpServer server = PlatformServer.start(SCREENS);
        try {
            Phone.startToMenu();
            Portal.openFromMenu();
            Image shot = (Image) Phone.getStatic("lantenor.MainIntro", "shotImage");
            Portal.click("分享游戏截图");
            Portal.waitLoaded("file://u.lk");
            assertSame(shot, ((Hashtable) Phone.get(Portal.page, "resData")).get("file://sns_shot.png"));
            assertEquals("上传", ((Hashtable) Phone.get(Portal.page, "head")).get("rt"));

            // 上传 posts the JPEG; the server saves it and answers with its size.
            Phone.press(Phone.SOFT_RIGHT);
            File saved = waitUpload(1);
            BufferedImage jpeg = ImageIO.read(saved);
            assertEquals(240, jpeg.getWidth());
            assertEquals(320, jpeg.getHeight());
            Portal.waitLoaded("/lkt/sns/screen/nf_s.do");
            assertEquals(saved.length() + " 字节的截图已上传", Phone.get(Portal.page, "message"));
            Phone.press(Phone.SELECT);

            // An encoding that fails shows its message and uploads nothing.
            Portal.click("后退");
            Portal.waitLoaded("file://u.lk");
            Phone.setStatic("lantenor.MainIntro", "shotImage", null);
            Phone.press(Phone.SOFT_RIGHT);
            Phone.waitFor("图片数据错误", () -> Phone.get(Portal.page, "message"));
            assertEquals(1, SCREENS.list().length);
            Phone.setStatic("lantenor.MainIntro", "shotImage", shot);
            Phone.press(Phone.SELECT);

            // Editing: the cursor moves by the step, '*' cycles the step and '#' the colour.
            Portal.click("编辑截图");
            Portal.waitLoaded("file://edit.lk");
            Phone.press(Phone.RIGHT, Phone.STAR, Phone.DOWN, Phone.POUND);
            Phone.waitFor(55, () -> intField("shapeX"));
            Phone.waitFor(65, () -> intField("shapeY"));
            Phone.waitFor(1, () -> intField("colorIndex"));

            // A rectangle from the shape palette: select starts it, arrows size it, select stores it.
            menu(1);
            Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT, Phone.SELECT, Phone.RIGHT, Phone.SELECT);
            Phone.waitFor(1, () -> intField("shapeCount"));
            assertShape(0, 2, 30, 15, 0);
            // A negative size becomes 5.
            Phone.press(Phone.SELECT, Phone.LEFT, Phone.LEFT, Phone.LEFT, Phone.SELECT);
            assertShape(1, 2, 5, 5, 0);

            // Text: the form stays open on blank text; OK draws the text where select puts it.
            menu(1);
            Phone.press(Phone.LEFT, Phone.SELECT);
            Form form = (Form) Phone.waitCurrent("javax.microedition.lcdui.Form");
            Phone.command(Portal.page, "ok");
            assertSame(form, Phone.current());
            ((TextField) form.get(0)).setString("GO");
            Phone.command(Portal.page, "ok");
            Phone.waitCurrent("lantenor.MainIntro");
            Phone.press(Phone.SELECT);
            Phone.waitFor(3, () -> intField("shapeCount"));
            assertEquals(3, ((int[][]) Phone.get(Portal.page, "shapes"))[2][0]);
            assertEquals("GO", ((String[]) Phone.get(Portal.page, "textItems"))[0]);

            // Undo drops the last shape; the colour palette picks a colour.
            menu(3);
            Phone.waitFor(2, () -> intField("shapeCount"));
            menu(4);
            Phone.press(Phone.RIGHT, Phone.RIGHT, Phone.SELECT);
            Phone.waitFor(2, () -> intField("colorIndex"));

            // Crop keeps the cursor's rectangle as the picture: 15 by 15 at the step, then two steps wider
        // and one taller.
            menu(2);
            Phone.press(Phone.SELECT, Phone.RIGHT, Phone.RIGHT, Phone.DOWN, Phone.SELECT);
            Phone.waitFor(45, () -> ((Image) Phone.getStatic("lantenor.MainIntro", "shotImage")).getWidth());
            Phone.waitFor(30, () -> ((Image) Phone.getStatic("lantenor.MainIntro", "shotImage")).getHeight());

            // A crop past the picture's edge, at the last rectangle's far corner, keeps it whole.
            menu(2);
            Phone.press(Phone.SELECT, Phone.SELECT);
            Phone.waitFor(Boolean.TRUE, () -> ((Byte) Phone.get(Portal.page, "toolType")).byteValue() != 10);
            assertEquals(45, ((Image) Phone.get(Portal.page, "editImage")).getWidth());

            // The right key makes the edited picture the screenshot, back on the screenshot page.
            Phone.press(Phone.SOFT_RIGHT);
            Portal.waitLoaded("file://u.lk");
            Image edited = (Image) Phone.getStatic("lantenor.MainIntro", "shotImage");
            assertSame(edited, ((Hashtable) Phone.get(Portal.page, "resData")).get("file://sns_shot.png"));
            assertEquals(45, edited.getWidth());
            Phone.press(Phone.SOFT_RIGHT);
            assertEquals(45, ImageIO.read(waitUpload(2)).getWidth());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Opens the editor's menu and picks the entry: step, shape, crop, undo, colour. The menu
     * opens on the entry picked last.
     */
    private static void menu(int entry) {
        Phone.press(Phone.SOFT_LEFT);
        Phone.waitFor(Boolean.TRUE, () -> Phone.get(Portal.page, "menuBox") != null);
        Hashtable box = (Hashtable) Phone.get(Portal.page, "menuBox");
        for (int i = Integer.parseInt((String) box.get("vid")); i != entry; i = (i + 1) % 5) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.SELECT);
    }

    private static void assertShape(int index, int kind, int width, int height, int fill) {
        // A shape is counted once it is stored.
        Phone.waitFor(Boolean.TRUE, () -> intField("shapeCount") > index);
        int[] shape = ((int[][]) Phone.get(Portal.page, "shapes"))[index];
        assertEquals(kind, shape[0]);
        assertEquals(width, shape[3]);
        assertEquals(height, shape[4]);
        assertEquals(fill, shape[6]);
    }

    private static int intField(String name) {
        return ((Integer) Phone.get(Portal.page, name)).intValue();
    }

    private static File waitUpload(int n) {
        File file = new File(SCREENS, "shot" + n + ".jpg");
        for (int i = 0; i < 100 && !file.exists(); i++) {
            Phone.pause(100);
        }
        assertTrue(file + " uploaded", file.exists());
        Phone.pause(300);
        return file;
    }
}
