/*
 * Stand-in for the server of part 008 (live-football client), which can't be had. It serves the
 * client's page protocol from the files of its data folder (stubs/data/008_unnamed/):
 * - GET <path>/page.php?p=<page>&s=<session>: pages/<page>.txt, or pages/<page>.refresh.txt for a
 *   refresh (s not 0), which also moves the live game on by one entry of game.txt. In the page
 *   text, {BASE} becomes this server's URL plus <path>, and {KEY} the KEY of the game's current
 *   entry. Images named in <FILE>name</FILE> (from images/) are appended after the text, the tag
 *   replaced by their <IOFF> and <ILEN>; the X-Content-Offset header gives "text|0|images" bytes.
 *   The subscriber's settings start as subscriber.txt (key=value lines: ph, the number for SMS
 *   alerts, and teams, the followed teams); a request parameter of the same name changes one.
 *   {key} is a setting, {PHVAL} the number's state: 2 when it is not 10 digits, else 3 (the check
 *   SMS has not come back yet). {HOST} is this server's host and port.
 * - GET <path>/clip.php?c=<clip>&sn=<offset>&tk=<token>: the chunk stream of clips/<clip>/clip.txt
 *   from byte sn on, in parts of about 16 KB that end with MOR (next offset and token) or with EOT.
 * Every request is recorded in requests and printed. Bound to 127.0.0.1 only.
 */
package standin.p008;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public final class Server {

    private static final int PART_BYTES = 16 * 1024;

    /** Request URIs in the order they arrived. */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    /** Delay before each reply, as a slow network would add. */
    public volatile int latencyMs = 0;

    private final File dataDir;
    private final HttpServer http;
    private final List<Map<String, String>> game = new ArrayList<>();
    private int gameEntry = 0;
    private final Map<String, String> subscriber = new HashMap<>();

    private Server(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        Map<String, String> entry = new HashMap<>();
        for (String line : Files.readAllLines(new File(dataDir, "game.txt").toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                entry.put(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
            } else if (line.trim().isEmpty() && !entry.isEmpty()) {
                game.add(entry);
                entry = new HashMap<>();
            }
        }
        if (!entry.isEmpty()) {
            game.add(entry);
        }
        for (String line : Files.readAllLines(new File(dataDir, "subscriber.txt").toPath(), StandardCharsets.UTF_8)) {
            int eq = line.indexOf('=');
            if (eq > 0) {
                subscriber.put(line.substring(0, eq), line.substring(eq + 1));
            }
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    public static void main(String[] args) throws IOException {
        Server server = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18008);
        System.out.println("part 008 server on 127.0.0.1:" + server.port());
    }

    /** Starts a server on the port (0: a free one). */
    public static Server start(File dataDir, int port) throws IOException {
        return new Server(dataDir, port);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String uri = exchange.getRequestURI().toString();
        requests.add(uri);
        System.out.println("part 008 server: " + exchange.getRequestMethod() + " " + uri);
        try {
            Thread.sleep(latencyMs);
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.endsWith("/page.php")) {
                String host = exchange.getRequestHeaders().getFirst("Host");
                page(exchange, query, host, "http://" + host + path.substring(0, path.length() - "/page.php".length()));
            } else if (path.endsWith("/clip.php")) {
                clip(exchange, query);
            } else {
                reply(exchange, 404, new byte[0]);
            }
        } catch (Exception e) {
            System.out.println("part 008 server: " + uri + ": " + e);
            reply(exchange, 404, new byte[0]);
        }
    }

    private static Map<String, String> query(String raw) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    m.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    private void page(HttpExchange exchange, Map<String, String> query, String host, String base) throws IOException {
        String name = query.getOrDefault("p", "home");
        boolean refresh = !"0".equals(query.getOrDefault("s", "0"));
        File file = new File(dataDir, "pages/" + name + (refresh ? ".refresh.txt" : ".txt"));
        if (refresh && !file.exists()) {
            file = new File(dataDir, "pages/" + name + ".txt");
        }
        Map<String, String> entry;
        synchronized (game) {
            if (refresh && gameEntry < game.size() - 1) {
                gameEntry++;
            }
            entry = new HashMap<>(game.get(gameEntry));
            for (String key : subscriber.keySet()) {
                subscriber.put(key, query.getOrDefault(key, subscriber.get(key)));
            }
            entry.putAll(subscriber);
        }
        entry.put("PHVAL", entry.get("ph").matches("[0-9]{10}") ? "3" : "2");
        String text = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).replace("{BASE}", base)
                .replace("{HOST}", host);
        for (Map.Entry<String, String> e : entry.entrySet()) {
            text = text.replace("{" + e.getKey() + "}", e.getValue());
        }

        ByteArrayOutputStream images = new ByteArrayOutputStream();
        StringBuilder out = new StringBuilder();
        int at = 0;
        for (int start; (start = text.indexOf("<FILE>", at)) >= 0; ) {
            int end = text.indexOf("</FILE>", start);
            byte[] image = Files.readAllBytes(new File(dataDir, "images/" + text.substring(start + 6, end)).toPath());
            out.append(text, at, start).append("<IOFF>").append(images.size()).append("</IOFF><ILEN>")
                    .append(image.length).append("</ILEN>");
            images.write(image);
            at = end + 7;
        }
        byte[] body = out.append(text.substring(at)).toString().getBytes(StandardCharsets.ISO_8859_1);
        exchange.getResponseHeaders().add("X-Content-Offset", body.length + "|0|" + images.size());
        ByteArrayOutputStream all = new ByteArrayOutputStream();
        all.write(body);
        images.writeTo(all);
        reply(exchange, 200, all.toByteArray());
    }

    /**
     * The clip's chunks: a 3-byte tag, a flag byte, then big-endian ints. ATR, IMG and QCP carry a
     * time in ms, a length and that many bytes.
     */
    private List<byte[]> chunks(String clip) throws IOException {
        File dir = new File(dataDir, "clips/" + clip);
        List<byte[]> chunks = new ArrayList<>();
        for (String line : Files.readAllLines(new File(dir, "clip.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.trim().split(" ");
            if (f.length < 3) {
                continue;
            }
            byte[] data;
            if (f[0].equals("ATR")) {
                StringBuilder pairs = new StringBuilder();
                for (int i = 2; i < f.length; i++) {
                    pairs.append(f[i].replaceFirst("=", "|")).append('\n');
                }
                data = pairs.toString().getBytes(StandardCharsets.ISO_8859_1);
            } else {
                data = Files.readAllBytes(new File(dir, f[2]).toPath());
            }
            ByteArrayOutputStream chunk = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(chunk);
            out.writeBytes(f[0]);
            out.writeByte(0);
            out.writeInt(Integer.parseInt(f[1]));
            out.writeInt(data.length);
            out.write(data);
            chunks.add(chunk.toByteArray());
        }
        return chunks;
    }

    private void clip(HttpExchange exchange, Map<String, String> query) throws IOException {
        String clip = query.get("c");
        List<byte[]> chunks = chunks(clip);
        int token = clip.hashCode() & 0x7fffffff;
        int from = Integer.parseInt(query.getOrDefault("sn", "0"));
        int tk = Integer.parseInt(query.getOrDefault("tk", "-1"));
        // a later part must bring the token the first one handed out
        if (from > 0 && tk != token) {
            reply(exchange, 409, new byte[0]);
            return;
        }
        ByteArrayOutputStream part = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(part);
        int offset = 0;
        int i = 0;
        for (; i < chunks.size() && offset < from; i++) {
            offset += chunks.get(i).length;
        }
        if (offset != from) {
            reply(exchange, 416, new byte[0]);
            return;
        }
        for (; i < chunks.size() && (part.size() == 0 || part.size() + chunks.get(i).length <= PART_BYTES); i++) {
            out.write(chunks.get(i));
            offset += chunks.get(i).length;
        }
        if (i < chunks.size()) {
            out.writeBytes("MOR");
            out.writeByte(0);
            out.writeInt(offset);
            out.writeInt(token);
        } else {
            out.writeBytes("EOT");
            out.writeByte(0);
        }
        reply(exchange, 200, part.toByteArray());
    }

    private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
