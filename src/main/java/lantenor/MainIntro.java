/*
 * Hosts a Browser-based screen that reads its settings from /si.ini, opens over a caller's screen
 * and returns to it through exit, and lets the user mark up and upload a screenshot. The static
 * intro entry point builds or reuses one shared instance and decides whether to show it. If it
 * does, it blocks in a repaint loop until exit clears isRun. While pages load, Browser calls
 * dealPage, dealTxt, doOtherThing, flushRequest and getHttpData, which set soft-key labels, fill
 * placeholders, reroute the first remote request and send HTTP through PayForm with the root URL
 * list. The editor is state shared by setLocal, dealOtherKeyPress, dealOtherCommandAction and
 * drawTitle: actions open palettes or tools, keys move a cursor or size a shape and commit it to
 * the shapes table, and each paint replays that table over shotImage.
 */
package lantenor;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import shotimg.JpegEncoder;

public class MainIntro extends Browser
{
	/**
	 * Index into the comma-separated "leftTxt" entry of si.ini; dealPage and intro read that entry
	 * at this index, so it must stay below the number of labels there.
	 */
	public static byte leftTxt =0;//左边按钮文字的序号
	
	/**
	 * Shared instance that intro reuses while its indexUrl matches the requested page; isIntoSns
	 * may build one briefly and clear it again.
	 */
	public static MainIntro mainCanvas = null;

	/**
	 * Set on every intro call; exit uses it to put returnDisplayable back.
	 */
	private static Display currentDisplay;

	private static Displayable returnDisplayable;

	/**
	 * Selects which si.ini jump flag intro checks: 0 uses "isjumpcp", 2 uses "isjumpcp_q", 1 uses
	 * neither.
	 */
	private static byte intoType = 0;//进入类型，取值0到2

	/**
	 * Keeps intro's repaint loop running; exit clears it, which ends the loop and lets intro
	 * return.
	 */
	public static boolean isRun = false;

	// 用于gilgame中的si.ini信息集合
	private Hashtable infoTable = null;
	public MIDlet midlet;
	/**
	 * Soft-key codes handed unchanged to Browser.init.
	 */
	private int keyLeft;

	private int keyRight;
	/**
	 * Channel code substituted for ${gc} in pages and passed to PayForm with every flushed
	 * request.
	 */
	private static String gcCode;
	/**
	 * Starts true, so the first remote request after the class loads is examined by doOtherThing;
	 * nothing in this class sets it back to true.
	 */
	private static boolean checkRedirect = true;
	/**
	 * Ten colours parsed from the si.ini "colors" entry and passed to init; every value stays 0
	 * unless the entry has exactly ten comma-separated integers.
	 */
	private static int[] colors2 = null;

	/**
	 * Screenshot shared by the editor and the upload: editing draws over it, cropping and backsns
	 * replace it, and the gzip action encodes it.
	 */
	public static Image shotImage;

	/**
	 * Value put into loadStep before the upload thread starts, so doOtherThing can tell that
	 * worker apart from a page load.
	 */
	public static final byte LOAD_STEP_GZIP = 99;// 压缩状态

	// 图像编辑菜单处理变量
	public static boolean isEditImg = false;

	/**
	 * Base URLs joined by "|", stored through PayForm under "gil_api_private" slot 7 and replaced
	 * when a page supplies a different list.
	 */
	private String rootUrls = null;

	/**
	 * Page model held while the editor uses "${b}"; dealPage puts it back once and clears it.
	 */
	private String savedModel = null;

	/**
	 * Off-screen canvas the size of shotImage; drawTitle repaints the screenshot and every stored
	 * shape into it each frame, so it holds the marked-up picture that backsns commits.
	 */
	private Image editImage = null;

	/**
	 * Highlighted cell of the open palette, wrapping at both ends; setLocal resets it to 0
	 * whenever an editimg button runs.
	 */
	private int paletteIndex = 0;

	private Graphics editGraphics;// 编辑时绘图句柄

	private Graphics screenGraphics;// 屏幕绘图句柄

	/**
	 * Tool codes: 2 size pick, 3 to 7 shapes as listed for symbolOptions, 8 ask for text, 9 place
	 * text, 10 crop, 11 colour pick. savedMode keeps the tool to return to after a palette, text
	 * prompt or crop.
	 */
	private byte savedMode = 0, // 上一次的画笔类型
	toolType = 3;// 画笔，类型

	/**
	 * Index into sizeOptions[0]; the value there is the pixel step for moving and resizing, 5 by
	 * default.
	 */
	private int sizeIndex = 1;// 每次图像移动的大小

	/**
	 * Index into colorOptions[0]; the hex string there is parsed base 16 for both the preview and
	 * stored shapes.
	 */
	private int colorIndex = 0;// 画笔颜色序号

	/**
	 * One of the three option arrays, or null when no palette is shown; code tells them apart by
	 * reference, not by content.
	 */
	private static Object[][] currentOptions;// 当前配置项

	/**
	 * Row 0 holds the palette labels and row 1 the tool codes. Size and colour have the single
	 * marker 2 or 11, which key handling turns into an index choice. Each symbol maps to a drawing
	 * tool: 3 circle, 4 filled circle, 5 rect, 6 filled rect, 7 line, 8 text.
	 */
	private final Object[][] sizeOptions = {
			{ "1", "5", "15", "30" },
			{ new Integer(2) } }, colorOptions = {
			{ "000000", "ffffff", "CCFF00", "990033", "FF3399", "CC33FF",
					"0099FF", "FFCC00", "009933", "999999", "CC6633" },
			{ new Integer(11) } }, symbolOptions = {
			{ "○", "●", "□", "■", "／", "字" },
			{ new Integer(3), new Integer(4), new Integer(5), new Integer(6),
					new Integer(7), new Integer(8) } };// 符号选择，颜色，选择，种类

	/**
	 * When false, arrow keys move the origin shapeX/shapeY; when true, they change
	 * shapeWidth/shapeHeight of the shape being placed.
	 */
	private boolean isDrawing = false; // 是否准备绘图，还是定位

	/**
	 * Visible edit area, set on entering the editor to the screen width and the screen height less
	 * one line and 2 pixels.
	 */
	public static int editWidth, editHeight;

	/**
	 * lastKey holds the key code being handled; it is forced to Canvas.FIRE for GAME_B and cleared
	 * after palette keys and editor actions.
	 */
	private int shapeX = 0, shapeY = 0, shapeWidth = 0, shapeHeight = 0,
			lastKey;// 当前画笔的大小，x,y，宽，高

	/**
	 * Text prompt form, non-null only while shown; dealOtherCommandAction recognises its commands
	 * by comparing against this reference.
	 */
	private Form inputForm2 = null; // 输入文字的表单

	private ChoiceGroup fontChoice; //选择字体大小

	private TextField textInput = null; // 插入文字的输入框

	/**
	 * Up to 100 rows of 7 ints: [0] kind (0 none, 1 oval, 2 rectangle, 3 text, 4 line), [1],[2]
	 * origin or, for text, font index, [3],[4] size, end point or text position, [5] RGB, [6] fill
	 * flag or textItems slot.
	 */
	private int[][] shapes = null; // 当前编辑环境中的所有的图形

	/**
	 * Rows 0 to shapeCount-1 are replayed each frame; undo lowers it by one without clearing the
	 * row.
	 */
	private int shapeCount = 0; // 指向当前图形

	/**
	 * Text confirmed in the input form, previewed and then stored when the user places it.
	 */
	private String pendingText;

	/**
	 * Ring of strings that text shapes refer to; textIndex wraps to 0 after the tenth, so an
	 * eleventh text reuses slot 0 and changes any older shape that points there.
	 */
	private String[] textItems = new String[10];

	private int textIndex = 0;

	/**
	 * Small, medium and large system fonts in the same order as the fontChoice entries, so a
	 * choice index is also a font index.
	 */
	private Font[] fonts;

	public MainIntro(MIDlet midlet, int width, int height, int keyLeft, int keyRight,
			String indexUrl, String gcCode)
	{
		this.midlet = midlet;
		this.keyLeft = keyLeft;
		this.keyRight = keyRight;
		MainIntro.gcCode = gcCode;

		// Settings are loaded before init because colors2, which init receives, is filled from
		// them.
		initSnsInfo();
		PayForm.getSessionID();
		// The same version string is sent by flushRequest.
		init(this.midlet, width, height, 0, this.keyLeft, this.keyRight, indexUrl,
				"2.0.13", this.colors2, true);
	}
	/**
	 * 对gilgame中的si.ini文件信息做处理
	 */
	public void initSnsInfo()
	{
		// The first exception skips the rest of this block, so a non-numeric colour stops parsing
		// and also skips PayForm.getProperty and getUserInfo.
		try
		{
			
			loadSiteInfo();
			PayForm.gateway = getHashtableValue("proxy", infoTable);
			colors2 = new int[10];
			if (!getHashtableValue("colors", infoTable).equals(""))
			{
				String colorStr = getHashtableValue("colors", infoTable);
				String[] str = Browser.splitString(colorStr, ",");
				// A list with any count other than ten is ignored, leaving colors2 all zero.
				if (str.length == 10)
				{
					for (int i = 0; i < str.length; i++)
					{
						colors2[i] = Integer.parseInt(str[i]);
					}
				}
				infoTable.remove("colors");
			}
                    
                    PayForm.getProperty(midlet);
                    PayForm.getUserInfo();

		} catch (Exception e)
		{
		}
		// A stored list wins; only when none is stored is it rebuilt from the si.ini "kepr" entry
		// through unbindTxt.
		rootUrls = PayForm.loadRootUrls("gil_api_private", 7);
		if ("".equals(rootUrls))
		{
			rootUrls = unbindTxt("sampleco", Browser.getHashtableValue("kepr",
					infoTable));
		}
	}

	/**
	 * 读取si.ini中的键值对
	 */
	private void loadSiteInfo()
	{
		// A fresh table on each call, so old keys never survive a reload; a read failure leaves it
		// empty or partly filled.
		infoTable = new Hashtable();
		try
		{
			String[] lines = Browser.splitString(PayForm.getTxtFile("/si.ini"), "\r\n");
			if (lines != null && lines.length > 0)
			{
				for (int i = 0; i < lines.length; i++)
				{
					String line = lines[i];
					int index;
					// The key is the text before the first '=' and the value everything after it,
					// so "a=b=c" gives key "a" and value "b=c"; lines without '=' are skipped and
					// a repeated key keeps its last value.
					if (line != null && !line.equals("")
							&& (index = line.indexOf("=")) >= 0)
					{
						infoTable.put(line.substring(0, index),
								line.substring(index + 1, line.length()));
					}
				}
			}
		} catch (Exception e)
		{
		}
	}

	public static void setIntoType(byte it)
	{
		// Values outside 0..2 are ignored and the previous type is kept.
		if (it < 0 || it > 2)
			return;
		MainIntro.intoType = it;
	}

	/**
	 * 显示编辑和分享按纽，如有标题则加标题
	 * 
	 * @param midlet
	 * @param width
	 *            图标编号
	 * @param title
	 *            标题
	 * @param color
	 *            按纽颜色
	 * @param textColor
	 *            字体色彩
	 * @return 输出对象
	 */
	public static Image getIcon(MIDlet midlet, int width, String title,
			int color, int textColor)
	{ 
		// Shows the title if the check throws; isIntoSns may construct a whole temporary MainIntro
		// just to read si.ini.
		boolean b=true;
		try
		{
			 b = MainIntro.isIntoSns(midlet);
		} catch (Exception e)
		{

		}
		if (!b)
			title = null;
		
		try
		{
			Image inputImg;
			// The resource name comes from width, e.g. 2 loads /sns_icon2.png; a missing image
			// gives null.
			if (width == 0)
				// 取主菜单资源
				inputImg = Browser.createImage("/sns_icon0.png");
			else
				inputImg = Browser.createImage("/sns_icon" + width + ".png");
			if (inputImg == null)
				return null;
			if (title == null || "".equals(title))
			{
				return inputImg;
			}
			// Canvas height is the taller of icon and font; with a 16-pixel icon and a 20-pixel
			// font the icon is drawn at y = 2.
			int height = inputImg.getHeight() > STD_PLAIN_FONT.getHeight() ? inputImg
					.getHeight()
					: STD_PLAIN_FONT.getHeight();

			// Width fits the icon, a 3-pixel gap and the title with its suffix, which drawString
			// below places after that gap.
			int widths = (STD_PLAIN_FONT.stringWidth(title + "键截图")
					+ inputImg.getWidth() + 3);
			Image img = Image.createImage(widths, height);
			Graphics g = img.getGraphics();
			g.setColor(color);
			g.setFont(STD_PLAIN_FONT);
			g.fillRect(0, 0, img.getWidth(), img.getHeight());
			g.setColor(textColor);

			g.drawImage(inputImg, 0, (height - inputImg.getHeight()) / 2,
					0);
			g.drawString(title + "键截图", inputImg.getWidth() + 3,
					(height - STD_PLAIN_FONT.getHeight()) / 2, 0);
			return img;

		} catch (Exception e)
		{
			return null;
		}
	}

	/**
	 * 入口函数
	 * 
	 * @param midlet
	 * @param cur
	 *            返回的界面
	 * @param gcode
	 *            渠道号
	 * @param keyRight
	 *            右软键的键值
	 */
	public static void intro(MIDlet midlet, Displayable cur, String gcode,
			String updataFG, String picUrl, int width,int height, int keyLeft,
			int keyRight)
	{
		
		intro(midlet, cur, gcode, updataFG, picUrl, width,height, keyLeft, keyRight,"file://i.lk");
	}
	
	/**
	 * 入口函数
	 * 
	 * @param midlet
	 * @param cur
	 *            返回的界面
	 * @param gcode
	 *            渠道号
	 * @param keyRight
	 *            右软键的键值
	 * @param curUrl
	 *            跳转页
	 */
	public static void intro(MIDlet midlet, Displayable cur, String gcode,
			String updataFG, String picUrl, int width,int height, int keyLeft,
			int keyRight,String curUrl)
	{
		// Display and return screen are recorded before any early return, so exit works on every
		// path that follows.
		currentDisplay = Display.getDisplay(midlet);
		returnDisplayable = cur;
		if (curUrl == null)
			curUrl = "";
		// A cached canvas built for a different landing page is dropped and rebuilt, which reads
		// si.ini again.
		if (mainCanvas != null)
		{
			if (mainCanvas.indexUrl == null
					|| !curUrl.equals(mainCanvas.indexUrl))
			{
				mainCanvas = null;
			}
		}
		if (mainCanvas == null)
		{
			mainCanvas = new MainIntro(midlet, width,height, keyLeft, keyRight, curUrl, gcode);
		} else if (mainCanvas.head != null
				&& "action://exit".equals(mainCanvas.head.get(TAG_LTURL)))
		{
			// A reused page's exit key takes this entry's label, as dealPage gives a new page.
			mainCanvas.head.put(TAG_LT, Browser.splitString(getHashtableValue(
					"leftTxt", mainCanvas.infoTable), ",")[leftTxt]);
		}
                // With "isshotimg" set to n, in any letter case, the method returns without
                // showing anything.
                if("n".equals(getHashtableValue("isshotimg",mainCanvas.infoTable).toLowerCase()))
                    return ;
		// For entry type 0 or 2 with its jump flag set to y, the user is sent to the "cpurl" page
		// instead of this screen.
		if (((getHashtableValue("isjumpcp",mainCanvas.infoTable).toLowerCase()).equals("y") && intoType == 0)
				|| ((getHashtableValue("isjumpcp_q",mainCanvas.infoTable).toLowerCase()).equals("y") && intoType == 2))
		{
			jumpWap(midlet, getHashtableValue("cpurl",mainCanvas.infoTable), null);
			return;
		}
		// Blocks the calling thread: calls Refurbish with sleep(33) between passes until exit
		// clears isRun.
		isRun = true;
		currentDisplay.setCurrent(mainCanvas);
		while (isRun)
		{
			mainCanvas.Refurbish();
			sleep(33);
		}
	}

	/**
	 * 判断是否进入sns模块
	 * 
	 * @param midlet
	 * @return
	 */
	public static boolean isIntoSns(MIDlet midlet)
	{
		// Reads only "isjumpcp", whatever intoType is; a canvas built here just for the lookup is
		// discarded so intro later builds its own.
		boolean is = true;
		boolean nullImc = false;
		if (mainCanvas == null)
		{
			nullImc = true;
			mainCanvas = new MainIntro(midlet, 0, 0, 0, 0, "", "");
		}
		if ((getHashtableValue("isjumpcp",mainCanvas.infoTable).toLowerCase()).equals("y"))
			is = false;
		if (nullImc)
			mainCanvas = null;
		return is;
	}

	// Canvas退出
	public void exit()
	{
		// Stops intro's loop before handing the display back.
		isRun = false;
		currentDisplay.setCurrent(returnDisplayable);
	}

	public void doOtherAction(String value)
	{
		// gzip starts the upload of shotImage through setLocal.
		if (value != null && "gzip".equals(value))
			setLocal(null, value, "");
		if (value != null)
		{
			if ("menu".equals(value))
			{
				// The menu key toggles: an open menu (status "1") is closed instead of reopened.
				if (menuBox != null && "1".equals(menuBox.get(TAG_STATUS)))
				{
					closeSelectBox(menuBox);
					return;
				}
				if (forms == null || forms.size() == 0)
				{
					return;
				}

				Hashtable Form0 = (Hashtable) forms.elementAt(0);
				// Menu data comes from the "menus" parameter of the first form's submission, split
				// on "|" into texts, values and start x; it needs at least three parts.
				String menus = parserParams(submitTAble(Form0, null), "menus");
				if ("".equals(menus))
					return;
				String[] menu = splitString(menus, "|");
				// Built once and kept, so later menu presses reuse the first menu that was built.
				if (menuBox == null)
				{
					menuBox = new Hashtable();
					menuBox.put(TAG_TYPE, "select");
					menuBox.put(TAG_TEXTS, menu[0]);
					menuBox.put(TAG_VALUES, menu[1]);
					menuBox.put(TAG_VID, "0");
					menuBox.put(TAG_TARGET, "2");
					menuBox.put(TAG_ONCHANGE, "1");
					menuBox.put(TAG_STARTX, menu[2]);
				}
				openSelectBox(menuBox);
			} else if ("backsns".equals(value))
			{
				// Leaving the editor keeps the marked-up picture: editImage, last drawn by
				// drawTitle, becomes the screenshot before the editor state is dropped.
				shotImage = editImage;
				isEditImg = false;
				editGraphics = null;
				screenGraphics = null;
				editImage = null;
				goToConn("file://u.lk", "", null, 0);

			}
		}
	}

	public void dealPage()
	{
		String href = "";
		if (curRequest != null && curRequest.get(TAG_HREF) != null)
		{
			href = curRequest.get(TAG_HREF) + "";
		}
		if (href != null && "file://q.lk".equals(href))
		{
			head.put(TAG_RT, "下载游戏");
			head.put(TAG_RTURL, "action://onclick");
		}
                String leftTxt[]=Browser.splitString(getHashtableValue("leftTxt",infoTable), ",");
		// A page with an empty left label gets the configured label at index leftTxt and the exit
		// action; intro looks for that exit URL when it reuses a canvas.
		if (head != null && "".equals(head.get(TAG_LT)))
		{
			head.put(TAG_LT,leftTxt[MainIntro.leftTxt] );
			head.put(TAG_LTURL, "action://exit");
		}
		
		if (shotImage != null && href != null && "file://u.lk".equals(href))
		{
			resData.put("file://sns_shot.png", shotImage);
			head.put(TAG_RT, "上传");
			head.put(TAG_RTURL, "action://gzip");
			this.isShowLoad = false;

		}
		// The first page after the editor restores the model that "${b}" replaced.
		if (savedModel != null)
		{
			this.model = savedModel;
			savedModel = null;
		}
		// A root list in funStrList that differs from the current one replaces it and is saved for
		// the next start.
		if (!"".equals(getHashtableValue("rootUrls", funStrList))
				&& !rootUrls.equals(getHashtableValue("rootUrls", funStrList)))
		{
			rootUrls = getHashtableValue("rootUrls", funStrList);
			PayForm.saveRootUrl(rootUrls, "gil_api_private", 7);
		}
	}

	public String dealTxt(String url, String content)
	{
		// Fills page placeholders; e.g. ${isproxy} becomes "checked" while the proxy option is on,
		// and doControlAction reads that checkbox back.
		content = replaceAllStr(content, "${isproxy}",
				(PayForm.isProxy ? "checked" : ""));
		content = replaceAllStr(content, "${gc}", gcCode);
		content = replaceAllStr(content, "${cp}", PayForm.cp);
		content = replaceAllStr(content, "${ua}", PayForm.ua);
		return content;
	}

	public boolean doOtherThing(int type)
	{
		// The worker that setLocal starts for the gzip step has no page to load.
		if (type == LOAD_STEP_GZIP)
			return false;

		// checkRedirect is cleared by the first http or /lkt/ request that passes here, so only
		// that request is examined.
		if (MainIntro.checkRedirect
				&& curRequest != null
				&& (curRequest.get(TAG_HREF).toString().startsWith("http://") || curRequest
						.get(TAG_HREF).toString().startsWith("/lkt/")))

		{
			if (curRequest.get(TAG_HREF).toString().indexOf("nf_s.do") == -1)
			{
				preCurRequest = curRequest;
				curRequest = addCurRequest("file://m.lk", "", null, 0);
			}
			MainIntro.checkRedirect = !MainIntro.checkRedirect;
		}
		return true;
	}

	public String flushRequest(int requestType, Hashtable curRequest,
			String content)
	{
		// PayForm gets the parked preCurRequest, the version, the channel code and the root list
		// split on "|".
		return PayForm.flushRequestForHttpRequest(null, curRequest, content,
				preCurRequest, "2.0.13", gcCode, splitString(rootUrls, "|"));
	}

	public byte[] getHttpData(String url, String extra, String params)
	{
		// Resolves url against the root URL list, starting from its first entry, before PayForm
		// fetches it.
		url = getUrl(Browser.splitString(rootUrls, "|"), url, 0);
		return PayForm.getHttpDataForHttpRequest(url, extra, params);
	}

	public void initPayRms()
	{

		// Runs only while PayForm asks for it; the load indicator shows just during
		// PayForm.initRms.
		if (!PayForm.needInitRms)
			return;
		this.isShowLoad = true;
		PayForm.initRms();
		this.isShowLoad = false;

	}

	public void setLocal(Hashtable inputTable, String action, String actionStr)
	{
		if (action == null || "".equals(action))
			return;
		if (action != null && !"".equals(action))
		{
			if (action != null && "gzip".equals(action))
			{
				// loadStep is set before the thread starts so the worker sees the gzip step; the
				// message is painted at once because the encoding below holds this thread.
				this.loadStep = LOAD_STEP_GZIP;
				new Thread(this).start();
				this.message = "图片处理中…";
				repaint(); // 不用等待，但是下面会有大量运算
				serviceRepaints(); // 没有这句，后面可能不会进行刷新
				ByteArrayOutputStream output;

				byte[] screenByte = null;
				try
				{
					output = new ByteArrayOutputStream();
					// JPEG at quality 75 straight from shotImage; any encoder exception leaves
					// screenByte null.
					new JpegEncoder(MainIntro.shotImage, 75, output);
					screenByte = output.toByteArray();
				} catch (Exception e)
				{
					screenByte = null;
				}
				// Output under 5 bytes counts as failed, and the user sees an error message
				// instead of an upload.
				if (screenByte == null || screenByte.length < 5)
				{
					this.message = "图片数据错误";
					return;
				}

				this.message = "图片上传中…";

				// Posts the bytes to nf_s.do with actionStr as parameters; doOtherThing lets that
				// URL through without rerouting.
				goToConn("/lkt/sns/screen/nf_s.do",actionStr, screenByte, 1);

			} else if (action != null && "editimg".equals(action))
			{
				// Entering the editor: a blank image the size of the screenshot, room for 100
				// shapes, the cursor at (50, 50), then the edit page.
				savedModel = model;
				model = "${b}";// 用于初始化编辑菜单
				isEditImg = true;
				editImage = Image.createImage(MainIntro.shotImage.getWidth(),
						MainIntro.shotImage.getHeight());
				shapes = new int[100][7];// 图形数量为100
				editWidth = scrW;
				editHeight = scrH - 2 - lineHeight;
				shapeX = 50;
				shapeY = 50;
				editGraphics = editImage.getGraphics();
				goToConn("file://edit.lk", "",null,0);
			} else if (action.startsWith("action://editimg"))
			{
				int style = Integer.parseInt(action.substring("action://editimg".length(),
						action.length()));
				isDrawing = false;
				// Every button leaves drawing mode and closes any palette first, keeping the
				// current tool in savedMode to restore later.
				savedMode = toolType;
				currentOptions = null;
				paletteIndex = 0;
				switch (style)
				{
				case 1:
					currentOptions = sizeOptions;
					break;
				case 2:
					currentOptions = symbolOptions;
					break;
				case 3:
					// Crop tool, previewed as a rectangle and applied on FIRE.
					toolType = 10;
					break;
				case 4:
					if (shapeCount > 0)
						shapeCount--;
					break;
				case 5:
					currentOptions = colorOptions;
					break;
				}
			}
			// Clears the last key so a key read before the action is not handled again.
			lastKey = 0;
		}
	}

	public void doControlAction(Hashtable formTable, String type, String value)
	{
		// Only a named checkbox whose value is setProxy changes the proxy flag.
		if (formTable.get(TAG_NAME) != null && "setProxy".equals(value)
				&& "checkbox".equals(type))
		{
			PayForm.isProxy = "checked".equals(formTable.get(TAG_CHECKED));
		}
	}

	public void drawTitle(Graphics g, byte loadStatus)
	{

		// The editor is drawn only in edit mode with loadStatus 1; otherwise this method draws
		// nothing.
		if (isEditImg && loadStatus == 1)
		{
			// The screen graphics comes from this call on each frame; the clip below keeps a
			// 1-pixel border.
			screenGraphics = g;
			screenGraphics.setColor(16777215);
			screenGraphics.fillRect(0, 0, editWidth, editHeight);
			// 本程序区域
			
			screenGraphics.setClip(1, 1, editWidth - 1,
					editHeight - 1);
			// editImage is rebuilt from the screenshot every frame, then rows 0 to shapeCount-1
			// are drawn in order, so later shapes cover earlier ones.
			editGraphics
					.drawImage(MainIntro.shotImage, 0, 0, 0);
			if (shapes != null)
			{
				editGraphics.drawImage(MainIntro.shotImage, 0, 0,
						0);
				for (int i = 0; i < shapeCount; i++)
				{
					editGraphics.setColor(shapes[i][5]);
					if (shapes[i][0] == 1)
					{
						if (shapes[i][6] == 0)
							editGraphics.drawArc(shapes[i][1], shapes[i][2],
									shapes[i][3], shapes[i][4], 0, 360);
						else
							editGraphics.fillArc(shapes[i][1], shapes[i][2],
									shapes[i][3], shapes[i][4], 0, 360);

					} else if (shapes[i][0] == 2)
					{
						if (shapes[i][6] == 0)
							editGraphics.drawRect(shapes[i][1], shapes[i][2],
									shapes[i][3], shapes[i][4]);
						else
							editGraphics.fillRect(shapes[i][1], shapes[i][2],
									shapes[i][3], shapes[i][4]);
					} else if (shapes[i][0] == 3)
					{
						// Text rows keep the font index in [1] and draw at ([3], [4]).
						editGraphics.setFont(fonts[shapes[i][1]]);
						editGraphics.drawString(textItems[shapes[i][6]],
								shapes[i][3], shapes[i][4], 0);
					} else if (shapes[i][0] == 4)
					{
						// Line rows hold absolute end points in [3] and [4].
						editGraphics.drawLine(shapes[i][1], shapes[i][2],
								shapes[i][3], shapes[i][4]);
					}
				}
			}
			// Everything after this goes straight to the screen as a preview, not into editImage.
			screenGraphics.drawImage(editImage, 0, 0, 0);

			// 画轮廓
			screenGraphics.setClip(0, 0, editWidth, editHeight);
			// The current colour, e.g. "CCFF00" parsed base 16, gives 0xCCFF00.
			screenGraphics.setColor(Integer
					.parseInt((String) colorOptions[0][colorIndex], 16));
			if (isDrawing)
			{
				switch (toolType)
				{
				case 3:// 绘图圆形

					screenGraphics.drawArc(shapeX, shapeY, shapeWidth,
							shapeHeight, 0, 360);
					break;
				case 4:// 填充圆弧
					screenGraphics.fillArc(shapeX, shapeY, shapeWidth,
							shapeHeight, 0, 360);
					break;
				case 5:// 绘制矩形
				case 10:
					screenGraphics.drawRect(shapeX, shapeY, shapeWidth,
							shapeHeight);
					break;
				case 6:// 填充矩形
					screenGraphics.fillRect(shapeX, shapeY, shapeWidth,
							shapeHeight);
					break;
				case 7:
					screenGraphics.drawLine(shapeX, shapeY, shapeX + shapeWidth,
							shapeY + shapeHeight);
					break;
				case 9:
					if(fonts!=null)
						screenGraphics.setFont(fonts[fontChoice.getSelectedIndex()]);
					// The text preview is placed at (shapeWidth, shapeHeight), which arrow keys
					// change while the text is being placed.
					if (pendingText != null)
					{
						screenGraphics.drawString(pendingText, shapeWidth,
								shapeHeight, 0);
						screenGraphics.setFont(Font.getDefaultFont());
					}
					break;
				}
			}
			// 加号
			screenGraphics.drawString("+", shapeX + shapeWidth - 3, shapeY
					+ shapeHeight - 8, 0);
			// Marks the shape's far corner with "+" and shows the current step beside it.
			screenGraphics.drawString(String.valueOf(Integer
					.parseInt(String.valueOf(sizeOptions[0][sizeIndex]))),
					shapeX + shapeWidth + 10, shapeY + shapeHeight, 0);
			if (currentOptions != null)
			{
				
				screenGraphics.setColor(0);
				// The palette is a bar of 20-pixel cells centred at the top: for 11 colours on a
				// 240-pixel screen it is 220 wide from x = 10, and cell i starts at 10 + 20i.
				screenGraphics.fillRect((scrW - currentOptions[0].length * 20)
						/ 2, 0, currentOptions[0].length * 20, 20);
				screenGraphics.setColor(16777215);
				for (int i = 0; i < currentOptions[0].length; i++)
				{
					if (currentOptions == colorOptions)
					{
						screenGraphics.setColor(Integer.parseInt(
								(String) colorOptions[0][i], 16));
						screenGraphics.fillRect(
								20 * i
										+ (scrW - currentOptions[0].length * 20)
										/ 2 + 1, 1, 19, 19);
					} else
						screenGraphics.drawString((String) currentOptions[0][i],
								20 * i
										+ (scrW - currentOptions[0].length * 20)
										/ 2 + 12, 3, Graphics.HCENTER
										| Graphics.TOP);
				}
				screenGraphics
						.drawRect(20 * paletteIndex
								+ (scrW - currentOptions[0].length * 20) / 2
								+ 1, 1, 20, 20);
			}
			
		}

	}
	public boolean dealOtherCommandAction(Command inputC, Displayable inputF)
	{ // 处理其他画面按纽
		if (inputF == inputForm2)
		{ // 图片编辑时的插入文字取消
			// OK with blank text leaves the form up; otherwise the fonts are built and the text
			// waits to be placed with tool 9 in drawing mode.
			if (inputC == ok)
			{
				if (textInput.getString().trim().equals(""))
					return true;
				fonts=new Font[3];
				fonts[0]=  Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);// 小
				// 标准
				fonts[1] = Font.getFont(Font.FACE_SYSTEM,
						Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
				fonts[2] = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN,
						Font.SIZE_LARGE);// 大

				pendingText = textInput.getString();
				toolType = 9;
				isDrawing = true;
				currentOptions = null;
			} else if (inputC == back)
			{
				// Back restores the tool held before the palette opened.
				toolType = savedMode;
			}
			// In both cases the form is dropped and the canvas shown again; the method still
			// returns false.
			inputForm2 = null;
			Display.getDisplay(midlet).setCurrent(this);
		}
		return false;
	}
	public boolean dealOtherKeyPress(int keyCode, int key)
	{
		// Outside edit mode every key returns false; in edit mode true means the editor used the
		// key.
		lastKey = keyCode;
		if (isEditImg)
		{
			if (key == '*')// 图像切换到下一个位置
			{
				// '*' cycles the step 1, 5, 15, 30 and back to 1.
				if (sizeIndex == sizeOptions[0].length - 1)
					sizeIndex = 0;
				else
					sizeIndex++;
				return true;
			} else if (key == '#')// 切换画笔颜色
			{
				if (colorIndex == colorOptions[0].length - 1)
					colorIndex = 0;
				else
					colorIndex++;
				return true;
			} else if (keyCode == Canvas.GAME_A)
			{
				return false;
			} else if (keyCode == Canvas.GAME_B)
			{
				if (currentOptions != null || isDrawing)
					lastKey = Canvas.FIRE;
				else
					return false;
			}

			// While the Browser menu is open, keys are left to it.
			if (menuBox != null && "1".equals(menuBox.get(TAG_STATUS)))
			{
				return false;
			}
			if (currentOptions != null)
			{
				// With a palette open, left and right wrap across the cells and FIRE chooses.
				if (lastKey == Canvas.LEFT)
				{
					paletteIndex--;
					if (paletteIndex < 0)
						paletteIndex = currentOptions[0].length - 1;
				} else if (lastKey == Canvas.RIGHT)
				{
					paletteIndex++;
					if (paletteIndex > currentOptions[0].length - 1)
						paletteIndex = 0;
				} else if (lastKey == Canvas.FIRE)
				{
					try
					{
						// Size and colour palettes set the tool to their marker 2 or 11, which the
						// switch below applies; the symbol palette sets the tool of the
						// highlighted cell.
						if (currentOptions == colorOptions
								|| currentOptions == sizeOptions)
						{
							toolType = ((Integer) currentOptions[1][0])
									.byteValue();
						} else
						{
							toolType = ((Integer) currentOptions[1][paletteIndex])
									.byteValue();
							if (toolType == 8)
							{ // 插入文字
								// Tool 8 opens the text form once; FIRE while it already exists is
								// passed on.
								if (inputForm2 != null)
									return false;
								inputForm2 = new Form("");
								textInput = new TextField("插入文字", "", 10,
										TextField.ANY);
								inputForm2.append(textInput);
								fontChoice = new ChoiceGroup("选择字体",
										ChoiceGroup.EXCLUSIVE,
										new String[] { "小字体", "中字体", "大字体" },
										null);
								inputForm2.append(fontChoice);
								inputForm2.addCommand(ok);
								inputForm2.addCommand(back);
								inputForm2.setCommandListener(this);
								Display.getDisplay(midlet).setCurrent(
										inputForm2);
								return true;
							}
						}

					} catch (Exception e)
					{
					}
					lastKey = 0;
					switch (toolType)
					{
					// Marker tools take the highlighted index and give back the previous tool,
					// e.g. colour cell 3 sets colorIndex 3, "990033".
					case 2:// 笔的配置
						sizeIndex = paletteIndex;
						toolType = savedMode;
						break;
					case 11:// 色彩配置
						colorIndex = paletteIndex;
						toolType = savedMode;
						break;
					}
					currentOptions = null;
				}
				lastKey = 0;
				return true;
			}

			if (isDrawing)
			{
				switch (lastKey)
				{
				case Canvas.UP:
					shapeHeight -= Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				case Canvas.DOWN:
					shapeHeight += Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				case Canvas.LEFT:
					shapeWidth -= Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				case Canvas.RIGHT:
					shapeWidth += Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;

				case Canvas.FIRE:
					// On commit, a shape with a negative size becomes 5 by 5, except lines, which
					// may run up or left.
					if ((shapeWidth < 0 || shapeHeight < 0) && toolType != 7)
					{
						shapeWidth = shapeHeight = 5;
					}
					shapes[shapeCount][1] = shapeX;
					shapes[shapeCount][2] = shapeY;
					shapes[shapeCount][3] = shapeWidth;
					shapes[shapeCount][4] = shapeHeight;
					shapes[shapeCount][5] = Integer.parseInt(
							(String) colorOptions[0][colorIndex], 16);
					shapes[shapeCount][6] = 0;
					// Filled kinds set the flag and fall through to the outline case that sets the
					// kind.
					switch (toolType)
					{
					case 4:// 填充圆形
						shapes[shapeCount][6] = 1;
					case 3:// 绘图圆形
						shapes[shapeCount][0] = 1;
						break;
					case 6:// 填充矩形
						shapes[shapeCount][6] = 1;
					case 5:// 绘制矩形
						shapes[shapeCount][0] = 2;
						break;
					case 7:// 绘制直线
						shapes[shapeCount][0] = 4;
						// Lines store their end point, e.g. origin (50, 50) and size (15, -5) give
						// end (65, 45).
						shapes[shapeCount][3] = shapeWidth + shapeX;
						shapes[shapeCount][4] = shapeHeight + shapeY;
						break;
					case 9:// 绘制文字
						shapes[shapeCount][3] = shapeWidth;
						shapes[shapeCount][4] = shapeHeight;
						shapes[shapeCount][0] = 3;
						shapes[shapeCount][1] = fontChoice.getSelectedIndex();
						// Text rows store the font index in [1] and their slot in textItems in
						// [6].
						if (textIndex > textItems.length - 1)
							textIndex = 0;
						shapes[shapeCount][6] = textIndex;
						textItems[textIndex] = pendingText;
						textIndex++;
						break;
					case 10:
						try
						{
							// Crop to the cursor rectangle, keeping the whole image if the
							// rectangle is rejected. After this, editImage takes the new picture's
							// size and every stored shape's kind is zeroed, so none are replayed.
							MainIntro.shotImage = Image
									.createImage(editImage, shapeX, shapeY,
											shapeWidth, shapeHeight,
											0);
						} catch (Exception e)
						{
							MainIntro.shotImage = Image.createImage(editImage, 0,
									0, editImage.getWidth(),
									editImage.getHeight(), 0);
						}
						editImage = Image.createImage(MainIntro.shotImage.getWidth(),
								MainIntro.shotImage.getHeight());
						editGraphics = editImage.getGraphics();
						for (int i = 0; i < shapes.length; i++)
						{ // 清理所有的以前轮廓
							shapes[i][0] = 0;
						}
						toolType = savedMode;
						break;
					}
					isDrawing = false;
					shapeCount++;
					// The counter returns to 0 at 99, after which new shapes overwrite rows from
					// the start and earlier ones are no longer replayed.
					if (shapeCount == shapes.length - 1)
						shapeCount = 0;
					break;
				}
			} else
			{
				switch (lastKey)
				{
				case Canvas.UP:
					shapeY -= Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				case Canvas.DOWN:
					shapeY += Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				case Canvas.LEFT:
					shapeX -= Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				case Canvas.RIGHT:
					shapeX += Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;

				case Canvas.FIRE:
					// FIRE starts a shape at the far corner of the last one, one step in size:
					// origin (50, 50) after a 15 by 15 shape moves to (65, 65), sized 5 by 5 at
					// step 5.
					isDrawing = true;
					shapeX += shapeWidth;
					shapeY += shapeHeight;
					shapeWidth = Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					shapeHeight = Integer.parseInt(String
							.valueOf(sizeOptions[0][sizeIndex]));
					break;
				}

			}
			// Every key in edit mode that was not passed on above counts as handled.
			return true;
		}
		return false;
	}

}
