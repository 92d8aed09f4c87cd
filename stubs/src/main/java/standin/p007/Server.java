/*
 * Stand-in for the music store server of part 007 (the jukebox), which cannot be had. It serves the
 * store's protocol from the files in its data folder (stubs/data/007_unnamed/):
 * - request_service.cgi?ACTION=register&ESN=&MDN=&NAI=&VER=&DEV=&CGI= registers the phone (a
 *   sign-in stand-in): it issues a CUID and an SSKP, keeps them for the phone and answers
 *   "CUID=\t...\nSSKP=\t...\n"; later requests name the phone by the X-Chaoticom-CUID header.
 * - ACTION=subscribe asks the billing service about that phone. The billing stand-in answers not
 *   subscribed (unsubscribed.txt: an ALERTURL to the subscribe page); only a test may replace the
 *   billing answer (field billing). A subscribed phone gets subscribed.txt.
 * - ACTION=usrpk is the phone's plan page (pages/usrpk.txt); ACTION=search&Q= a page of the songs in
 *   catalog.txt whose artist or title holds the text.
 * - Any other path is a page (pages/<path>.txt) or a file of the data folder: text, the subscribe
 *   page, previews (preview/) and songs (song/, for subscribed phones only), with Range requests.
 * In pages "{server}" becomes this server's base URL and "{plan}" the phone's plan.
 * Run: java standin.p007.Server <data folder> [port]   (default port 18007, 127.0.0.1 only)
 */
package standin.p007;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class Server {

    private final File data;
    private final HttpServer http;
    private final SecureRandom random = new SecureRandom();
    /** Registered phones: CUID to {ESN, MDN, NAI, SSKP}. */
    private final Map<String, String[]> phones = new HashMap<>();

    /** The billing service's answer for a CUID. The stand-in answers not subscribed. */
    public volatile Predicate<String> billing = cuid -> false;

    /** The requests served, as "path?query cuid=<CUID> range=<Range> ua=<User-Agent>", oldest first. */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<>());

    private Server(File data, int port) throws IOException {
        this.data = data;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
    }

    public static Server start(File data, int port) throws IOException {
        Server s = new Server(data, port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Server s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18007);
        System.out.println("standin.p007.Server on http://127.0.0.1:" + s.port() + "/ with " + args[0]);
    }

    private static Map<String, String> query(String q) {
        Map<String, String> m = new HashMap<>();
        for (String pair : (q == null ? "" : q).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                try {
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                } catch (java.io.UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return m;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            String cuid = ex.getRequestHeaders().getFirst("X-Chaoticom-CUID");
            String line = path + (ex.getRequestURI().getRawQuery() != null ? "?" + ex.getRequestURI().getRawQuery() : "")
                    + " cuid=" + cuid + " range=" + ex.getRequestHeaders().getFirst("Range")
                    + " ua=" + ex.getRequestHeaders().getFirst("User-Agent");
            requests.add(line);
            System.out.println("standin.p007.Server " + line);
            String base = "http://" + ex.getRequestHeaders().getFirst("Host") + "/";
            boolean registered;
            synchronized (phones) {
                registered = cuid != null && phones.containsKey(cuid);
            }
            boolean subscribed = registered && billing.test(cuid);
            if (path.equals("request_service.cgi")) {
                Map<String, String> q = query(ex.getRequestURI().getRawQuery());
                String action = q.get("ACTION");
                if ("register".equals(action)) {
                    send(ex, 200, register(q), "text/plain");
                } else if ("subscribe".equals(action)) {
                    send(ex, 200, page(subscribed ? "subscribed.txt" : "unsubscribed.txt", base, subscribed), "text/plain");
                } else if ("usrpk".equals(action)) {
                    send(ex, 200, page("pages/usrpk.txt", base, subscribed), "text/plain");
                } else if ("search".equals(action)) {
                    send(ex, 200, search(q.getOrDefault("Q", ""), base), "text/plain");
                } else {
                    send(ex, 404, "unknown action " + action, "text/plain");
                }
            } else if (!path.contains("..") && new File(data, "pages/" + path + ".txt").isFile()) {
                send(ex, 200, page("pages/" + path + ".txt", base, subscribed), "text/plain");
            } else if (path.startsWith("song/") && !subscribed) {
                send(ex, 403, "a subscription is needed to download songs", "text/plain");
            } else if (!path.contains("..") && !path.startsWith("pages/") && new File(data, path).isFile()) {
                sendFile(ex, new File(data, path));
            } else {
                send(ex, 404, "no such page " + path, "text/plain");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, e.toString(), "text/plain");
        } finally {
            ex.close();
        }
    }

    private String newId(int bytes) {
        StringBuilder sb = new StringBuilder();
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    /** Registers the phone (the same phone keeps its ids) and answers its CUID and SSKP. */
    private String register(Map<String, String> q) {
        String[] phone = {q.get("ESN"), q.get("MDN"), q.get("NAI"), null};
        if (phone[0] == null || phone[1] == null || phone[2] == null) {
            throw new IllegalArgumentException("ESN, MDN and NAI are needed");
        }
        synchronized (phones) {
            for (Map.Entry<String, String[]> e : phones.entrySet()) {
                String[] p = e.getValue();
                if (p[0].equals(phone[0]) && p[1].equals(phone[1]) && p[2].equals(phone[2])) {
                    return "CUID=\t" + e.getKey() + "\nSSKP=\t" + p[3] + "\n";
                }
            }
            String cuid = newId(8);
            phone[3] = newId(16);
            phones.put(cuid, phone);
            return "CUID=\t" + cuid + "\nSSKP=\t" + phone[3] + "\n";
        }
    }

    private String page(String file, String base, boolean subscribed) throws IOException {
        String text = new String(Files.readAllBytes(new File(data, file).toPath()), StandardCharsets.UTF_8);
        return text.replace("{server}", base).replace("{plan}", subscribed ? "Subscribed" : "Not subscribed");
    }

    /** The catalog's songs (lines "file\tartist\ttitle") whose artist or title holds the text. */
    private String search(String text, String base) throws IOException {
        StringBuilder page = new StringBuilder("[SEARCH]\nPAGETITLE=\tSearch: " + text + "\n");
        int found = 0;
        for (String line : Files.readAllLines(new File(data, "catalog.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length >= 3 && (f[1] + "\t" + f[2]).toLowerCase().contains(text.toLowerCase())) {
                page.append("2\t\\*").append(f[1]).append(" - ").append(f[2]).append('\t')
                        .append(base).append("song/").append(f[0]).append('\n');
                found++;
            }
        }
        if (found == 0) {
            page.append("5\tNo songs found.\n");
        }
        return page.append("[/SEARCH]\n").toString();
    }

    private static void send(HttpExchange ex, int status, String body, String type) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }

    /** The file, or from the offset of a "Range: bytes=N-" header on (206). */
    private static void sendFile(HttpExchange ex, File file) throws IOException {
        long length = file.length();
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            from = Long.parseLong(range.substring("bytes=".length(), range.length() - 1));
        }
        if (from > length) {
            ex.getResponseHeaders().set("Content-Range", "bytes */" + length);
            ex.sendResponseHeaders(416, -1);
            return;
        }
        if (from > 0) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (length - 1) + "/" + length);
        }
        ex.getResponseHeaders().set("Content-Type", file.getName().endsWith(".wav") ? "audio/x-wav" : "text/plain");
        ex.sendResponseHeaders(from > 0 ? 206 : 200, length - from == 0 ? -1 : length - from);
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            in.seek(from);
            OutputStream out = ex.getResponseBody();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
