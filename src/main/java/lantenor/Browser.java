package lantenor;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import json.JSONObject;

public abstract class Browser extends Canvas
  implements Runnable, CommandListener
{
  /**
   * Full-screen setting from init, restored on the canvas after the input form closes.
   */
  private boolean fullScreen = true;
  private MIDlet midlet;
  public int KEY_LEFT;
  public int KEY_RIGHT;
  public int scrW;
  public int scrH;
  public static String[] httpHeadMsg = { "lk_status", 
    "lk_value" };

  public String indexUrl = "";

  public String model = "";

  /**
   * Page header from the last "header" component: background colour, soft-key labels and URLs,
   * refresh settings, start time and the "mistr" key. All values are strings.
   */
  public Hashtable head;

  /**
   * Forms in page order. Each form's TAG_BODY holds line tables, and each line's TAG_BODY holds
   * item tables. Layout code splits and reinserts entries in this tree while painting.
   */
  public Vector forms;

  /**
   * Image cache keyed by source URL. DEFAULT_IMG as a value marks an entry that downAllRes has not
   * loaded yet.
   */
  public Hashtable resData;

  public int lineHeight = 0;

  /**
   * Top margin of the content area. moveY is clamped so it never exceeds this value, so the page's
   * top edge stops here.
   */
  public int startY = 20;

  /**
   * Palette passed to init. Every colour index in page data is looked up here by getColor, and
   * indices 0 to 9 are read directly, so it needs at least ten entries.
   */
  private int[] colors = null;

  /**
   * Index in forms of the form that holds the focused item. handleFocus sets it while drawing, and
   * Refurbish and handleFocus read it for submits and toggles.
   */
  public int tbIndex = 0;

  /**
   * Running y of the next form or line during a paint pass, in page coordinates before moveY is
   * added.
   */
  private int contentY = 0;

  /**
   * Running x within the current line. drawLine resets it, and each drawn item adds its width.
   */
  private int lineX = 0;

  /**
   * Total content height measured by the last paint. Scrolling limits and the scrollbar use it.
   */
  public int maxHeight = 0;

  public Command ok;

  public Command back;

  /**
   * Request to load next, built by addCurRequest with href, body, optional data and type.
   */
  public Hashtable curRequest;

  /**
   * Request that was current before the last goToConn. The "back" action reloads it.
   */
  public Hashtable preCurRequest;

  /**
   * Focused item table. It is always compared by identity against entries of focusList.
   */
  public Hashtable FOCUS_THIS = null;

  /**
   * Focusable items in draw order. focusListXY holds their screen boxes at the same indices.
   */
  public Vector focusList;

  public Vector focusListXY;

  /**
   * Focus command or phase: COLLECT records positions during paint, CREAN asks for a fresh
   * collection, and the other values are navigation or click requests that handleFocus consumes.
   */
  public byte focusState = 0;

  private long lastFocusTime = 0L;

  private long focusDelay = 50L;

  /**
   * Offset in pixels of the moving block in the loading bar.
   */
  public int runSize = 0;

  /**
   * Vertical scroll offset added to every content y. It starts at startY after a load and becomes
   * more negative as the page scrolls down.
   */
  public int moveY = 0;

  /**
   * Popup text. While it is non-null, the next key or tap only clears it.
   */
  public String message = null;

  public static final byte FOCUS_NULL = -1;

  public static final byte FOCUS_DOWN = 1;

  public static final byte FOCUS_UP = 2;

  public static final byte FOCUS_CLICK = 3;

  public static final byte FOCUS_CREAN = 4;

  public static final byte FOCUS_COLLECT = 5;

  public static final byte FOCUS_RIGHT = 6;

  public static final byte FOCUS_LEFT = 7;

  /**
   * Load phase: CONNECTION means a load is wanted, CONTENT means run is working, NOTHING means
   * idle. Input is ignored unless it is NOTHING.
   */
  public byte loadStep;

  public static final byte LOAD_STEP_NOTHING = 0;

  public static final byte LOAD_STEP_CONNECTION = 1;

  public static final byte LOAD_STEP_CONTENT = 2;

  /**
   * Pending action picked by input and carried out by the next Refurbish call.
   */
  public byte doStep;

  public static final byte DO_STEP_NOTHING = 0;

  public static final byte DO_STEP_INTOINPUT = 1;

  public static final byte DO_STEP_LINK = 2;

  public static final byte DO_STEP_SUBMIT = 3;

  public static final byte DO_STEP_MENU = 4;

  /**
   * Last game action. Refurbish feeds it to dealKeyPress at most about every 132 ms, so a held key
   * repeats until keyReleased clears it.
   */
  public static int keyCode = 0;

  public boolean isShowLoad = false;

  /**
   * Popup menu table with the same keys as a select item. It is shown while its status is "1".
   */
  public Hashtable menuBox;

  /**
   * Named strings from the header's "funstr" attribute, which holds "key=value" pairs separated by
   * "<br>".
   */
  public Hashtable funStrList = new Hashtable();

  public int pointX;

  public int pointY;

  public int movePointY;

  /**
   * True only after a press that was not taken by a popup, so dragging scrolls the page only in
   * that case.
   */
  private boolean pointerHeld = false;

  /**
   * Message box colours: fill, three nested borders, then text.
   */
  public int[] mesgColors;

  /**
   * Select box colours: fill, outer border, row border, selected-row fill, text of options with a
   * value, text of options with an empty value.
   */
  public int[] selectBoxColors;

  /**
   * Focused-item colours: background, fixed border and blinking border. -1 in the last two leaves
   * the item's own border.
   */
  public int[] focusColors;

  /**
   * Tap position inside an open select box. drawSelectBox reads it and resets it to 0 once a row
   * takes it.
   */
  private int pointerDownX;

  private int pointerDownY;

  private long lastKeyTime = 0L;

  /**
   * Soft-key labels and URLs saved by openSelectBox and put back by closeSelectBox.
   */
  private String savedRt = "";

  private String savedRtUrl = "";

  private String savedLt = "";

  private String savedLtUrl = "";

  /**
   * Blank 16 by 16 placeholder for images that are not loaded. It also marks pending entries in
   * resData.
   */
  public static Image DEFAULT_IMG = Image.createImage(16, 16);

  /**
   * Keys shared by the JSON components and the component tables. Table values are strings parsed
   * on each use, except TAG_BODY vectors and the Integer boxes from addXY.
   */
  public static String TAG_COMPONENT = "component";

  public static String TAG_BGCOLOR = "background-color";

  public static String TAG_WIDTH = "width";

  public static String TAG_HEIGHT = "height";

  public static String TAG_BODY = "body";

  public static String TAG_ACTION = "action";

  public static String TAG_TARGET = "target";

  public static String TAG_BORDERCOLOR = "bordercolor";

  public static String TAG_ALIGN = "align";

  public static String TAG_TYPE = "type";

  public static String TAG_VALUE = "value";

  public static String TAG_NAME = "name";

  public static String TAG_MAXLENGTH = "maxlength";

  public static String TAG_FORMAT = "format";

  public static String TAG_TEXT = "text";

  public static String TAG_FCOLOR = "color";

  public static String TAG_MOVEX = "moveX";

  public static String TAG_ASPECT = "aspect";

  public static String TAG_UNDERLINED = "underlined";

  public static String TAG_BORDERWIDTH = "borderwidth";

  public static String TAG_HREF = "href";

  public static String TAG_SRC = "src";

  public static String TAG_REFRESHCOUNT = "refresh-count";

  public static String TAG_REFRESHURL = "refresh-url";

  public static String TAG_STARTTIME = "st";

  public static String TAG_STARTX = "sx";

  public static String TAG_STARTY = "sy";

  public static String TAG_LT = "lt";

  public static String TAG_RT = "rt";

  public static String TAG_RTURL = "rturl";

  public static String TAG_LTURL = "lturl";

  public static String TAG_TEXTS = "texts";

  public static String TAG_VID = "vid";

  public static String TAG_ONCHANGE = "onchange";

  public static String TAG_VALUES = "values";

  public static String TAG_STATUS = "status";

  public static String TAG_CHECKED = "checked";

  public static String TAG_ENCRYPT = "encrypt";

  public static String TAG_MISTR = "mistr";

  public static String TAG_POPEDOM = "popedom";

  public static String TAG_ALT = "alt";

  public static String TAG_LSIZE = "lsize";

  public static String TAG_DATA = "data";

  public static final String CHECK_CHECKED = "checked";

  /**
   * Component names that renderByteArray dispatches on.
   */
  public static String VAL_HEADER = "header";

  public static String VAL_FORM = "form";

  public static String VAL_LINE = "p";

  public static String VAL_SUP = "sup";

  public static String VAL_MSG = "msg";

  /**
   * Item type values stored under TAG_TYPE and compared throughout drawing, focus and submit code.
   */
  public static final String TYPE_LABEL = "label";

  public static final String TYPE_IMG = "image";

  public static final String TYPE_INPUT = "input";

  public static final String TYPE_HIDDEN = "hidden";

  public static final String TYPE_RADIO = "radio";

  public static final String TYPE_CHECKBOX = "checkbox";

  public static final String TYPE_SELECT = "select";

  public static final String TYPE_SUMBIT = "submit";

  public static final String TYPE_LINK = "a";

  public static final String TYPE_DATA = "data";

  public static final byte NUMBER_0 = 0;

  public static final byte NUMBER_1 = 1;

  public static final byte NUMBER_2 = 2;

  public static final byte NUMBER_3 = 3;

  /**
   * Action names that Refurbish handles locally when the target is 2.
   */
  public static final String ACTION_REFURBISH = "rest";

  public static final String ACTION_SENDSMS = "sendsms";

  public static final String ACTION_BACK = "back";

  public static final Font STD_PLAIN_FONT = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

  private Form inputForm;

  private TextField inputField = null;

  /**
   * True while the input form is shown. toInputBox waits until commandAction sets it back to
   * false.
   */
  public boolean isHeightUI = false;

  /**
   * Lowercase digits only, so parse16ToInt skips uppercase hex letters.
   */
  private static char[] hexDigits = { 
    '0', '1', '2', '3', '4', '5', '6', '7', 
    '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

  public static String sentMitext = "";

  public static String sendSmsTag = "";

  /**
   * Sets up screen size, soft-key codes, palette-derived colours and the page template, then
   * queues the index page so the next Refurbish call starts loading it.
   */
  public void init(MIDlet midlet, int w, int h, int startY, int keyLeft, int keyRight, String indexUrl, String version, int[] colors, boolean isFullScreen)
  {
    setFullScreenMode(isFullScreen);
    this.midlet = midlet;
    this.scrW = w;
    this.scrH = h;
    this.KEY_LEFT = keyLeft;
    this.KEY_RIGHT = keyRight;

    this.startY = startY;

    // A width or height of 0 means the canvas's own size is used.
    if (this.scrW == 0) {
      this.scrW = getWidth();
    }
    if (this.scrH == 0) {
      this.scrH = getHeight();
    }
    this.indexUrl = indexUrl;
    this.colors = colors;
    // Derived colour sets are built only if a subclass has not set them already.
    if (this.mesgColors == null) {
      this.mesgColors = new int[] { colors[5], colors[1], colors[5], colors[5], colors[0] };
    }
    if (this.selectBoxColors == null) {
      this.selectBoxColors = new int[] { colors[0], colors[6], colors[2], colors[9], colors[1], colors[3] };
    }
    if (this.focusColors == null) {
      this.focusColors = new int[] { colors[9], -1, -1 };
    }
    this.fullScreen = isFullScreen;

    this.resData = new Hashtable();
    this.lineHeight = STD_PLAIN_FONT.getHeight();

    this.ok = new Command("OK", Command.OK, 0);
    this.back = new Command("BACK", Command.BACK, 1);
    // The template is read as one UTF string from a resource. "${v}" becomes the version, and run
    // later puts a page body in place of "${b}".
    this.model = getFile("/t.lk");
    this.model = replaceAllStr(this.model, "${v}", version);
    // curRequest is null if indexUrl is empty, so a load then fails in run and shows an error
    // message.
    this.curRequest = addCurRequest(indexUrl, null, null, 0);

    this.loadStep = LOAD_STEP_CONNECTION;
  }

  /**
   * Draws one frame in this order: background, title hook, forms, auto-refresh check, message box,
   * loading bar, soft-key bar, title hook again, scrollbar, popups. Any exception ends the frame
   * without output, for example when head is still null but forms is set.
   */
  protected void paint(Graphics g)
  {
    try {
      g.setClip(0, 0, this.scrW, this.scrH);
      g.setFont(STD_PLAIN_FONT);

      int bgcolor = -1;
      // The header colour is stored as a string, and -1 means no colour was given, so palette
      // entry 0 is used.
      bgcolor = this.head == null ? bgcolor : Integer.parseInt(this.head.get(TAG_BGCOLOR).toString());
      if (bgcolor == -1) {
        bgcolor = this.colors[0];
      }
      g.setColor(bgcolor);
      g.fillRect(0, 0, this.scrW, this.scrH);

      drawTitle(g, (byte) 1);

      this.contentY = 0;

      if (this.forms != null) {
        // Starting a collection pass: fresh vectors and COLLECT make handleFocus record every
        // focusable item with its box during this paint.
        if ((this.focusList == null) || (this.focusState == FOCUS_CREAN)) {
          this.focusList = new Vector();
          this.focusListXY = new Vector();
          this.focusState = FOCUS_COLLECT;
        }
        for (int i = 0; i < this.forms.size(); i++) {
          Hashtable form = (Hashtable)this.forms.elementAt(i);

          drawForm(g, form, i);
        }

        // Auto-refresh: run stores the load time under "st". For example, refresh-count 30 reloads
        // 30000 ms after the load. Resetting "st" to 0 makes it fire once per load, and without a
        // refresh URL the current request is loaded again.
        long time = Long.parseLong(this.head.get(TAG_STARTTIME).toString());
        long refresh = Long.parseLong(this.head.get(TAG_REFRESHCOUNT).toString()) * 1000L;
        if ((time > 0L) && (refresh > 0L) && (System.currentTimeMillis() - time >= refresh)) {
          if ((this.head.get(TAG_REFRESHURL) != null) && (!"".equals(this.head.get(TAG_REFRESHURL)))) {
            this.curRequest = addCurRequest(this.head.get(TAG_REFRESHURL).toString(), null, null, 0);
          }
          this.loadStep = LOAD_STEP_CONNECTION;
          this.head.put(TAG_STARTTIME, "0");
        }
      }

      // Content height for scroll limits. It is measured only when the pass has drawn every form.
      this.maxHeight = this.contentY;

      // One full pass is enough to collect focus boxes, so collection stops here.
      if (this.focusState == FOCUS_COLLECT) {
        this.focusState = FOCUS_NULL;
      }

      g.setClip(0, 0, this.scrW, this.scrH);

      int messageHeight = 0;
      int boxHeight = 0;
      // The message is wrapped to three quarters of the screen width, and the box is sized to the
      // widest wrapped line plus 6.
      if ((this.message != null) && (!this.message.equals(""))) {
        String[] mes = splitStringCN(this.message, STD_PLAIN_FONT, this.scrW / 4 * 3);
        int len = 0;
        for (int i = 0; i < mes.length; i++) {
          if (len < STD_PLAIN_FONT.stringWidth(mes[i])) {
            len = STD_PLAIN_FONT.stringWidth(mes[i]);
          }
        }
        len += 6;

        messageHeight = this.lineHeight * mes.length;
        boxHeight = messageHeight;

        int startX = (this.scrW - len) / 2;
        // Vertical centre of the box, moved up by the startY field. This local shadows that field.
        int startY = (this.scrH - boxHeight) / 2 - this.startY;

        g.setColor(this.mesgColors[0]);
        g.fillRect(startX - 6, startY - 2, len + 12, boxHeight + 4);

        g.setColor(this.mesgColors[1]);
        g.drawRect(startX - 6, startY - 2, len + 12, boxHeight + 4);

        g.setColor(this.mesgColors[2]);
        g.drawRect(startX - 5, startY - 1, len + 10, boxHeight + 2);

        g.setColor(this.mesgColors[3]);
        g.drawRect(startX - 4, startY, len + 8, boxHeight);

        g.setColor(this.mesgColors[4]);
        for (int i = 0; i < mes.length; i++) {
          g.drawString(mes[i], startX, startY + this.lineHeight * i, 0);
        }
      }

      // The loading bar is shown while a non-file page loads or when isShowLoad is set. It sits
      // below the message box if one is shown.
      if (((this.loadStep != LOAD_STEP_NOTHING) && (!getHashtableValue(TAG_HREF, this.curRequest).startsWith("file://"))) || (this.isShowLoad))
      {
        int width = this.scrW / 2;
        g.setClip(this.scrW - width >> 1, (this.scrH - 10 >> 1) + boxHeight / 2 + 10 - this.startY, width, 10);
        g.setColor(16777215);

        g.fillRect(this.scrW - width >> 1, (this.scrH - 10 >> 1) + boxHeight / 2 + 10 - this.startY, width - 1, 9);
        g.setColor(394086);
        g.drawRect(this.scrW - width >> 1, (this.scrH - 10 >> 1) + boxHeight / 2 + 10 - this.startY, width - 1, 9);

        g.setClip((this.scrW - width >> 1) + 2, (this.scrH - 10 >> 1) + 2 + boxHeight / 2 + 10 - this.startY, width - 4, 6);

        g.fillRect((this.scrW - width >> 1) + this.runSize, (this.scrH - 10 >> 1) + 2 + boxHeight / 2 + 10 - this.startY, width / 4, 6);

        // The block moves 2 pixels per frame and wraps when it reaches the bar width.
        this.runSize += 2;
        if (this.runSize >= width) {
          this.runSize = 0;
        }
      }

      drawButtom(g, this.head == null ? "" : this.head.get(TAG_LT).toString(), this.head == null ? "" : this.head.get(TAG_RT).toString());

      drawTitle(g, (byte) 2);

      // A 25-pixel scrollbar thumb is shown only when content is taller than the area above the
      // soft-key bar. With scrH 320 and lineHeight 14 the track is 279. maxHeight 1000 and moveY
      // -300 then give a thumb top of 300*279/721 = 116.
      if (this.maxHeight > this.scrH - (this.lineHeight + 2)) {
        g.setColor(this.colors[5]);
        int condition = -1 * this.moveY * (this.scrH - (this.lineHeight + 2) - 25) / (this.maxHeight - (this.scrH - (this.lineHeight + 2) - 25));
        // Once the page end is visible, the thumb is pinned to the bottom of the track.
        if (this.maxHeight + this.moveY <= this.scrH) {
          condition = this.scrH - (this.lineHeight + 2) - 25;
        }
        g.fillRect(this.scrW - 3, condition, 3, 25);
      }

      // Popups are drawn last so they cover the content and the soft-key bar.
      if ((this.FOCUS_THIS != null) && ("select".equals(this.FOCUS_THIS.get(TAG_TYPE))) && ("1".equals(this.FOCUS_THIS.get(TAG_STATUS))))
      {
        drawSelectBox(g, this.FOCUS_THIS);
      }
      if ((this.menuBox != null) && ("1".equals(this.menuBox.get(TAG_STATUS))))
        drawSelectBox(g, this.menuBox);
    }
    catch (Exception e)
    {
    }
  }

  /**
   * Fills the bottom bar of height lineHeight+2 and draws the left label 5 pixels from the left
   * edge and the right label right-aligned 5 pixels from the right edge.
   */
  public void drawButtom(Graphics g, String LT, String RT)
  {
    g.setColor(this.colors[7]);
    g.fillRect(0, this.scrH - (this.lineHeight + 2), this.scrW, this.lineHeight + 2);
    g.setColor(this.colors[0]);

    // With lineHeight equal to the font height, the spare height is 2, and 2 >> 2 gives a vertical
    // offset of 0.
    g.drawString(LT, 5, this.scrH - (this.lineHeight + 2) + (this.lineHeight + 2 - STD_PLAIN_FONT.getHeight() >> 2), 0);

    g.drawString(RT, this.scrW - 5 - STD_PLAIN_FONT.stringWidth(RT), this.scrH - (this.lineHeight + 2) + (this.lineHeight + 2 - STD_PLAIN_FONT.getHeight() >> 2), 0);
  }

  /**
   * Hook for subclasses, called with 1 before the content and with 2 after everything except
   * popups.
   */
  public void drawTitle(Graphics g, byte position)
  {
  }

  /**
   * Draws one form's lines. A form shorter than its declared height still reserves that height,
   * and a form taller than declared stores its measured height for later frames.
   */
  private void drawForm(Graphics g, Hashtable form, int tbIndex)
  {
    // getSize reads a negative value as a percentage of the screen height and anything else as
    // pixels.
    int height = getSize(this.scrH, Integer.parseInt(form.get(TAG_HEIGHT).toString()));

    int bgcolor = Integer.parseInt(form.get(TAG_BGCOLOR).toString());

    int startY = this.contentY;
    Vector vector = (Vector)form.get(TAG_BODY);

    // The clip top is clamped to 0, and near the screen bottom the clip height is cut to what
    // remains plus one line.
    g.setClip(0, this.contentY + this.moveY > 0 ? this.contentY + this.moveY : 0, this.scrW, this.contentY + height + this.moveY <= this.scrH ? height : this.scrH - this.contentY + this.lineHeight - this.moveY);

    if (bgcolor != -1) {
      g.setColor(bgcolor);
      g.fillRect(0, this.moveY + this.contentY, this.scrW, height);
    }

    if (vector != null) {
      for (int i = 0; i < vector.size(); i++) {
        Hashtable line = (Hashtable)vector.elementAt(i);

        drawLine(line, form, i, tbIndex, g);
      }
    }

    if (this.contentY - startY > height) {
      form.put(TAG_HEIGHT, String.valueOf(this.contentY - startY));
    } else {
      this.contentY = (startY + height);
    }
  }

  /**
   * Draws one line's background, border and items left to right, then advances contentY by the
   * line height even when the line is off screen, so the positions of later lines stay correct.
   */
  private void drawLine(Hashtable line, Hashtable form, int lineIndex, int tbIndex, Graphics g)
  {
    int height = getSize(this.scrH, Integer.parseInt(line.get(TAG_HEIGHT).toString()));

    int bgcolor = Integer.parseInt(line.get(TAG_BGCOLOR).toString());

    int bordercolor = Integer.parseInt(line.get(TAG_BORDERCOLOR).toString());

    // only lines that are at least partly on screen are drawn
    if ((this.contentY + this.moveY + height >= 0) && (this.contentY + this.moveY <= this.scrH)) {
      g.setClip(0, this.contentY + this.moveY > 0 ? this.contentY + this.moveY : 0, this.scrW, this.contentY + height + this.moveY <= this.scrH ? height : this.scrH - this.contentY + this.lineHeight - this.moveY);

      Vector vector = (Vector)line.get(TAG_BODY);
      int startY = this.contentY;

      if (bgcolor != -1) {
        g.setColor(bgcolor);
        g.fillRect(0, this.contentY + this.moveY, this.scrW, height);
      }
      if (bordercolor != -1) {
        g.setColor(bordercolor);
        g.drawRect(0, this.contentY + this.moveY, this.scrW - 1, height - 1);
      }
      // Items start at the left edge. Alignment within each item's own width comes from getStartX.
      this.lineX = 0;
      if (vector != null) {
        for (int i = 0; i < vector.size(); i++) {
          Hashtable item = (Hashtable)vector.elementAt(i);
          String type = item.get(TAG_TYPE).toString();
          if (type.equals("image")) {
            int width = getSize(this.scrW, Integer.parseInt(item.get(TAG_WIDTH).toString()));

            int itemHeight = getSize(this.scrH, Integer.parseInt(item.get(TAG_HEIGHT).toString()));

            String url = item.get(TAG_SRC).toString();
            int align = Integer.parseInt(item.get(TAG_ALIGN).toString());
            int bcolor = Integer.parseInt(item.get(TAG_BORDERCOLOR).toString());
            int bcolor1 = Integer.parseInt(item.get(TAG_BORDERCOLOR + "1").toString());

            // The placeholder is used until the image loads, so the item's size can grow once the
            // real image arrives.
            Image img = getResDataImg(url);
            // The item box grows to the image size plus 2 when the declared size is smaller.
            if (width < img.getWidth()) {
              width = img.getWidth() + 2;
            }
            if (itemHeight < img.getHeight()) {
              itemHeight = img.getHeight() + 2;
            }
            // Wrapping applies only when the image itself is narrower than the screen. A wider
            // image is drawn anyway and overflows.
            int remain = this.scrW - this.lineX;
            if ((remain < width) && (img.getWidth() < this.scrW))
            {
              // not enough room left: move the image and the items after it onto a new line
              if ((this.loadStep != LOAD_STEP_CONNECTION) && (this.loadStep != LOAD_STEP_CONTENT)) {
                // The new line copies this line's attributes, but it must get its own body vector
                // because copyObj shares values. The image and every item after it move there, and
                // the new line is inserted right after this one. The changes show from the next
                // frame.
                Hashtable newLine = copyObj(line);
                newLine.put(TAG_BODY, new Vector());
                Vector itemV = (Vector)newLine.get(TAG_BODY);
                itemV.addElement(copyObj(item));
                moveBackObjToLine(itemV, (Vector)line.get(TAG_BODY), i);
                moveLineToForm(newLine, (Vector)form.get(TAG_BODY), lineIndex);
              }
            }
            else
            {
              int imgStartX = this.lineX + getStartX(align, img.getWidth(), width);

              int imgStartY = this.moveY + this.contentY;

              g.setClip(imgStartX, imgStartY, img.getWidth(), img.getHeight());

              g.drawImage(img, imgStartX, imgStartY, 0);
              this.lineX += width;

              // A focused image uses palette entry 9 for both border rings.
              if (this.FOCUS_THIS == item) {
                bcolor = bcolor1 = this.colors[9];
              }
              if (bcolor != -1) {
                g.setColor(bcolor);
                g.drawRect(imgStartX, imgStartY, img.getWidth() - 1, img.getHeight() - 1);
              }
              if (bcolor1 != -1) {
                g.setColor(bcolor1);
                g.drawRect(imgStartX + 1, imgStartY + 1, img.getWidth() - 3, img.getHeight() - 3);
                g.drawRect(imgStartX + 2, imgStartY + 2, img.getWidth() - 5, img.getHeight() - 5);
              }
              // The line's stored height grows to its tallest item, so the next frame reserves
              // room for it.
              if (itemHeight > getSize(this.scrH, Integer.parseInt(line.get(TAG_HEIGHT).toString()))) {
                line.put(TAG_HEIGHT, String.valueOf(itemHeight));
              }
              // Only images with a non-empty href become focusable.
              if (!"".equals(item.get(TAG_HREF))) {
                handleFocus(item, imgStartX, imgStartY, img.getWidth(), img.getHeight(), tbIndex);
              }
            }
          } else if (!type.equals("hidden")) {
            drawItem(g, item, line, form, tbIndex, lineIndex, i);
          }
        }
      }
      if (this.contentY - startY > height) {
        line.put(TAG_HEIGHT, String.valueOf(this.contentY - startY));
      }
    }
    // contentY advances by the height read at the start of this call, so a height that grew during
    // this call is used from the next frame.
    this.contentY += height;
  }

  /**
   * Hook to change the text shown for an item type. drawString still receives the unfiltered text
   * as its content argument.
   */
  public String getFilterStr(String str, String type)
  {
    return str;
  }

  /**
   * Hook for custom text drawing. The default draws the text top-left anchored at the given point.
   */
  public void drawString(Graphics g, int fontColor, String itemStr, String content, int startX, int startY, String type)
  {
    g.drawString(itemStr, startX, startY, 0);
  }

  /**
   * Lays out and draws one non-image item at lineX. It may instead split the item onto a new line
   * and return without drawing. It writes the measured width and height back into the item, grows
   * the line's height and registers focusable items.
   */
  private void drawItem(Graphics g, Hashtable item, Hashtable line, Hashtable form, int tbIndex, int trIndex, int tdIndex)
  {
    String type = item.get(TAG_TYPE).toString();
    String alt = item.get(TAG_TEXT).toString();

    // Inputs and submits show their value, selects show the chosen option, and other types show
    // their text. For example, texts "A,B,C" with vid 1 show " B↓".
    if ((type.equals("submit")) || (type.equals("input")))
    {
      alt = item.get(TAG_VALUE).toString();
    }
    else if (type.equals("select")) {
      alt = " " + getString(item.get(TAG_TEXTS).toString(), Integer.parseInt(item.get(TAG_VID).toString()) + 1) + "↓";
    }

    String rawStr = alt;
    alt = getFilterStr(alt, type);

    // A missing font colour, stored as -1, falls back to 0.
    int fontColor = Integer.parseInt(item.get(TAG_FCOLOR).toString());
    if (fontColor == -1) {
      fontColor = 0;
    }
    int bgcolor = Integer.parseInt(item.get(TAG_BGCOLOR).toString());
    int bordercolor = Integer.parseInt(item.get(TAG_BORDERCOLOR).toString());
    int width = getSize(this.scrW, Integer.parseInt(item.get(TAG_WIDTH).toString()));

    int height = getSize(this.scrH, Integer.parseInt(item.get(TAG_HEIGHT).toString()));

    int align = Integer.parseInt(item.get(TAG_ALIGN).toString());

    int moveX = Integer.parseInt(item.get(TAG_MOVEX).toString());

    int aspect = Integer.parseInt(item.get(TAG_ASPECT).toString());

    // The box widens to fit the text, and non-empty text or an input gets at least one line of
    // height.
    if (STD_PLAIN_FONT.stringWidth(alt) > width)
    {
      width = STD_PLAIN_FONT.stringWidth(alt);
    }

    if ((this.lineHeight > height) && ((alt.length() > 0) || ("input".equals(type))))
    {
      height = this.lineHeight + 1;
    }

    g.setClip(this.lineX, this.contentY + this.moveY > 0 ? this.contentY + this.moveY : 0, width, this.contentY + height + this.moveY <= this.scrH ? height : this.scrH - this.contentY + this.lineHeight - this.moveY);

    int remain = this.scrW - this.lineX;
    // Inputs are narrowed to the width left on the line instead of wrapping.
    if ((type.equals("input")) && (width > remain)) {
      width = remain;
    }

    // Wrapping applies when the text does not fit and either the item is a label or at most half
    // the screen is left, or when the text contains a newline.
    if ((remain < STD_PLAIN_FONT.stringWidth(alt)) && ((type.equals("label")) || (remain <= this.scrW >> 1)) || (alt.indexOf("\n") != -1))
    {
      // While a page loads, wrapping is postponed and the item is not drawn in this frame.
      if ((this.loadStep == LOAD_STEP_CONNECTION) || (this.loadStep == LOAD_STEP_CONTENT)) {
        return;
      }

      // For a label, the first piece fills the rest of this line. The remaining text is split at
      // full screen width into copies of the item on a new line, and the item and everything after
      // it move down.
      Hashtable newLine = null;
      String prevStr = "";
      if (type.equals("label")) {
        String[] p = splitStringCN(alt, STD_PLAIN_FONT, remain);

        prevStr = p[0];
      }
      // A non-label keeps prevStr empty, so its whole text is split at screen width.
      String[] s = splitStringCN(alt.substring(prevStr.length(), alt.length()), STD_PLAIN_FONT, this.scrW);

      newLine = copyObj(line);
      newLine.put(TAG_BODY, new Vector());

      Vector itemV = (Vector)newLine.get(TAG_BODY);

      for (int i = 0; i < s.length; i++)
      {
        // An empty first piece, for example when the remaining text starts with a newline, adds no
        // item.
        if ((i != 0) || ((s[0] != null) && (!"".equals(s[0]))))
        {
          Hashtable newItem = copyObj(item);

          // When several pieces exist, each is padded with spaces up to the screen width so it
          // fills its row and pushes the next piece onto a new line.
          while ((s.length > 1) && (STD_PLAIN_FONT.stringWidth(s[i] + " ") <= this.scrW))
          {
            s[i] = (s[i] + " ");
          }
          newItem.put(TAG_TEXT, s[i]);
          itemV.addElement(newItem);
        }
      }
      // This removes the original item from the current line and appends the items that followed
      // it, after the new pieces.
      moveBackObjToLine(itemV, (Vector)line.get(TAG_BODY), tdIndex);

      moveLineToForm(newLine, (Vector)form.get(TAG_BODY), trIndex);

      // The first piece replaces the original item at the end of the current line.
      if (!"".equals(prevStr)) {
        Hashtable newItem = copyObj(item);
        newItem.put(TAG_TEXT, prevStr);
        ((Vector)line.get(TAG_BODY)).addElement(newItem);
      }
      return;
    }

    // startX aligns the text within the item box; stringWidth is then capped at the space left on
    // the line.
    int startX = this.lineX + getStartX(align, STD_PLAIN_FONT.stringWidth(alt), width);

    int startY = this.contentY + this.moveY;

    int stringWidth = STD_PLAIN_FONT.stringWidth(alt);
    if (stringWidth > remain) {
      stringWidth = remain;
      width = remain;
    }
    int remain2 = remain - stringWidth;

    // A focused item uses the focus background. If a blinking colour is set, the border switches
    // to it during the second half of each second.
    if (this.FOCUS_THIS == item)
    {
      bgcolor = this.focusColors[0];

      if (this.focusColors[1] != -1) {
        bordercolor = this.focusColors[1];
      }
      if ((this.focusColors[2] != -1) && (System.currentTimeMillis() % 1000L > 500L)) {
        bordercolor = this.focusColors[2];
      }
      // Text wider than its visible space scrolls: moveX drops 1 per frame until the text end is
      // 10 pixels short of the right edge, then rises until it passes 10. The offset and direction
      // are stored in the item between frames.
      if (STD_PLAIN_FONT.stringWidth(alt) > stringWidth)
      {
        if (aspect == 0) {
            --moveX;
          if (moveX + STD_PLAIN_FONT.stringWidth(alt) < remain2 + stringWidth - 10) {
            aspect = 1;
          }
        }
        else {
          moveX++;
          if (moveX > 10) {
            aspect = 0;
          }
        }
        item.put(TAG_MOVEX, String.valueOf(moveX));
        item.put(TAG_ASPECT, String.valueOf(aspect));
      }
    }
    else {
      // An item without focus starts again from an unscrolled position.
      item.put(TAG_MOVEX, String.valueOf(0));
      item.put(TAG_ASPECT, String.valueOf(0));
    }

    int borderStyle = Integer.parseInt(item.get(TAG_BORDERWIDTH).toString());

    if (bgcolor != -1) {
      g.setColor(bgcolor);
          // With border width 0, plain text items get background only behind the text, while
          // controls fill their whole box.
          g.fillRect((borderStyle == 0) && (!"input".equals(type)) && (!"select".equals(type)) && (!"radio".equals(type)) && (!"checkbox".equals(type)) ? startX : this.lineX, this.contentY + this.moveY, (borderStyle == 0) && (!"input".equals(type)) && (!"select".equals(type)) && (!"radio".equals(type)) && (!"checkbox".equals(type)) ? stringWidth : width, height);
    }

    if (bordercolor != -1) {
      g.setColor(bordercolor);
      g.drawRect((borderStyle == 0) && (!"input".equals(type)) && (!"select".equals(type)) ? startX : this.lineX, this.contentY + this.moveY, (borderStyle == 0) && (!"input".equals(type)) && (!"select".equals(type)) ? stringWidth - 1 : width - 1, height - 1);
    }

    g.setColor(fontColor);

    // Format 2 hides a non-empty input value behind a fixed mask.
    if ((type.equals("input")) && (Integer.parseInt(item.get(TAG_FORMAT).toString()) == 2) && (!"".equals(alt)))
    {
      alt = "******";
    }
    // Input text is wrapped to the box width, and each row is placed lineHeight+2 below the
    // previous one.
    if ("input".equals(type)) {
      String strs[] = splitStringCN(alt, STD_PLAIN_FONT, width - 2);

      for (int i = 0; i < strs.length; i++)
        drawString(g, fontColor, strs[i], rawStr, startX + 2, startY + (this.lineHeight + 2 - STD_PLAIN_FONT.getHeight() >> 1) + (this.lineHeight + 2) * i, type);
    }
    else
    {
      drawString(g, fontColor, alt, rawStr, moveX + startX + (type.equals("input") ? 2 : 0), startY + (this.lineHeight - STD_PLAIN_FONT.getHeight() >> 1) + 1, type);
    }

    // The radio ring is drawn around a point near the left of the box, and a dot inside it shows
    // the "checked" state.
    if (type.equals("radio")) {
      g.setColor(this.colors[6]);
      int x = moveX + startX + height / 2 - 2;
      int y = startY + height / 2 - 1;
      g.drawArc(x - 6, y - 6, 12, 12, 0, 360);
      g.drawArc(x - 5, y - 5, 10, 10, 0, 360);

      g.setColor(this.colors[1]);
      if ("checked".equals(item.get(TAG_CHECKED))) {
        g.fillArc(x - 2, y - 2, 6, 6, 0, 360);
      }
    }
    // The checkbox is a square inset in the item box, and a filled inner square shows the
    // "checked" state.
    if (type.equals("checkbox")) {
      g.setColor(this.colors[6]);
      g.fillRect(startX + 2, startY + 2, height - 4, height - 4);

      g.setColor(this.colors[0]);
      g.fillRect(startX + 3, startY + 3, height - 6, height - 6);
      if ("checked".equals(item.get(TAG_CHECKED))) {
        g.setColor(this.colors[1]);
        g.fillRect(startX + 5, startY + 5, height - 10, height - 10);
      }
    }

    // Only links whose underlined value is "0" get a line under their text.
    if ((type.equals("a")) && (item.get(TAG_UNDERLINED) != null) && ("0".equals(item.get(TAG_UNDERLINED))))
    {
      g.drawLine(startX, startY + (this.lineHeight - STD_PLAIN_FONT.getHeight() >> 1) + STD_PLAIN_FONT.getHeight() - 1, startX + stringWidth, startY + (this.lineHeight - STD_PLAIN_FONT.getHeight() >> 1) + STD_PLAIN_FONT.getHeight() - 1);
    }

    if (this.lineX + width > this.scrW) {
      width = this.scrW - remain2;
    }
    this.lineX += width;
    // Measured size is stored as positive pixels, so later frames use the measured width and
    // height instead of percentages.
    item.put(TAG_WIDTH, String.valueOf(width));
    item.put(TAG_HEIGHT, String.valueOf(height));

    if (height > getSize(this.scrH, Integer.parseInt(line.get(TAG_HEIGHT).toString()))) {
      line.put(TAG_HEIGHT, String.valueOf(height));
    }

    // Labels never take focus. Every other drawn item is passed to handleFocus for collection or
    // click handling.
    if (!type.equals("label"))
      handleFocus(item, startX, startY, width, height, tbIndex);
  }

  /**
   * Draws a select popup or menu from the comma lists texts and values and highlights row vid.
   * Placement comes from "sx": 0 centres the box, 1 puts it bottom-left above the soft-key bar, 2
   * bottom-right. A stored tap on an enabled row selects it here.
   */
  public void drawSelectBox(Graphics g, Hashtable box)
  {
    if ((box == null) || ("".equals(box.get(TAG_TEXTS)))) {
      return;
    }

    // Option i needs a matching entry i in values.
    String[] texts = splitString(box.get(TAG_TEXTS).toString(), ",");
    String[] values = splitString(box.get(TAG_VALUES).toString(), ",");
    if ((texts == null) || (texts.length <= 0)) return;

    int vid = Integer.parseInt(box.get(TAG_VID).toString());

    int width = 0;
    int height = texts.length * this.lineHeight;

    for (int i = 0; i < texts.length; i++) {
      if (width < STD_PLAIN_FONT.stringWidth(texts[i])) {
        width = STD_PLAIN_FONT.stringWidth(texts[i]);
      }
    }
    width += 10;

    int startX = 0;
    int startY = 0;
    int startFlag = Integer.parseInt(box.get(TAG_STARTX).toString());

    // Any other sx value leaves the box at the top-left corner.
    if (startFlag == 0)
    {
      startX = (this.scrW - width) / 2;
      startY = (this.scrH - height) / 2;
    } else if (startFlag == 1) {
      startX = 1;
      startY = this.scrH - this.lineHeight - texts.length * this.lineHeight - 6;
    } else if (startFlag == 2) {
      startX = this.scrW - width - 2;
      startY = this.scrH - this.lineHeight - texts.length * this.lineHeight - 6;
    }

    g.setClip(startX - 2, startY - 1, width + 5, height + 3);

    g.setColor(this.selectBoxColors[0]);
    g.fillRect(startX - 2, startY - 1, width + 4, height + 2);

    g.setColor(this.selectBoxColors[1]);
    g.drawRect(startX - 2, startY - 1, width + 4, height + 2);

    for (int i = 0; i < texts.length; i++)
    {
      if (i == vid) {
        g.setColor(this.selectBoxColors[3]);
        g.fillRect(startX, startY + i * this.lineHeight + 1, width + 1, this.lineHeight - 1);
      }

      g.setColor(this.selectBoxColors[2]);
      g.drawRect(startX - 1, startY + this.lineHeight * i, width + 2, this.lineHeight);

      // Options with an empty value are drawn in the disabled colour and cannot be chosen by tap
      // or arrow keys.
      if ("".equals(values[i]))
        g.setColor(this.selectBoxColors[5]);
      else {
        g.setColor(this.selectBoxColors[4]);
      }
      g.drawString(texts[i], startX + 5, startY + i * this.lineHeight + 1, 0);

      // A tap inside an enabled row selects it and sets keyCode to FIRE. The next Refurbish call
      // then confirms it through dealSelectBox. The tap point is reset so one tap is handled once.
      if ((this.pointerDownX >= startX + 1) && (this.pointerDownX <= startX + width) && (this.pointerDownY >= startY + i * this.lineHeight + 1) && (this.pointerDownY < startY + (i + 1) * this.lineHeight) && (!"".equals(values[i])))
      {
        box.put(TAG_VID, String.valueOf(i));
        keyCode = Canvas.FIRE;
        this.pointerDownX = 0;
        this.pointerDownY = 0;
      }
    }
  }

  /**
   * Returns the cached image for a source or the placeholder. The try covers lookups that throw,
   * such as a null URL.
   */
  public Image getResDataImg(String url)
  {
    Image result = null;
    try {
      result = (Image)this.resData.get(url);
    }
    catch (Exception e)
    {
    }
    if (result == null) {
      result = DEFAULT_IMG;
    }
    return result;
  }

  /**
   * Serves two callers. During paint, with an item, it records focus boxes in the COLLECT phase or
   * handles a click on the focused item. From dealKeyPress, with null, it carries out navigation
   * requests by moving FOCUS_THIS and moveY, then sets CREAN so the next paint collects boxes
   * again.
   */
  private void handleFocus(Hashtable item, int startX, int startY, int width, int height, int tbIndex)
  {
    if (this.focusList == null) {
      return;
    }

    // Recording is done in draw order, so index order in focusList is top-to-bottom, left-to-right
    // order.
    if ((this.focusState == FOCUS_COLLECT) && (item != null))
    {
      this.focusList.addElement(item);
      this.focusListXY.addElement(addXY(startX, startY, width, height));
    }
    else
    {
      // With nothing focused, the first focusable item takes focus.
      if ((this.FOCUS_THIS == null) && (this.focusList != null) && (this.focusList.size() > 0))
      {
        this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(0));
      }

      // tbIndex follows the form in which the focused item is drawn.
      if ((item != null) && (this.FOCUS_THIS == item)) {
        this.tbIndex = tbIndex;
      }
      if (System.currentTimeMillis() < this.focusDelay) {
        return;
      }
      // Focus on an item that is no longer listed, for example after a reload, is dropped and a
      // new collection is asked for.
      if ((this.FOCUS_THIS != null) && (getFocusInfo(this.FOCUS_THIS) == null))
      {
        this.FOCUS_THIS = null;
        this.focusState = FOCUS_CREAN;
      }

      // LEFT pages up. With moveY at 0 it focuses the first item instead. Otherwise it scrolls up
      // by the visible height, limited at startY.
      if (this.focusState == FOCUS_LEFT)
      {
        if (this.moveY == 0) {
          if ((this.focusList != null) && (this.focusList.size() > 0))
          {
            this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(0));
          }
        }
        else {
          this.moveY += this.scrH - this.lineHeight - this.startY;

          if (this.moveY > this.startY) {
            this.moveY = this.startY;
          }
          this.FOCUS_THIS = null;
          this.focusState = FOCUS_CREAN;
        }
      }
      // RIGHT pages down by the visible height, for example 320-14-20 = 286 pixels, without
      // passing the page end, and focuses the last collected item. With nothing further to scroll
      // it only focuses the last item, or becomes DOWN when the list is empty.
      if (this.focusState == FOCUS_RIGHT)
      {
        if ((this.maxHeight > this.scrH - this.lineHeight - this.startY) && (this.maxHeight + this.moveY > this.scrH - this.lineHeight - this.startY))
        {
          this.moveY -= this.scrH - this.lineHeight - this.startY;

          if (this.maxHeight + this.moveY < this.scrH - this.lineHeight - this.startY) {
            this.moveY = (this.scrH - this.lineHeight - this.startY - this.maxHeight);
          }
          if ((this.focusList != null) && (this.focusList.size() > 0))
            this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(this.focusList.size() - 1));
          else {
            this.FOCUS_THIS = null;
          }
          this.focusState = FOCUS_CREAN;
        } else if ((this.focusList != null) && (this.focusList.size() > 0)) {
          this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(this.focusList.size() - 1)); } else {
            this.focusState = FOCUS_DOWN;
          }
      }

      // DOWN moves to the next item in list order. At the last item, or with no focus, it scrolls
      // one line while content remains below.
      if (this.focusState == FOCUS_DOWN)
      {
        int[] focusInfo = getFocusInfo(this.FOCUS_THIS);
        if ((focusInfo == null) || ((this.focusList != null) && (focusInfo != null) && (focusInfo[4] == this.focusList.size() - 1)))
        {
          if (this.maxHeight + this.moveY > this.scrH - this.lineHeight - this.startY)
            this.moveY -= this.lineHeight;
        }
        else
        {
          this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(focusInfo[4] + 1));
        }

        // If the item just left extends below the visible area, the page also scrolls one line.
        if ((focusInfo != null) && (focusInfo[1] + focusInfo[3] > this.scrH - this.lineHeight - this.startY))
        {
          this.moveY -= this.lineHeight;
        }

        this.focusState = FOCUS_CREAN;
      }
      // UP moves to the previous item. At the first item it scrolls one line up, limited at
      // startY.
      if (this.focusState == FOCUS_UP)
      {
        int[] focusInfo = getFocusInfo(this.FOCUS_THIS);
        if ((focusInfo == null) || (focusInfo[4] == 0))
        {
          if (this.moveY < this.startY) {
            this.moveY += this.lineHeight;
          }
          if (this.moveY > this.startY)
            this.moveY = this.startY;
        }
        else
        {
          this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(focusInfo[4] - 1));
        }
        if ((focusInfo != null) && (focusInfo[1] < this.startY)) {
          this.moveY += this.lineHeight;
        }
        this.focusState = FOCUS_CREAN;
      }
      // Whatever the navigation did, the page top never goes below startY.
      if (this.moveY > this.startY) {
        this.moveY = this.startY;
      }

      if (this.FOCUS_THIS != null) {
        if (this.FOCUS_THIS == item) {
          // A click is handled only when paint reaches the focused item, so FOCUS_CLICK waits
          // until that item is drawn.
          if (this.focusState == FOCUS_CLICK)
          {
            String type = item.get(TAG_TYPE).toString();
            if (type.equals("select")) {
              openSelectBox(item);
              this.focusState = FOCUS_CREAN;
              keyCode = 0;
              return;
            }
            // Radio and checkbox clicks change their checked state at once through submitTAble
            // without loading anything.
            if ((type.equals("radio")) || (type.equals("checkbox")))
            {
              Hashtable form = (Hashtable)this.forms.elementAt(this.tbIndex);
              if (form != null) {
                submitTAble(form, item);
              }
              this.focusState = FOCUS_CREAN;
              keyCode = 0;
              return;
            }
            if ((type.equals("a")) || (("image".equals(type)) && (!"".equals(item.get(TAG_HREF)))))
            {
              this.doStep = DO_STEP_LINK;
            }
            else if (type.equals("submit"))
            {
              this.doStep = DO_STEP_SUBMIT;
            } else if (type.equals("input"))
            {
              // popedom 1 makes an input read-only: the click shows its alt text instead of
              // opening the editor.
              if (1 == Integer.parseInt(item.get(TAG_POPEDOM).toString()))
              {
                this.message = item.get(TAG_ALT).toString();
              } else {
                this.doStep = DO_STEP_INTOINPUT;
                keyCode = 0;
              }
            }
            this.focusState = FOCUS_CREAN;
          }
        }
      }
    }
  }

  /**
   * Loads the page named by curRequest on its own thread and replaces the tree. Errors end the
   * load and show "ERR:" and the exception as the message.
   */
  public void run()
  {
    try
    {
      keyCode = 0;

      // A false result from the subclass cancels the load and leaves the current page in place.
      if (!doOtherThing(this.loadStep)) {
        this.loadStep = LOAD_STEP_NOTHING;
        return;
      }

      this.loadStep = LOAD_STEP_CONTENT;

      String content = null;
      String url = getHashtableValue(TAG_HREF, this.curRequest);
      if (url.startsWith("file://")) {
        String b = getFile(url.substring(6, url.length()));
        content = replaceAllStr(this.model, "${b}", b);
      }
      else {
        content = flushRequest(0, this.curRequest, this.model);
      }

      // The subclass may change the text before it is parsed.
      content = dealTxt(url, content);

      this.message = null;

      renderByteArray(content);

      dealPage();

      // Images are fetched after parsing, so the page can first be drawn with placeholders.
      downAllRes();

      this.runSize = 0;

      // A new page is shown from its top.
      this.moveY = this.startY;

      initPayRms();

      this.loadStep = LOAD_STEP_NOTHING;

      this.focusState = FOCUS_CREAN;
      // The load time starts the auto-refresh timer checked in paint.
      if (this.head != null) {
        this.head.put(TAG_STARTTIME, String.valueOf(System.currentTimeMillis()));
      }

      // Focus is reset again after a short pause, so the boxes are collected from a paint of the
      // finished page.
      sleep(150L);
      this.focusState = FOCUS_CREAN;
    }
    catch (Exception e)
    {
      this.loadStep = LOAD_STEP_NOTHING;
      this.message = ("ERR:" + e.toString());
    }
  }

  public void downAllRes()
  {
    Enumeration keys = this.resData.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      // Only entries still marked with the placeholder are fetched, so cached images are not
      // downloaded again.
      if (this.resData.get(key) == DEFAULT_IMG)
        try {
          if (key.startsWith("file://")) {
            this.resData.put(key, createImage(key.substring(6, key.length())));
          }
          else
          {
            byte[] result = null;
            result = getHttpData(key, null, "image");
            // Five bytes or fewer are treated as no image.
            if ((result != null) && (result.length > 5)) {
              Image img = null;
              int times = 0;
              // Decoding is tried up to three times, one second apart.
              while (times < 3) {
                try {
                  img = Image.createImage(result, 0, result.length);
                  break;
                } catch (Exception e) {
                  sleep(1000L);
                  times++;
                }
              }
              if (img != null)
                this.resData.put(key, img);
            }
          }
        }
        catch (Exception e)
        {
        }
    }
  }

  /**
   * Parses the page JSON array in order. A header starts a new page, a form adds a form, "p" adds
   * a line to the last form, "msg" sets the message, and any other component is added to the last
   * line of the last form. An exception stops parsing, and what was added so far remains.
   */
  public void renderByteArray(String content)
  {
    try
    {
      JSONObject json = new JSONObject();
      json.newJSONArray(content);
      for (int i = 0; i < json.length(); i++) {
        JSONObject tmpJson = (JSONObject)json.get(i);
        String tmpComponent = tmpJson.getString(TAG_COMPONENT);
        if (tmpComponent.equals(VAL_HEADER)) {
          this.head = addHead(tmpJson);
          this.forms = new Vector();
          this.menuBox = null;
          // A new header clears cached images except URLs containing "sns_", which stay across
          // pages.
          if (this.resData != null) {
            Enumeration keys = this.resData.keys();
            while (keys.hasMoreElements()) {
              String key = (String)keys.nextElement();
              if ((key != null) && (key.indexOf("sns_") < 0))
              {
                this.resData.remove(key);
              }
            }
          }
        } else if (tmpComponent.equals(VAL_FORM)) {
          Hashtable form = addForm(tmpJson);
          this.forms.addElement(form);
        } else if (tmpComponent.equals(VAL_LINE)) {
          Hashtable line = addLine(tmpJson);
          Vector v = (Vector)((Hashtable)this.forms.elementAt(this.forms.size() - 1)).get(TAG_BODY);

          v.addElement(line);
        } else if (tmpComponent.equals(VAL_MSG)) {
          if ((tmpJson.get(TAG_TEXT) != null) && (!"".equals(tmpJson.get(TAG_TEXT)))) {
            this.message = tmpJson.get(TAG_TEXT).toString();
          }
        }
        else {
          // Items need a preceding form and line. Without them this throws and parsing stops.
          Vector lineV = (Vector)((Hashtable)this.forms.elementAt(this.forms.size() - 1)).get(TAG_BODY);

          Vector itemV = (Vector)((Hashtable)lineV.elementAt(lineV.size() - 1)).get(TAG_BODY);

          if (tmpComponent.equals(TYPE_INPUT)) {
            itemV.addElement(addInputBox(tmpJson));
          }
          if (tmpComponent.equals(TYPE_LABEL)) {
            itemV.addElement(addLabel(tmpJson));
          }
          if (tmpComponent.equals(TYPE_HIDDEN)) {
            itemV.addElement(addHidden(tmpJson));
          }
          if (tmpComponent.equals(TYPE_SUMBIT)) {
            itemV.addElement(addSumbit(tmpJson));
          }
          if (tmpComponent.equals(TYPE_LINK)) {
            itemV.addElement(addLink(tmpJson));
          }
          // An image source is registered with the placeholder so downAllRes fetches it. An
          // already cached source is kept.
          if (tmpComponent.equals(TYPE_IMG)) {
            Hashtable imgHt = addImg(tmpJson);
            if ((!imgHt.get(TAG_SRC).equals("")) && (this.resData.get(imgHt.get(TAG_SRC)) == null))
            {
              this.resData.put(imgHt.get(TAG_SRC), DEFAULT_IMG);
            }
            itemV.addElement(imgHt);
          }

          if (tmpComponent.equals("select")) {
            itemV.addElement(addSelectBox(tmpJson));
          }

          if (tmpComponent.equals("radio")) {
            itemV.addElement(addRadio(tmpJson));
          }

          if (tmpComponent.equals("checkbox"))
            itemV.addElement(addcheckBox(tmpJson));
        }
      }
    }
    catch (Exception e) {
      e.printStackTrace();
      this.loadStep = LOAD_STEP_NOTHING;
    }
  }

  /**
   * Hook run first by Refurbish. Returning true skips the whole tick.
   */
  public boolean doOtherRefurbish()
  {
    return false;
  }

  /**
   * One tick of the browser's main loop. It starts a pending load, carries out a pending doStep,
   * repeats a held key and repaints. Exceptions end the tick without effect.
   */
  public void Refurbish()
  {
    try {
      if (doOtherRefurbish()) {
        return;
      }
      // loadStep becomes CONTENT before the thread starts, so later ticks do not start a second
      // load.
      if (this.loadStep == LOAD_STEP_CONNECTION) {
        this.loadStep = LOAD_STEP_CONTENT;
        new Thread(this).start();
        return;
      }

      switch (this.doStep) {
      // The input editor blocks this tick in toInputBox until OK or BACK is chosen. The edited
      // value is then already stored in the item by commandAction.
      case DO_STEP_INTOINPUT:
        {
          String value = this.FOCUS_THIS.get(TAG_VALUE).toString();
          int maxLen = Integer.parseInt(this.FOCUS_THIS.get(TAG_MAXLENGTH).toString());
          Command okCmd = this.ok;
          Command backCmd = this.back;
          int format = Integer.parseInt(this.FOCUS_THIS.get(TAG_FORMAT).toString());
          String itemStr = "";
          Form form = new Form("输入");
          int constraints = TextField.ANY;

          // Format 1 allows decimal input, 3 phone numbers, and 0, 2 or other values any text.
          // Format 2 is only masked when drawn.
          switch (format) {
          case 0:
          	constraints = TextField.ANY;
          	break;
          case 1:
          	constraints = TextField.DECIMAL;
          	break;
          case 2:
          	constraints = TextField.ANY;
          	break;
          case 3:
          	constraints = TextField.PHONENUMBER;
          	break;
          default:
          	break;
          }

          this.inputField = new TextField(itemStr, value, maxLen, constraints);
          
          form.append(this.inputField);

          form.addCommand(okCmd);
          form.addCommand(backCmd);
          form.setCommandListener(this);
          this.inputForm = form;
          toInputBox(this.inputForm);

          this.doStep = DO_STEP_NOTHING;
          break;
        }
      // Links, submits and menu choices all send the current form's fields. They differ only in
      // where action and target come from.
      case DO_STEP_LINK:
      case DO_STEP_SUBMIT:
      case DO_STEP_MENU:
        {
          Hashtable form = (Hashtable)this.forms.elementAt(this.tbIndex);
          if (form != null) {
            String action = "";
            int target = 0;
            if (this.doStep == DO_STEP_LINK) {
              if (("a".equals(this.FOCUS_THIS.get(TAG_TYPE))) || ("image".equals(this.FOCUS_THIS.get(TAG_TYPE))))
              {
                action = this.FOCUS_THIS.get(TAG_HREF).toString();
                target = Integer.parseInt(this.FOCUS_THIS.get(TAG_TARGET).toString());
              }
              else if ("select".equals(this.FOCUS_THIS.get(TAG_TYPE))) {
                // A select sends its chosen option value, and its onchange value minus 1 selects
                // the target. For example, onchange 1 gives target 0, a normal load.
                action = splitString(this.FOCUS_THIS.get(TAG_VALUES).toString(), ",")[Integer.parseInt(this.FOCUS_THIS.get(TAG_VID).toString())];

                target = Integer.parseInt(this.FOCUS_THIS.get(TAG_ONCHANGE).toString()) - 1;
              }
            }
            else if (this.doStep == DO_STEP_SUBMIT) {
              action = form.get(TAG_ACTION).toString();
              target = Integer.parseInt(form.get(TAG_TARGET).toString());
            } else if (this.doStep == DO_STEP_MENU) {
              // Menu choices always use target 2, the locally handled actions.
              action = splitString(this.menuBox.get(TAG_VALUES).toString(), ",")[Integer.parseInt(this.menuBox.get(TAG_VID).toString())];

              target = 2;
            }

            if (!action.equals(""))
            {
              // Parameters are joined with "&". For example, action "x.do" with a=1 and b=2 gives
              // "a=1&b=2", while "x.do?y=3" gives "&a=1&b=2" to append.
              Vector parms = submitTAble(form, null);

              StringBuffer sf = new StringBuffer();
              if (parms != null) {
                for (int i = 0; i < parms.size(); i++) {
                  if ((i == 0) && (action.indexOf("?") == -1))
                    sf.append(parms.elementAt(i).toString());
                  else {
                    sf.append("&" + parms.elementAt(i).toString());
                  }
                }
              }

              // Target 0 loads the action as the next page, 1 hands it to the platform, and 2 runs
              // sendsms, rest or back locally. Any other target does nothing.
              switch (target) {
              case 0:
                goToConn(action, sf.toString(), null, 0);
                break;
              case 1:
                jumpWap(this.midlet, action, sf.toString());
                this.doStep = DO_STEP_NOTHING;
                break;
              case 2:
                if (action.equals("sendsms")) {
                  sendFormSms(parms);
                } else if (action.equals("rest")) {
                  this.loadStep = LOAD_STEP_CONNECTION;
                } else if ((action.equals("back")) && (this.preCurRequest != null)) {
                  this.curRequest = this.preCurRequest;
                  this.loadStep = LOAD_STEP_CONNECTION;
                }

                // After a local action the subclass gets the triggering item, or the menu, with
                // the action and parameters.
                setLocal(this.doStep == DO_STEP_MENU ? this.menuBox : this.FOCUS_THIS, action, sf.toString());

                this.doStep = DO_STEP_NOTHING;
              }
            }
          }

          this.doStep = DO_STEP_NOTHING;
          break;
        }
      default:
        break;
      }

      // Key repeat: while keyCode is held, dealKeyPress runs again about every 132 ms with a raw
      // key of 0.
      if (System.currentTimeMillis() - this.lastKeyTime > 132L) {
        this.lastKeyTime = System.currentTimeMillis();
        dealKeyPress(keyCode, 0);
      }

      repaint();
      serviceRepaints();
    } catch (Exception e) {
    }
  }

  /**
   * Scrolls by twice the finger's movement. For example, moving up 10 pixels lowers moveY by 20.
   * The value is clamped between the page end and startY, and focus is then collected again.
   */
  public void pointerDragged(int x, int y) {
    if ((this.loadStep != LOAD_STEP_NOTHING) || (!this.pointerHeld)) return;

    this.movePointY = (this.pointY - y);

    if (this.maxHeight > this.scrH - this.lineHeight - this.startY) {
      this.moveY += -(this.movePointY << 1);
      if (this.moveY > this.startY) {
        this.moveY = this.startY;
      }
      if (this.maxHeight + this.moveY < this.scrH - this.lineHeight - this.startY) {
        this.moveY = (this.scrH - this.lineHeight - this.startY - this.maxHeight);
      }

      this.focusState = FOCUS_CREAN;
    }

    this.movePointY = 0;

    this.pointX = x;
    this.pointY = y;
  }

  /**
   * Handles a tap in priority order: ignore it while loading, offer it to the subclass hook,
   * dismiss the message, route it to an open popup, use the soft-key bar, then focus and click the
   * item whose collected box contains the point.
   */
  protected void pointerPressed(int x, int y) {
    this.pointX = x;
    this.pointY = y;
    this.movePointY = 0;
    this.pointerHeld = true;
    if (this.loadStep != LOAD_STEP_NOTHING) return; if (dealOtherpointerReleased(x, y)) return;

    if (this.message != null) {
      this.message = null;
      return;
    }
    // With a popup open, only the soft-key corners act directly: left confirms, right cancels.
    // Other taps are stored for drawSelectBox to hit-test.
    if ((this.FOCUS_THIS != null) && ("select".equals(this.FOCUS_THIS.get(TAG_TYPE))) && ("1".equals(this.FOCUS_THIS.get(TAG_STATUS))) || (this.menuBox != null) && ("1".equals(this.menuBox.get(TAG_STATUS))))
    {
      this.pointerHeld = false;
      if (y >= this.scrH - (this.lineHeight + 2)) {
        if (x <= this.scrW / 4)
        {
          dealKeyPress(Canvas.FIRE, 0);
        } else if (x >= this.scrW / 4 * 3)
        {
          dealKeyPress(Canvas.GAME_B, 0);
        }

        return;
      }

      this.pointerDownX = x;
      this.pointerDownY = y;
      return;
    }
    // The left and right quarters of the soft-key bar follow the header's URLs, and the middle
    // half does nothing.
    if (y >= this.scrH - (this.lineHeight + 2)) {
      if (x <= this.scrW / 4)
      {
        goToConn(this.head == null ? "" : this.head.get(TAG_LTURL).toString(), "", null, 0);
      }
      else if (x >= this.scrW / 4 * 3)
      {
        goToConn(this.head == null ? "" : this.head.get(TAG_RTURL).toString(), "", null, 0);
      }

      return;
    }

    // Hit-testing uses the boxes from the last collection pass. They are screen positions, so they
    // are only current while nothing has scrolled since.
    int pointIndex = -1;

    if (this.focusListXY != null)
    {
      for (int i = 0; i < this.focusListXY.size(); i++) {
        Hashtable xy = (Hashtable)this.focusListXY.elementAt(i);
        int startX = Integer.parseInt(xy.get(TAG_STARTX).toString());
        int startY = Integer.parseInt(xy.get(TAG_STARTY).toString());
        int width = Integer.parseInt(xy.get(TAG_WIDTH).toString());
        int height = Integer.parseInt(xy.get(TAG_HEIGHT).toString());

        if ((x >= startX) && (x <= startX + width) && (y >= startY) && (y <= startY + height))
        {
          pointIndex = i;
          break;
        }
      }
    }

    // The click is handled when paint next draws this item.
    if (pointIndex >= 0) {
      this.FOCUS_THIS = ((Hashtable)this.focusList.elementAt(pointIndex));
      this.focusState = FOCUS_CLICK;
    }
  }

  public boolean dealOtherpointerReleased(int x, int y)
  {
    return false;
  }

  /**
   * Turns a raw key into a game action and stores it in keyCode for repeating. The listed raw
   * codes and the custom soft-key codes become GAME_A or GAME_B unless the key already maps to a
   * direction. A custom code of 0 is ignored.
   */
  public void keyPressed(int key)
  {
    try
    {
      keyCode = getGameAction(key);
    } catch (Exception e) {
    }
    if ((key == -6) || (key == -21) || (key == 21) || ((key == this.KEY_LEFT) && (this.KEY_LEFT != 0)))
    {
      if ((keyCode != Canvas.DOWN) && (keyCode != Canvas.UP) && (keyCode != Canvas.LEFT) && (keyCode != Canvas.RIGHT))
        keyCode = Canvas.GAME_A;
    }
    if ((key == -7) || (key == -22) || (key == 22) || ((key == this.KEY_RIGHT) && (this.KEY_RIGHT != 0)))
    {
      if ((keyCode != Canvas.DOWN) && (keyCode != Canvas.UP) && (keyCode != Canvas.LEFT) && (keyCode != Canvas.RIGHT))
        keyCode = Canvas.GAME_B;
    }
    this.lastKeyTime = System.currentTimeMillis();

    dealKeyPress(keyCode, key);
  }

  /**
   * Clearing keyCode stops Refurbish's key repeat.
   */
  protected void keyReleased(int key)
  {
    keyCode = 0;
  }

  /**
   * Routes one key in priority order: subclass hook, message dismissal, open menu, open select
   * box, then page navigation and soft keys.
   */
  public void dealKeyPress(int keyCode, int key)
  {
    // Keys are ignored while a load or an action is pending, and when both the action and the raw
    // key are 0.
    if ((this.doStep != DO_STEP_NOTHING) || (this.loadStep != LOAD_STEP_NOTHING) || ((keyCode == 0) && (key == 0)))
    {
      return;
    }
    if (dealOtherKeyPress(keyCode, key))
      return;
    if (this.message != null) {
      this.message = null;
      return;
    }

    if ((this.menuBox != null) && ("1".equals(this.menuBox.get(TAG_STATUS)))) {
      dealSelectBox(keyCode, key, this.menuBox, DO_STEP_MENU);
      return;
    }

    if ((this.FOCUS_THIS != null) && ("select".equals(this.FOCUS_THIS.get(TAG_TYPE))) && ("1".equals(this.FOCUS_THIS.get(TAG_STATUS))))
    {
      dealSelectBox(keyCode, key, this.FOCUS_THIS, DO_STEP_LINK);
      return;
    }

    // Arrow keys run handleFocus at once with no item. FIRE only marks a click, which the next
    // paint carries out on the focused item.
    switch (keyCode)
    {
    case Canvas.DOWN:
      this.focusState = FOCUS_DOWN;
      handleFocus(null, 0, 0, 0, 0, -1);
      break;
    case Canvas.RIGHT:
      this.focusState = FOCUS_RIGHT;
      handleFocus(null, 0, 0, 0, 0, -1);
      break;
    case Canvas.LEFT:
      this.focusState = FOCUS_LEFT;
      handleFocus(null, 0, 0, 0, 0, -1);
      break;
    case Canvas.UP:
      this.focusState = FOCUS_UP;
      handleFocus(null, 0, 0, 0, 0, -1);
      break;
    case Canvas.GAME_A:
      goToConn(this.head == null ? "" : this.head.get(TAG_LTURL).toString(), "", null, 0);
      break;
    case Canvas.GAME_B:
      goToConn(this.head == null ? "" : this.head.get(TAG_RTURL).toString(), "", null, 0);
      break;
    case Canvas.FIRE:
      this.focusState = FOCUS_CLICK;
      break;
    }
  }

  /**
   * Hook that can take a key before the browser does. Returning true stops the default handling.
   */
  public boolean dealOtherKeyPress(int keyCode, int key)
  {
    return false;
  }

  /**
   * Handles keys inside an open select box or menu. It clears keyCode after every key so held keys
   * do not repeat inside the box.
   */
  public void dealSelectBox(int code, int key, Hashtable box, byte doStepTmp) {
    String[] texts = splitString(box.get(TAG_TEXTS).toString(), ",");
    String[] values = splitString(box.get(TAG_VALUES).toString(), ",");
    int vid = Integer.parseInt(box.get(TAG_VID).toString());
    int step;
    int movi;
    switch (code)
    {
    // GAME_B closes the box without an action.
    case Canvas.GAME_B:
      closeSelectBox(box);

      keyCode = 0;
      break;
    // Confirming starts doStepTmp only when onchange is not "0" and the chosen value is non-empty.
    // The box closes either way.
    case Canvas.FIRE:
    case Canvas.GAME_A:
      if (!"0".equals(box.get(TAG_ONCHANGE)))
      {
        if (!"".equals(values[vid])) {
          this.doStep = doStepTmp;
        }
      }

      closeSelectBox(box);

      keyCode = 0;
      break;
    // DOWN moves to the next option with a value, wrapping around. For example, with values "",
    // "x", "y", "" and vid 3, it checks 0, then picks 1. If no option has a value, vid stays.
    case Canvas.DOWN:
      movi = 0;
      while (movi < texts.length) {
        step = (vid + (movi + 1)) % texts.length;
        if (!"".equals(values[step])) {
          box.put(TAG_VID, String.valueOf(step));
          keyCode = 0;
          return;
        }
        movi++;
      }

      keyCode = 0;
      break;
    // UP searches backwards with the same wrap.
    case Canvas.UP:
      movi = 0;
      while (movi < texts.length) {
        step = vid - (movi + 1);
        if (step < 0) {
          step += texts.length;
        }
        if (!"".equals(values[step])) {
          box.put(TAG_VID, String.valueOf(step));
          keyCode = 0;
          return;
        }
        movi++;
      }

      keyCode = 0;
      break;
    default:
      keyCode = 0;
      break;
    }
  }

  /**
   * Saves the soft keys and shows the popup's own labels. The action URLs confirm through doAction
   * or pass "cselect" to doOtherAction. It must be paired with closeSelectBox, because a second
   * open overwrites the saved values.
   */
  public void openSelectBox(Hashtable box) {
    this.savedRt = this.head.get(TAG_RT).toString();
    this.savedRtUrl = this.head.get(TAG_RTURL).toString();
    this.savedLt = this.head.get(TAG_LT).toString();
    this.savedLtUrl = this.head.get(TAG_LTURL).toString();

    this.head.put(TAG_LT, "确定");
    this.head.put(TAG_LTURL, "action://onclick");
    this.head.put(TAG_RT, "取消");
    this.head.put(TAG_RTURL, "action://cselect");
    box.put(TAG_STATUS, "1");
  }

  /**
   * Restores the soft keys saved by openSelectBox and hides the box.
   */
  public void closeSelectBox(Hashtable box)
  {
    this.head.put(TAG_RT, this.savedRt);
    this.head.put(TAG_RTURL, this.savedRtUrl);
    this.head.put(TAG_LT, this.savedLt);
    this.head.put(TAG_LTURL, this.savedLtUrl);
    box.put(TAG_STATUS, "0");
  }

  public void goToConn(String action, String parms, byte[] parmByteArray, int onlyByte)
  {
    if ((action == null) || (action.equals("")))
      return;
    if (action.startsWith("action://")) {
      doAction(action.substring(9, action.length()));
      return;
    }
    // The old request is kept so the "back" action can return to it.
    this.preCurRequest = this.curRequest;
    this.curRequest = addCurRequest(action, parms, parmByteArray, onlyByte);

    this.loadStep = LOAD_STEP_CONNECTION;
    this.doStep = DO_STEP_NOTHING;
  }

  /**
   * Runs a local action: "exit", "onclick" as a FIRE press, or the subclass's handler for anything
   * else. keyCode is cleared so the triggering key does not repeat.
   */
  public void doAction(String str)
  {
    if ("exit".equals(str)) {
      exit();
    }
    else if ("onclick".equals(str))
      dealKeyPress(Canvas.FIRE, 0);
    else {
      doOtherAction(str);
    }
    keyCode = 0;
  }

  /**
   * Handles the input form's commands. OK copies the edited text into the focused item, and either
   * command releases the wait in toInputBox.
   */
  public void commandAction(Command c, Displayable d) {
    if (dealOtherCommandAction(c, d)) return;

    if (d != this.inputForm) return;

    if (c == this.ok) {
      if (this.FOCUS_THIS != null)
        this.FOCUS_THIS.put(TAG_VALUE, this.inputField.getString());
      this.isHeightUI = false;
    } else {
      this.isHeightUI = false;
    }
  }

  /**
   * Hook for commands. Returning true stops the default handling.
   */
  public boolean dealOtherCommandAction(Command c, Displayable d)
  {
    return false;
  }

  /**
   * Reads a resource as one string written in readUTF format, with a two-byte length first. It
   * returns null on an I/O error. Paths are absolute from the resource root, for example "/t.lk".
   */
  public static String getFile(String url)
  {
    DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream(url));

    String result = null;
    try {
      result = dis.readUTF();
      dis.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Builds a request table. It returns null for an empty href, turns a null body into "", stores
   * data only when given, and stores the type as a string.
   */
  public Hashtable addCurRequest(String href, String body, byte[] data, int type)
  {
    if ((href == null) || ("".equals(href))) return null;

    if (body == null) body = "";
    Hashtable curRequest = new Hashtable();
    curRequest.put(TAG_HREF, href);
    if (body != null) curRequest.put(TAG_BODY, body);
    if (data != null) curRequest.put(TAG_DATA, data);
    curRequest.put(TAG_TYPE, String.valueOf(type));
    return curRequest;
  }

  /**
   * A missing key returns an empty string.
   */
  public static String getHashtableValue(String tag, Hashtable form) {
    Object obj = form.get(tag);
    if (obj == null) return "";

    return (String)obj;
  }

  /**
   * Negative values are percentages of totle, others are pixels. For example, getSize(320, -50)
   * gives 160 and getSize(320, 40) gives 40.
   */
  public static int getSize(int totle, int percent) {
    int size = percent;
    if (percent < 0) {
      size = percent * -1 * totle / 100;
    }
    return size;
  }

  /**
   * Align 0 is left, 2 is right, anything else is centred. For example, width 40 in 100 pixels
   * with align 1 starts at 30.
   */
  public static int getStartX(int align, int width, int remain) {
    if (align == 0)
      return 0;
    if (align == 2) {
      return remain - width;
    }
    return remain - width >> 1;
  }

  /**
   * Shallow copy: values such as TAG_BODY vectors are shared, which is why callers give copied
   * lines a new body.
   */
  public Hashtable copyObj(Hashtable ht) {
    if (ht == null) return null;

    Hashtable newHt = new Hashtable();
    Enumeration keys = ht.keys();
    while (keys.hasMoreElements()) {
      String key = (String)keys.nextElement();
      newHt.put(key, ht.get(key));
    }
    return newHt;
  }

  /**
   * Removes element startId from p and moves every later element to the end of n in order. For
   * example, p = [A,B,C,D] with startId 1 leaves [A] and appends C and D.
   */
  public void moveBackObjToLine(Vector n, Vector p, int startId)
  {
    p.removeElementAt(startId);
    while (p.size() > startId) {
      n.addElement(p.elementAt(startId));
      p.removeElementAt(startId);
    }
  }

  /**
   * Inserts the new line right after line id, so it is drawn next in the same frame.
   */
  public void moveLineToForm(Hashtable newLine, Vector linev, int id)
  {
    if ((newLine == null) || (linev == null)) return;

    linev.insertElementAt(newLine, id + 1);
  }

  /**
   * Builds a focus box table. The Integer values are read back through toString and parseInt.
   */
  public static Hashtable addXY(int startX, int startY, int width, int height) {
    Hashtable xy = new Hashtable();
    xy.put(TAG_STARTX, new Integer(startX));
    xy.put(TAG_STARTY, new Integer(startY));
    xy.put(TAG_WIDTH, new Integer(width));
    xy.put(TAG_HEIGHT, new Integer(height));
    return xy;
  }

  /**
   * Finds ft in focusList by identity and returns x, y, width, height and list index, or null when
   * it is absent.
   */
  private int[] getFocusInfo(Hashtable ft) {
    int[] info = null;

    if (this.focusList == null) return info;
    for (int i = 0; i < this.focusList.size(); i++) {
      Object obj = this.focusList.elementAt(i);
      if (obj == ft) {
        info = new int[5];
        Hashtable xy = (Hashtable)this.focusListXY.elementAt(i);

        info[0] = Integer.parseInt(xy.get(TAG_STARTX).toString());
        info[1] = Integer.parseInt(xy.get(TAG_STARTY).toString());
        info[2] = Integer.parseInt(xy.get(TAG_WIDTH).toString());
        info[3] = Integer.parseInt(xy.get(TAG_HEIGHT).toString());
        info[4] = i;
        break;
      }
    }

    return info;
  }

  /**
   * Replaces every occurrence by walking indexOf from the end of the last match. For example,
   * "a${v}b${v}" with "2" gives "a2b2". Empty input or an empty pattern returns str unchanged.
   */
  public static String replaceAllStr(String str, String beReplace, String toStr)
  {
    if ((null == str) || ("".equals(str)) || (null == beReplace) || ("".equals(beReplace)))
    {
      return str;
    }

    String resultStr = "";
    int nextInt = 0;
    int lastInt = 0;

    for (; (nextInt = str.indexOf(beReplace, lastInt)) != -1; lastInt = nextInt + beReplace.length())
    {
      resultStr = resultStr + str.substring(lastInt, nextInt);

      resultStr = resultStr + toStr;
    }

    // Text after the last match is appended. If the string ends with a match, nothing is left to
    // append.
    if (lastInt != str.length()) {
      resultStr = resultStr + str.substring(lastInt);
    }

    return resultStr;
  }

  /**
   * Splits on a separator string and keeps empty fields: "a,,b" gives "a", "", "b". It returns
   * null for null or blank input or an empty separator, and a one-element array when the separator
   * is absent.
   */
  public static String[] splitString(String _srcstr, String _spch)
  {
    if ((_srcstr == null) || (_srcstr.trim().length() == 0) || (_spch == null))
      return null;
    if ((_srcstr.equals("")) || (_spch.equals("")))
      return null;
    try
    {
      int iposition = 0;
      Vector strarray = new Vector();
      String splitStr = null;

      int soff = 0;
      iposition = _srcstr.indexOf(_spch);

      if (iposition == -1)
        return new String[] { _srcstr };
      for (; (iposition < _srcstr.length()) && (iposition != -1); 
        iposition = _srcstr.indexOf(_spch, iposition + _spch.length()))
      {
        splitStr = _srcstr.substring(soff, iposition);

        strarray.addElement(splitStr);
        soff = iposition + _spch.length();
      }

      strarray.addElement(_srcstr.substring(soff));
      String[] strarr = new String[strarray.size()];
      strarray.copyInto(strarr);
      return strarr;
    } catch (Exception e) {
    }
    return null;
  }

  /**
   * Wraps text to _width by inserting a newline before any character that would exceed it, keeping
   * existing newlines, then splits into lines. For example, with 10-pixel characters and width 25,
   * "abcde" gives "ab", "cd", "e".
   */
  public static String[] splitStringCN(String _srcstr, Font _font, int _width)
  {
    if ((_srcstr == null) || (_font == null))
      return null;
    StringBuffer strBuf = new StringBuffer(_srcstr);
    char[] strCh = _srcstr.toCharArray();
    int strLen = strCh.length;

    int strWidth = 0;
    int lineCounts = 0;
    int appendChars = 0;
    for (int i = 0; i < strLen; i++) {
      if (strCh[i] == '\n') {
        lineCounts++;
        strWidth = 0;
      } else {
        strWidth += _font.charWidth(strCh[i]);
        if (strWidth > _width) {
          strBuf.insert(i + appendChars, '\n');
          lineCounts++;
          appendChars++;
          strWidth = _font.charWidth(strCh[i]);
        }
      }
    }
    // The final newline and count make the last segment a full line.
    lineCounts++;
    strBuf.append('\n');
    return splitString(strBuf.toString(), '\n', lineCounts);
  }

  /**
   * Splits source into exactly numInt parts at mark. When marks run out, the rest is repeated in
   * the remaining slots. numInt of 0 or less counts the marks to get the number of parts.
   */
  public static String[] splitString(String source, char mark, int numInt)
  {
    String valueStr = source;

    if (numInt <= 0) {
      numInt = 1;
      int off = -1;
      while ((off = source.indexOf(mark, off + 1)) >= 0)
        numInt++;
      if (numInt < 0) {
        return new String[] { source };
      }
    }

    String[] result = new String[numInt];
    for (int i = 0; i < numInt; i++) {
      int off = valueStr.indexOf(mark);
      if (off == -1) {
        result[i] = valueStr;
      } else {
        result[i] = valueStr.substring(0, off);
        valueStr = valueStr.substring(off + 1);
      }
    }

    return result;
  }

  /**
   * Collects name=value strings for the form's named inputs, hiddens, checked radios and
   * checkboxes, and selects. When ft is a radio or checkbox, it also changes the checked states: a
   * radio becomes the only checked item of its name, and a checkbox flips. Each item is also
   * passed to doControlAction.
   */
  public Vector submitTAble(Hashtable form, Hashtable ft)
  {
    Vector vector = new Vector();
    Vector body = (Vector)form.get(TAG_BODY);

    for (int i = 0; i < body.size(); i++) {
      Hashtable line = (Hashtable)body.elementAt(i);

      Vector lineVector = (Vector)line.get(TAG_BODY);

      for (int j = 0; j < lineVector.size(); j++) {
        Hashtable item = (Hashtable)lineVector.elementAt(j);
        String type = item.get(TAG_TYPE).toString();
        String name = "";
        if (item.get(TAG_NAME) != null) {
          name = item.get(TAG_NAME).toString();
        }
        if ((type.equals("input")) || (type.equals("hidden"))) {
          if (!name.equals(""))
          {
            String value = item.get(TAG_VALUE).toString();
            // Values marked encrypt 1 are XOR-encoded with the header's "mistr" string before
            // being added.
            if ((item.get(TAG_ENCRYPT) != null) && (String.valueOf(1).equals(item.get(TAG_ENCRYPT).toString())))
            {
              value = xorEncrypt(value, this.head.get(TAG_MISTR).toString());
            }

            vector.addElement(name + "=" + value);
          }
        }
        else if ((type.equals("radio")) || (type.equals("checkbox"))) {
          if ((!name.equals("")) && ("checked".equals(item.get(TAG_CHECKED)))) {
            vector.addElement(name + "=" + item.get(TAG_VALUE).toString());
          }

          // State changes happen after this item's value was added, so the returned list shows the
          // state before the click.
          if ((ft != null) && ("radio".equals(ft.get(TAG_TYPE))) && (name.equals(ft.get(TAG_NAME))))
          {
            if (ft == item)
              item.put(TAG_CHECKED, "checked");
            else {
              item.put(TAG_CHECKED, "");
            }
          }
          if ((ft != null) && ("checkbox".equals(ft.get(TAG_TYPE))) && (name.equals(ft.get(TAG_NAME))) && (ft == item))
          {
            if ("checked".equals(item.get(TAG_CHECKED)))
              item.put(TAG_CHECKED, "");
            else {
              item.put(TAG_CHECKED, "checked");
            }
          }
        }
        else if (type.equals("select")) {
          if (!name.equals("")) {
            // A select sends the value at vid, or an empty value when vid is outside the list.
            int vid = Integer.parseInt(item.get(TAG_VID).toString());
            String[] v = splitString(item.get(TAG_VALUES).toString(), ",");

            String va = "";
            try {
              va = v[vid];
            }
            catch (Exception e) {
            }
            vector.addElement(name + "=" + va);
          }
        }

        doControlAction(item, type, name);
      }
    }
    return vector;
  }

  /**
   * XORs each character with the password, whose characters repeat, keeps the low byte and writes
   * it as two lowercase hex digits. For example, "B" with "A" gives 66 XOR 65 = 3, so "03". Empty
   * input or password gives "".
   */
  private static String xorEncrypt(String str, String password)
  {
    if ((str == null) || (str.equals("")) || (password == null) || (password.equals("")))
    {
      return "";
    }

    byte[] in = new byte[str.length()];
    String out = "";
    int p = 0;
    for (int i = 0; i < str.length(); i++)
    {
      int ch = str.charAt(i);

      if (p == password.length()) {
        p = 0;
      }
      int j = password.charAt(p);

      in[i] = (byte)(ch ^ j);
      String hex = Integer.toHexString(in[i] & 0xff);
      for (int z = hex.length(); z < 2; z++) {
        hex = "0" + hex;
      }
      out = out + hex;

      p++;
    }

    return out;
  }

  /**
   * Appends the parameters with "&" or "?" and hands the URL to the platform. If platformRequest
   * returns true, the MIDlet must exit before the request can run, so it is destroyed.
   */
  public static void jumpWap(MIDlet midlet, String url, String cookie)
  {
    if ((url == null) || (url.equals(""))) {
      return;
    }
    if ((cookie != null) && (!"".equals(cookie))) {
      if (url.indexOf("?") > 0)
        url = url + "&" + cookie;
      else {
        url = url + "?" + cookie;
      }
    }
    try {
      if (midlet.platformRequest(url)) {
        midlet.notifyDestroyed();
      }
    }
    catch (Exception e) {
    }
  }

  /**
   * Shows the given screen and blocks the calling thread, polling every 60 ms, until commandAction
   * clears isHeightUI. The canvas is then shown again with its full-screen setting.
   */
  public void toInputBox(Displayable displayable) {
    this.isHeightUI = true;
    Display.getDisplay(this.midlet).setCurrent(displayable);
    while (this.isHeightUI) {
      sleep(60L);
    }
    setFullScreenMode(this.fullScreen);
    Display.getDisplay(this.midlet).setCurrent(this);
  }

  /**
   * Sends an SMS from the form's "shortcode" and "content" parameters and reports the result in
   * the message box.
   */
  public void sendFormSms(Vector v) {
    String shortCode = parserParams(v, "shortcode");
    String destText = parserParams(v, "content");

    boolean sentSuccess = sendSms(shortCode, destText);

    String mTemp = "短信发送";
    if (sentSuccess)
      this.message = (mTemp + "成功");
    else
      this.message = (mTemp + "失败");
  }

  /**
   * Returns the text after the first "=" of the first entry starting with "tag=". For example,
   * "content=a=b" gives "a=b". If no entry matches, it returns "".
   */
  public String parserParams(Vector v, String tag){
    String value = "";
    if (v != null) {
      for (int i = 0; i < v.size(); i++) {
        String tmp = v.elementAt(i).toString();
        if (tmp.startsWith(tag + "="))
        {
          String result = v.elementAt(i).toString().substring(v.elementAt(i).toString().indexOf("=") + 1, v.elementAt(i).toString().length());
          return result;
        }
      }
    }
    return value;
  }

  /**
   * Loads an image resource, or returns null on an I/O error.
   */
  public static Image createImage(String url)
  {
    Image img = null;
    try {
      img = Image.createImage(url);
    } catch (IOException e) {
      e.printStackTrace();
    }
    return img;
  }

  /**
   * Builds the head table from the header component, mapping colours through the palette. It also
   * refills funStrList from "funstr".
   */
  public Hashtable addHead(JSONObject tmpJson)
  {
    Hashtable head = new Hashtable();

    head.put(TAG_BGCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_BGCOLOR))));

    head.put(TAG_REFRESHCOUNT, String.valueOf(getJsonInt(tmpJson, TAG_REFRESHCOUNT)));

    head.put(TAG_REFRESHURL, String.valueOf(getJsonString(tmpJson, TAG_REFRESHURL)));

    head.put(TAG_STARTTIME, String.valueOf(0));

    head.put(TAG_LT, getJsonString(tmpJson, TAG_LT));
    head.put(TAG_LTURL, getJsonString(tmpJson, TAG_LTURL));
    head.put(TAG_RT, getJsonString(tmpJson, TAG_RT));
    head.put(TAG_RTURL, getJsonString(tmpJson, TAG_RTURL));

    head.put(TAG_MISTR, getJsonString(tmpJson, TAG_MISTR));

    this.funStrList = new Hashtable();
    String funStr = getJsonString(tmpJson, "funstr");
    String[] strs = splitString(funStr, "<br>");
    if ((strs != null) && (strs.length > 0)) {
      for (int j = 0; j < strs.length; j++) {
        if (!"".equals(strs[j])) {
          // Each non-empty segment needs an "="; a segment without one throws, and renderByteArray
          // then stops parsing.
          int key = strs[j].indexOf("=");
          this.funStrList.put(strs[j].substring(0, key), strs[j].substring(key + 1, strs[j].length()));
        }
      }
    }

    return head;
  }

  /**
   * Builds a form table with its colour, height, submit action and target, and an empty line
   * vector.
   */
  public Hashtable addForm(JSONObject tmpJson) {
    Hashtable form = new Hashtable();
    form.put(TAG_BGCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_BGCOLOR))));

    form.put(TAG_HEIGHT, String.valueOf(getJsonInt(tmpJson, TAG_HEIGHT)));

    form.put(TAG_BODY, new Vector());

    form.put(TAG_ACTION, getJsonString(tmpJson, TAG_ACTION));
    form.put(TAG_TARGET, String.valueOf(getJsonInt(tmpJson, TAG_TARGET)));

    return form;
  }

  /**
   * Builds a line table with colours and height, and an empty item vector.
   */
  public Hashtable addLine(JSONObject tmpJson) {
    Hashtable line = new Hashtable();
    line.put(TAG_BGCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_BGCOLOR))));

    int borderColor = getColor(getJsonString(tmpJson, TAG_BORDERCOLOR));

    line.put(TAG_BORDERCOLOR, String.valueOf(borderColor));

    line.put(TAG_HEIGHT, String.valueOf(getJsonInt(tmpJson, TAG_HEIGHT)));

    line.put(TAG_BODY, new Vector());

    return line;
  }

  /**
   * Builds an input on top of a label.
   */
  public Hashtable addInputBox(JSONObject tmpJson)
  {
    Hashtable item = addLabel(tmpJson);
    item.put(TAG_TYPE, "input");

    item.put(TAG_VALUE, getJsonString(tmpJson, TAG_VALUE));

    item.put(TAG_NAME, getJsonString(tmpJson, TAG_NAME));

    // A width of 0 becomes -100, meaning the full screen width through getSize.
    int wi = getJsonInt(tmpJson, TAG_WIDTH);
    if (wi == 0) {
      wi = -100;
    }
    item.put(TAG_WIDTH, String.valueOf(wi));

    // Height comes from the line count "lsize". For example, lsize 2 with lineHeight 14 gives 3*16
    // = 48 pixels.
    int height = getJsonInt(tmpJson, TAG_LSIZE);

    height = (height + 1) * (this.lineHeight + 2);
    item.put(TAG_HEIGHT, String.valueOf(height));
    item.put(TAG_LSIZE, String.valueOf(3));
    // A missing maximum length defaults to 60 characters for the editor.
    int maxlen = getJsonInt(tmpJson, TAG_MAXLENGTH);
    if (maxlen == 0) {
      maxlen = 60;
    }
    item.put(TAG_MAXLENGTH, String.valueOf(maxlen));

    item.put(TAG_FORMAT, String.valueOf(getJsonInt(tmpJson, TAG_FORMAT)));

    int bc = getColor(getJsonString(tmpJson, TAG_BORDERCOLOR));
    if (bc == -1) {
      bc = this.colors[1];
    }
    item.put(TAG_BORDERCOLOR, String.valueOf(bc));

    item.put(TAG_ENCRYPT, String.valueOf(getJsonInt(tmpJson, TAG_ENCRYPT)));

    return item;
  }

  /**
   * Base item table for every text-like type: attributes are stored as strings, and missing ones
   * become "", 0 or colour -1. Scrolling state starts at 0.
   */
  public Hashtable addLabel(JSONObject tmpJson)
  {
    Hashtable item = new Hashtable();
    item.put(TAG_TYPE, "label");

    item.put(TAG_TEXT, getJsonString(tmpJson, TAG_TEXT));

    item.put(TAG_ALT, getJsonString(tmpJson, TAG_ALT));

    item.put(TAG_FCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_FCOLOR))));

    item.put(TAG_BGCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_BGCOLOR))));

    item.put(TAG_BORDERCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_BORDERCOLOR))));

    item.put(TAG_WIDTH, String.valueOf(getJsonInt(tmpJson, TAG_WIDTH)));
    item.put(TAG_HEIGHT, String.valueOf(getJsonInt(tmpJson, TAG_HEIGHT)));
    item.put(TAG_ALIGN, String.valueOf(getJsonInt(tmpJson, TAG_ALIGN)));
    item.put(TAG_MOVEX, String.valueOf(0));
    item.put(TAG_ASPECT, String.valueOf(0));

    item.put(TAG_BORDERWIDTH, String.valueOf(getJsonInt(tmpJson, TAG_BORDERWIDTH)));

    item.put(TAG_POPEDOM, String.valueOf(getJsonInt(tmpJson, TAG_POPEDOM)));

    return item;
  }

  /**
   * Hidden fields keep only a name and a value. They are never drawn and are always submitted when
   * named.
   */
  public Hashtable addHidden(JSONObject tmpJson) {
    Hashtable item = new Hashtable();
    item.put(TAG_TYPE, "hidden");

    item.put(TAG_NAME, getJsonString(tmpJson, TAG_NAME));

    item.put(TAG_VALUE, getJsonString(tmpJson, TAG_VALUE));

    return item;
  }

  /**
   * Submit buttons use fixed palette colours instead of those in the JSON.
   */
  public Hashtable addSumbit(JSONObject tmpJson) {
    Hashtable item = addLabel(tmpJson);
    item.put(TAG_TYPE, "submit");

    item.put(TAG_VALUE, getJsonString(tmpJson, TAG_VALUE));

    item.put(TAG_NAME, getJsonString(tmpJson, TAG_NAME));

    item.put(TAG_BGCOLOR, String.valueOf(this.colors[5]));
    item.put(TAG_BORDERCOLOR, String.valueOf(this.colors[1]));

    return item;
  }

  /**
   * Links get a fixed non-empty name and default to palette colour 6 when no colour is given.
   */
  public Hashtable addLink(JSONObject tmpJson) {
    Hashtable item = addLabel(tmpJson);
    item.put(TAG_TYPE, "a");

    item.put(TAG_NAME, TAG_NAME);

    item.put(TAG_TARGET, String.valueOf(getJsonInt(tmpJson, TAG_TARGET)));

    item.put(TAG_HREF, getJsonString(tmpJson, TAG_HREF));

    int color = Integer.parseInt(item.get(TAG_FCOLOR).toString());
    if (color == -1) {
      item.put(TAG_FCOLOR, String.valueOf(this.colors[6]));
    }

    item.put(TAG_UNDERLINED, String.valueOf(getJsonInt(tmpJson, TAG_UNDERLINED)));

    return item;
  }

  /**
   * Images keep source, box, alignment, link and two border colours. The second colour is under
   * "bordercolor1".
   */
  public Hashtable addImg(JSONObject tmpJson) {
    Hashtable item = new Hashtable();
    item.put(TAG_TYPE, "image");

    item.put(TAG_SRC, getJsonString(tmpJson, TAG_SRC));

    item.put(TAG_WIDTH, String.valueOf(getJsonInt(tmpJson, TAG_WIDTH)));
    item.put(TAG_HEIGHT, String.valueOf(getJsonInt(tmpJson, TAG_HEIGHT)));
    item.put(TAG_ALIGN, String.valueOf(getJsonInt(tmpJson, TAG_ALIGN)));

    item.put(TAG_HREF, getJsonString(tmpJson, TAG_HREF));

    item.put(TAG_TARGET, String.valueOf(getJsonInt(tmpJson, TAG_TARGET)));

    item.put(TAG_BORDERCOLOR, String.valueOf(getColor(getJsonString(tmpJson, TAG_BORDERCOLOR))));

    item.put(TAG_BORDERCOLOR + "1", String.valueOf(getColor(getJsonString(tmpJson, TAG_BORDERCOLOR + "1"))));

    return item;
  }

  /**
   * Select boxes reuse the input attributes and add option lists, selection, onchange, target and
   * popup placement.
   */
  public Hashtable addSelectBox(JSONObject tmpJson) {
    Hashtable item = addInputBox(tmpJson);
    item.put(TAG_TYPE, "select");

    item.put(TAG_TEXTS, getJsonString(tmpJson, TAG_TEXTS));

    item.put(TAG_VALUES, getJsonString(tmpJson, TAG_VALUES));
    item.put(TAG_VID, String.valueOf(getJsonInt(tmpJson, TAG_VID)));
    item.put(TAG_TARGET, String.valueOf(getJsonInt(tmpJson, TAG_TARGET)));
    item.put(TAG_ONCHANGE, String.valueOf(getJsonInt(tmpJson, TAG_ONCHANGE)));
    item.put(TAG_STARTX, String.valueOf(getJsonInt(tmpJson, TAG_STARTX)));

    return item;
  }

  /**
   * Radio boxes are square and as tall as the font.
   */
  public Hashtable addRadio(JSONObject tmpJson) {
    Hashtable item = addInputBox(tmpJson);
    item.put(TAG_TYPE, "radio");
    item.put(TAG_WIDTH, String.valueOf(STD_PLAIN_FONT.getHeight()));
    item.put(TAG_HEIGHT, String.valueOf(STD_PLAIN_FONT.getHeight()));

    item.put(TAG_CHECKED, getJsonString(tmpJson, TAG_CHECKED));

    return item;
  }

  /**
   * Checkboxes differ from radios only in type.
   */
  public Hashtable addcheckBox(JSONObject tmpJson) {
    Hashtable item = addRadio(tmpJson);
    item.put(TAG_TYPE, "checkbox");

    return item;
  }

  /**
   * Returns the value's string, or "" when the key is missing or reading it fails.
   */
  public String getJsonString(JSONObject obj, String key) {
    String result = "";
    try {
      result = obj.get(key).toString();
    }
    catch (Exception e) {
    }

    return result;
  }

  /**
   * Returns the value as an int, or 0 when it is missing or not a number.
   */
  public int getJsonInt(JSONObject obj, String key) {
    int result = 0;
    try {
      result = Integer.parseInt(obj.get(key).toString());
    }
    catch (Exception e) {
    }

    return result;
  }

  /**
   * Colour attributes are palette indices: "3" gives colors[3]. Non-numeric or out-of-range values
   * give -1, meaning no colour.
   */
  public int getColor(String color) {
    int colorInt = -1;
    try {
      int index = Integer.parseInt(color);
      colorInt = this.colors[index];
    }
    catch (Exception e) {
    }
    return colorInt;
  }

  /**
   * Parses lowercase hex from the right. For example, "1f" gives 15 + 1*16 = 31. Characters
   * outside the table are skipped without moving to the next digit.
   */
  public static int parse16ToInt(String str)
  {
    if ((str == null) || (str.length() < 1)) return 0;
    int result = 0;
    int radix = 1;
    for (int i = str.length() - 1; i > -1; i--) {
      char ch = str.charAt(i);
      for (int j = 0; j < hexDigits.length; j++) {
        if (hexDigits[j] == ch) {
          result += radix * j;
          radix <<= 4;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Returns entry i of a comma list, counting from 1. It returns "" for i of 0 or less, or beyond
   * the list.
   */
  public static String getString(String str, int i)
  {
    String result = "";
    String[] temp2 = splitString(str, ",");
    if ((temp2 != null) && (i > 0) && (i <= temp2.length)) {
      result = temp2[(i - 1)];
    }
    return result;
  }

  /**
   * Interruptions are printed and the sleep ends early.
   */
  public static void sleep(long ms) {
    try {
      Thread.sleep(ms);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public static boolean sendSms(String shortCode, String destText)
  {
    boolean send = false;

    if ((shortCode == null) || ("".equals(shortCode.trim())))
      return false;
    if ((destText == null) || ("".equals(destText.trim()))) {
      return false;
    }
    String url = "sms://" + shortCode;
    MessageConnection connection = null;
    try {
      connection = (MessageConnection)Connector.open(url);
      TextMessage tmsg = (TextMessage)connection.newMessage("text");

      tmsg.setAddress(url);

      tmsg.setPayloadText(destText);
      connection.send(tmsg);
      try {
        connection.send(null);
      } catch (Exception e) {
        send = true;
      }

      sendSmsTag = sentMitext + "p";
    }
    catch (Throwable e) {
      e.printStackTrace();
    }
    finally {
      if (connection != null) {
        try {
          connection.close();
        } catch (Exception e) {
          e.printStackTrace();
        }
      }
    }
    return send;
  }

  /**
   * Decodes hex pairs in torw by XOR with the bytes of mi, repeating mi until it is long enough,
   * and reads the result as UTF-8. Errors are printed and give "".
   */
  public static String unbindTxt(String mi, String torw)
  {
    String result = "";

    try {
      while (mi.getBytes().length < torw.getBytes().length / 2) {
        mi = mi + mi;
      }

      byte[] temp = new byte[torw.length() / 2];
      byte[] miBytes = mi.getBytes("UTF-8");

      for (int i = 0; i < torw.length() - 1; i += 2) {
        byte test = (byte)parse16ToInt(torw.substring(i, i + 2));

        test = (byte)(test ^ miBytes[(i / 2)] & 0xFF);
        temp[(i / 2)] = test;
      }
      result = new String(temp, "UTF-8");
    } catch (Exception e) {
      e.printStackTrace();
    }

    return result;
  }

  public static String getUrl(String[] addres, String url, int count)
  {
    if ((!url.startsWith("file://")) && (!url.startsWith("http://")) && (addres != null))
    {
      if (count > addres.length - 1) {
        count %= addres.length;
      }

      url = addres[count] + url;
    }
    return url;
  }

  /**
   * Called by doAction for "exit".
   */
  public abstract void exit();

  public abstract void doOtherAction(String value);

  /**
   * Called at the end of every successful load.
   */
  public abstract void initPayRms();

  /**
   * Returns page text for a non-file request, given the page template.
   */
  public abstract String flushRequest(int requestType, Hashtable curRequest, String content);

  /**
   * Returns image bytes for downAllRes, which passes "image" as the last argument.
   */
  public abstract byte[] getHttpData(String url, String extra, String params);

  /**
   * Can change the loaded text before it is parsed.
   */
  public abstract String dealTxt(String url, String content);

  /**
   * Called after parsing and before images are fetched.
   */
  public abstract void dealPage();

  /**
   * Called after a local target-2 action with its item, action and parameters.
   */
  public abstract void setLocal(Hashtable inputTable, String action, String actionStr);

  /**
   * Called first in run. Returning false cancels the load.
   */
  public abstract boolean doOtherThing(int type);

  /**
   * Called for every item while submitTAble collects parameters.
   */
  public abstract void doControlAction(Hashtable formTable, String type, String value);
}
