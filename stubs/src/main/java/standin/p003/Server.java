/*
 * Stand-in for the portal server of part 003 (the portal client com.lanbedex.gui.PVMidlet), bound
 * to 127.0.0.1 only. It serves the pages of its data folder (stubs/data/003_unnamed/) in the
 * client's tag markup:
 * - pages/<request path> is a page template; {name} is replaced by the request's query or form
 *   parameter of that name (URL-decoded), {hits} by how often this device asked for the page,
 *   {id} by the device id and {server} by the server's own address as the client reached it. A
 *   page's PID items name images of images/<name>.png: the server appends the image bytes after
 *   the text, fills in IOFF and ILEN and sends X_MSPOT_CONTENT_OFFSET.
 * - X_MSPOT_ID: a request without an id gets a new one in the response header; a known id is
 *   answered with itself, so the client keeps it.
 * - .xml files go out as application/x-pcs-mcd+xml (catalogues); streams/<name>/ is a media stream
 *   (see Stream).
 * Every request is kept (requests()) for tests.
 */
package standin.p003;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {

    /** One request as the server received it. */
    public static final class Request {
        public final String method;
        public final String path;
        public final Map<String, String> params;
        public final Map<String, String> headers;

        Request(String method, String path, Map<String, String> params, Map<String, String> headers) {
            this.method = method;
            this.path = path;
            this.params = params;
            this.headers = headers;
        }

        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    private static final Pattern PLACEHOLDER = Pattern.compile("\\{(\\w+)\\}");
    private static final Pattern PID = Pattern.compile("<PID>(.*?)</PID>", Pattern.DOTALL);
    private static final Pattern PID_ITEM = Pattern.compile("<ITEM><I>(\\w+)</I></ITEM>");

    private final File data;
    private final HttpServer http;
    private final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Integer> hits = new HashMap<String, Integer>();
    private int devices;

    private Server(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static Server start(File dataDir, int port) throws IOException {
        return new Server(dataDir, port);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 18003;
        start(new File(args[0]), port);
        System.out.println("portal stand-in on 127.0.0.1:" + port + " serving " + args[0]);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public List<Request> requests() {
        synchronized (requests) {
            return new ArrayList<Request>(requests);
        }
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            Map<String, String> params = new LinkedHashMap<String, String>();
            parseForm(ex.getRequestURI().getRawQuery(), params);
            if ("POST".equals(ex.getRequestMethod())) {
                parseForm(new String(readAll(ex.getRequestBody()), StandardCharsets.ISO_8859_1), params);
            }
            Map<String, String> headers = new LinkedHashMap<String, String>();
            for (String name : ex.getRequestHeaders().keySet()) {
                headers.put(name.toUpperCase(), ex.getRequestHeaders().getFirst(name));
            }
            requests.add(new Request(ex.getRequestMethod(), path, params, headers));
            System.out.println("portal: " + ex.getRequestMethod() + " " + ex.getRequestURI());

            String id = headers.get("X_MSPOT_ID");
            if (id == null || id.length() == 0) {
                synchronized (this) {
                    id = "PV" + (++devices);
                }
            }
            ex.getResponseHeaders().set("X_MSPOT_ID", id);

            File file = new File(data, "pages" + path);
            File stream = new File(data, "streams/" + params.get("clip"));
            if (path.endsWith("/stream.php") && stream.isDirectory()) {
                send(ex, 200, "application/octet-stream", Stream.build(stream, params));
            } else if (!file.isFile() || !file.getCanonicalPath().startsWith(data.getCanonicalPath())) {
                send(ex, 404, "text/plain", ("no page " + path).getBytes(StandardCharsets.ISO_8859_1));
            } else {
                int count;
                synchronized (hits) {
                    String key = id + path;
                    count = hits.containsKey(key) ? hits.get(key) + 1 : 1;
                    hits.put(key, count);
                }
                Map<String, String> values = new HashMap<String, String>(params);
                values.put("hits", String.valueOf(count));
                values.put("id", id);
                values.put("server", "http://" + headers.get("HOST"));
                String text = fill(new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1), values);
                if (path.endsWith(".xml")) {
                    send(ex, 200, "application/x-pcs-mcd+xml", text.getBytes(StandardCharsets.UTF_8));
                } else {
                    sendPage(ex, text);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    private static String fill(String template, Map<String, String> params) {
        Matcher m = PLACEHOLDER.matcher(template);
        StringBuffer out = new StringBuffer();
        while (m.find()) {
            String value = params.get(m.group(1));
            m.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Appends the images the page's PID names after its text and tells the client where. */
    private void sendPage(HttpExchange ex, String text) throws IOException {
        ByteArrayOutputStream images = new ByteArrayOutputStream();
        Matcher pid = PID.matcher(text);
        StringBuffer page = new StringBuffer();
        while (pid.find()) {
            Matcher item = PID_ITEM.matcher(pid.group(1));
            StringBuffer items = new StringBuffer();
            while (item.find()) {
                File img = new File(data, "images/" + item.group(1) + ".png");
                byte[] bytes = img.isFile() ? Files.readAllBytes(img.toPath()) : new byte[0];
                item.appendReplacement(items, "<ITEM><I>" + item.group(1) + "</I><IOFF>" + images.size()
                        + "</IOFF><ILEN>" + bytes.length + "</ILEN></ITEM>");
                images.write(bytes);
            }
            item.appendTail(items);
            pid.appendReplacement(page, Matcher.quoteReplacement("<PID>" + items + "</PID>"));
        }
        pid.appendTail(page);
        byte[] head = page.toString().getBytes(StandardCharsets.ISO_8859_1);
        if (images.size() > 0) {
            ex.getResponseHeaders().set("X_MSPOT_CONTENT_OFFSET", head.length + "|0|" + images.size());
        }
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        body.write(head);
        images.writeTo(body);
        send(ex, 200, "text/plain", body.toByteArray());
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    into.put(URLDecoder.decode(pair.substring(0, eq), "ISO-8859-1"),
                            URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
                } catch (IllegalArgumentException | IOException e) {
                    into.put(pair.substring(0, eq), pair.substring(eq + 1));
                }
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
