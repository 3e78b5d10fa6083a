package lantenor;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import billing.BillingService;

/**
 * The portal's network and storage helper, and the purchase form of the game's payment gates.
 */
public class PayForm extends Form implements CommandListener
{
	public static boolean isProxy = false;// 经WAP网关连接

	public static String cp = "";// 页面中的${cp}

	public static String ua = "";// 页面中的${ua}

	public static boolean needInitRms = true;

	/**
	 * Record n of this store holds the amount paid for fee n; the portal keeps its root URL list
	 * in record 7.
	 */
	private static final String PAY_STORE = "gil_api_private";

	private static final int PAY_RECORDS = 7;

	private static String sessionID = null;

	static String gateway = "";// si.ini中的proxy，由MainIntro读入

	private Command ok = new Command("OK", Command.OK, 0);

	private Command back = new Command("BACK", Command.BACK, 1);

	private Command answer = null;

	private PayForm(String title, int price)
	{
		super(title);
		// The price is in fen: 200 is 2.00 yuan.
		append("价格：" + price / 100 + "." + price % 100 / 10 + price % 10 + "元");
		addCommand(ok);
		addCommand(back);
		setCommandListener(this);
	}

	public void commandAction(Command c, Displayable d)
	{
		answer = c;
	}

	/**
	 * Shows the purchase and waits on the calling thread for OK or Back, then shows back again. On
	 * OK the billing service is asked to charge; only a charge it confirms is recorded and returns
	 * true.
	 */
	public static boolean launchPay(MIDlet midlet, Displayable back, String title,
			String gcode, String feeId, String count, int price, boolean flag)
	{
		PayForm form = new PayForm(title, price);
		Display display = Display.getDisplay(midlet);
		display.setCurrent(form);
		while (form.answer == null)
			Browser.sleep(60);
		boolean paid = form.answer == form.ok
				&& BillingService.charge(gcode, feeId, count, price);
		if (paid)
			updatePaidMoney(feeId, price);
		display.setCurrent(back);
		return paid;
	}

	public static boolean isFinishPay(String feeId, int price)
	{
		String paid = readRecord(PAY_STORE, Integer.parseInt(feeId));
		return !"".equals(paid) && Integer.parseInt(paid) >= price;
	}

	public static void updatePaidMoney(String feeId, int money)
	{
		writeRecord(PAY_STORE, Integer.parseInt(feeId), String.valueOf(money));
	}

	/**
	 * The root URL list ("url|url|...") kept in the record, or "" while none is saved.
	 */
	public static String loadRootUrls(String store, int recordId)
	{
		return readRecord(store, recordId);
	}

	public static void saveRootUrl(String urls, String store, int recordId)
	{
		writeRecord(store, recordId, urls);
	}

	public static void initRms()
	{
		try
		{
			openRecords(PAY_STORE, PAY_RECORDS).closeRecordStore();
		} catch (Exception e)
		{
		}
		needInitRms = false;
	}

	/**
	 * Opens the store with at least records 1 to count, adding empty ones as needed.
	 */
	private static RecordStore openRecords(String store, int count) throws Exception
	{
		RecordStore rs = RecordStore.openRecordStore(store, true);
		while (rs.getNextRecordID() <= count)
			rs.addRecord(new byte[0], 0, 0);
		return rs;
	}

	private static String readRecord(String store, int recordId)
	{
		String result = "";
		try
		{
			RecordStore rs = RecordStore.openRecordStore(store, true);
			try
			{
				byte[] data = rs.getRecord(recordId);
				if (data != null)
					result = new String(data, "UTF-8");
			} finally
			{
				rs.closeRecordStore();
			}
		} catch (Exception e)
		{
			// no such record yet
		}
		return result;
	}

	private static void writeRecord(String store, int recordId, String text)
	{
		try
		{
			RecordStore rs = openRecords(store, recordId);
			byte[] data = text.getBytes("UTF-8");
			rs.setRecord(recordId, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * The text of a file in the MIDlet jar, or "" when it can't be read.
	 */
	public static String getTxtFile(String path)
	{
		try
		{
			return new String(readAll("".getClass().getResourceAsStream(path)), "UTF-8");
		} catch (Exception e)
		{
			return "";
		}
	}

	private static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int n;
		while ((n = in.read(buffer)) != -1)
			bytes.write(buffer, 0, n);
		in.close();
		return bytes.toByteArray();
	}

	public static void getProperty(MIDlet midlet)
	{
		cp = midlet.getAppProperty("MIDlet-Vendor");
		ua = System.getProperty("microedition.platform");
		if (cp == null)
			cp = "";
		if (ua == null)
			ua = "";
	}

	public static String getSessionID()
	{
		if (sessionID == null)
			sessionID = Long.toString(System.currentTimeMillis(), 16);
		return sessionID;
	}

	public static String getUserInfo()
	{
		return "cp=" + cp + "&ua=" + ua;
	}

	/**
	 * Opens the URL; while isProxy is set, through the WAP gateway that si.ini's proxy entry
	 * names, with the real host in an X-Online-Host header.
	 */
	private static HttpConnection open(String url) throws IOException
	{
		if (!isProxy)
			return (HttpConnection) Connector.open(url);
		int hostEnd = url.indexOf('/', "http://".length());
		if (hostEnd == -1)
			hostEnd = url.length();
		HttpConnection c = (HttpConnection) Connector.open("http://" + gateway
				+ url.substring(hostEnd));
		c.setRequestProperty("X-Online-Host", url.substring("http://".length(), hostEnd));
		return c;
	}

	/**
	 * Performs the portal's current request and returns the model with ${b} replaced by the
	 * server's answer. The body (a=b&c=d) is posted as a form; with type 1 the data is the whole
	 * body and the body's parameters go on the URL. A relative href goes to the first root URL.
	 */
	public static String flushRequestForHttpRequest(Browser browser, Hashtable curRequest,
			String model, Hashtable preCurRequest, String version, String gcCode, String[] rootUrls)
	{
		HttpConnection c = null;
		try
		{
			String url = Browser.getUrl(rootUrls, Browser.getHashtableValue(Browser.TAG_HREF,
					curRequest), 0);
			String body = Browser.getHashtableValue(Browser.TAG_BODY, curRequest);
			byte[] data = null;
			String type = "application/x-www-form-urlencoded";
			if ("1".equals(curRequest.get(Browser.TAG_TYPE)))
			{
				if (!"".equals(body))
					url += (url.indexOf('?') == -1 ? "?" : "&") + body;
				data = (byte[]) curRequest.get(Browser.TAG_DATA);
				type = "application/octet-stream";
			} else if (!"".equals(body))
			{
				data = body.getBytes("UTF-8");
			}
			c = open(url);
			c.setRequestProperty("version", version);
			c.setRequestProperty("gc", gcCode);
			if (data != null)
			{
				c.setRequestMethod(HttpConnection.POST);
				c.setRequestProperty("Content-Type", type);
				OutputStream out = c.openOutputStream();
				out.write(data);
				out.close();
			}
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				throw new IOException("HTTP " + c.getResponseCode());
			return Browser.replaceAllStr(model, "${b}",
					new String(readAll(c.openInputStream()), "UTF-8"));
		} catch (IOException e)
		{
			throw new RuntimeException(e.toString());
		} finally
		{
			close(c);
		}
	}

	/**
	 * The bytes at the URL, or null when they can't be had.
	 */
	public static byte[] getHttpDataForHttpRequest(String url, String extra, String params)
	{
		HttpConnection c = null;
		try
		{
			c = open(url);
			if (c.getResponseCode() != HttpConnection.HTTP_OK)
				return null;
			return readAll(c.openInputStream());
		} catch (IOException e)
		{
			return null;
		} finally
		{
			close(c);
		}
	}

	private static void close(HttpConnection c)
	{
		try
		{
			if (c != null)
				c.close();
		} catch (IOException e)
		{
		}
	}
}
