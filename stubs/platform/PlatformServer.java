/*
 * Stand-in for the portal's platform server, which cannot be had here. It listens on the address
 * si.ini's proxy entry names and answers the portal's http requests: a page request with a page
 * built from it (its path, each parameter it received, and rootUrls in its header's funstr), an
 * image request with a PNG, and the screenshot upload by saving the JPEG it received. A request
 * with an X-Online-Host header is taken as the WAP gateway takes it: forwarded to that host.
 */
package platform;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.util.concurrent.Executors;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class PlatformServer implements HttpHandler {

    private final File uploads;

    private final String rootUrls;

    private int uploadCount = 0;

    private PlatformServer(File uploads, String host, int port) {
        this.uploads = uploads;
        this.rootUrls = "http://localhost:" + port + "|http://" + host + ":" + port;
    }

    /** Usage: PlatformServer [folder for uploaded screenshots, default screens] */
    public static void main(String[] args) throws IOException {
        start(new File(args.length > 0 ? args[0] : "screens"));
    }

    public static HttpServer start(File uploads) throws IOException {
        String address = "";
        String[] lines = new String(readAll(PlatformServer.class.getResourceAsStream("/si.ini")), "UTF-8").split("\r\n");
        for (int i = 0; i < lines.length; i++) {
            if (lines[i].startsWith("proxy=")) {
                address = lines[i].substring("proxy=".length());
            }
        }
        String host = address.substring(0, address.indexOf(':'));
        int port = Integer.parseInt(address.substring(address.indexOf(':') + 1));
        HttpServer server = HttpServer.create(new InetSocketAddress(host, port), 0);
        server.createContext("/", new PlatformServer(uploads, host, port));
        // The gateway forwards to this same server, so one request may wait on another.
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("platform server on http://" + address + ", screenshots to " + uploads);
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        try {
            byte[] body = readAll(exchange.getRequestBody());
            String onlineHost = exchange.getRequestHeaders().getFirst("X-Online-Host");
            String path = exchange.getRequestURI().getPath();
            System.out.println("platform server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                    + (onlineHost != null ? " for " + onlineHost : ""));
            if (onlineHost != null) {
                forward(exchange, onlineHost, body);
            } else if (path.endsWith(".png")) {
                BufferedImage image = new BufferedImage(120, 30, BufferedImage.TYPE_INT_RGB);
                for (int x = 0; x < 120; x++) {
                    for (int y = 0; y < 30; y++) {
                        image.setRGB(x, y, 0x0099ff);
                    }
                }
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                ImageIO.write(image, "png", png);
                respond(exchange, 200, "image/png", png.toByteArray());
            } else if (path.endsWith("/nf_s.do")) {
                uploads.mkdirs();
                File file = new File(uploads, "shot" + (++uploadCount) + ".jpg");
                OutputStream out = new FileOutputStream(file);
                out.write(body);
                out.close();
                System.out.println("platform server: saved " + file + " (" + body.length + " bytes)");
                respond(exchange, 200, "text/plain", page(exchange, body.length + " 字节的截图已上传", new String[0]));
            } else {
                String query = exchange.getRequestURI().getRawQuery();
                String form = "application/x-www-form-urlencoded".equals(exchange.getRequestHeaders().getFirst("Content-Type"))
                        ? new String(body, "UTF-8") : "";
                String params = (query == null ? "" : query) + "&" + form;
                respond(exchange, 200, "text/plain", page(exchange, null, params.split("&")));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            respond(exchange, 500, "text/plain", e.toString().getBytes("UTF-8"));
        }
    }

    /**
     * The page's components, without the brackets, as the portal puts them into its model: a
     * header, then the path, each parameter, the gateway it came through, an image and links.
     */
    private byte[] page(HttpExchange exchange, String message, String[] params) throws IOException {
        StringBuffer page = new StringBuffer();
        JSONObject header = component("header").put("funstr", "rootUrls=" + rootUrls);
        for (int i = 0; i < params.length; i++) {
            if (params[i].startsWith("refresh=")) {
                header.put("refresh-count", params[i].substring("refresh=".length()));
                header.put("refresh-url", "/lkt/page.do?from=refresh");
            }
        }
        page.append(header).append(',').append(component("form"));
        if (message != null) {
            page.append(',').append(component("msg").put("text", message));
        }
        line(page, component("label").put("text", exchange.getRequestURI().getPath()).put("color", "5"));
        for (int i = 0; i < params.length; i++) {
            if (params[i].length() > 0) {
                line(page, component("label").put("text", params[i]));
            }
        }
        String client = exchange.getRequestHeaders().getFirst("X-Forwarded-For");
        if (client != null) {
            line(page, component("label").put("text", "经网关转发，来自 " + client).put("color", "3"));
        }
        line(page, component("image").put("src", "/lkt/img/banner.png"));
        line(page, component("a").put("text", "后退").put("href", "back").put("target", "2"));
        line(page, component("a").put("text", "社区首页").put("href", "file://i.lk"));
        return page.toString().getBytes("UTF-8");
    }

    private static JSONObject component(String name) {
        return new JSONObject().put("component", name);
    }

    private static void line(StringBuffer page, JSONObject item) {
        page.append(',').append(component("p")).append(',').append(item);
    }

    private void forward(HttpExchange exchange, String host, byte[] body) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://" + host + exchange.getRequestURI()).openConnection();
        c.setRequestMethod(exchange.getRequestMethod());
        c.setRequestProperty("X-Forwarded-For", exchange.getRemoteAddress().getAddress().getHostAddress());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null) {
            c.setRequestProperty("Content-Type", type);
        }
        if (body.length > 0) {
            c.setDoOutput(true);
            OutputStream out = c.getOutputStream();
            out.write(body);
            out.close();
        }
        int code = c.getResponseCode();
        byte[] answer = readAll(code < 400 ? c.getInputStream() : c.getErrorStream());
        respond(exchange, code, c.getContentType(), answer);
    }

    private static void respond(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        return bytes.toByteArray();
    }
}
