/*
 * Stand-in for the ringtone mixer's (part 002) server, which is not part of this code base. It
 * speaks the protocol the part's code speaks, from the files of its data folder:
 *   DoUserSignup.php             issues a new customer id ("<id>\n") and remembers it (in a
 *                                file of the temp folder, so ids outlive a server restart)
 *   GetFullStatus.php            the status reply: settings line, upgrade and exit lines, and the
 *                                catalogue of musical parts (parts.txt, without its note column)
 *   pwap/<name>.pwap             the page pages/<name>.txt, built into the binary page records
 *                                (GET, or a multipart form POST whose fields fill the page)
 *   images/<name>                a file of images/;  video/<name>  a file of video/ (a stand-in
 *                                clip: the phone's player here draws nothing)
 *   audio/<part>.wav             one part played alone, mix/<d>_<b>_<r>_<l>_<tempo>.wav the mix
 *                                of up to four parts ("-" for a silent track) at a tempo
 *   GiveMeAnInstallWapLinkDotPeeAitchPee.php  saves a tone under its title and answers its
 *                                install link, or RENAME... when the user has that title already
 *   tones/<n>.wav                a saved tone;  ping.txt  the keep-alive
 * Every reply carries its exact Content-Length. Bound to 127.0.0.1 only.
 *   java standin.p002.Server <data folder> [port, default 18002]
 */
package standin.p002;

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
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Server {

    private final File data;
    private final HttpServer http;
    private final Properties settings = new Properties();
    private final Map<String, String[]> parts = new LinkedHashMap<>();
    /** Customer ids issued so far, kept in a file of the temp folder across server starts. */
    private final File usersFile = new File(System.getProperty("java.io.tmpdir"), "standin-p002-users.txt");
    private final List<String> users = new ArrayList<>();
    /** Saved tones: { user, title, mix file name }; the index is the tone's number. */
    private final List<String[]> tones = new ArrayList<>();
    /** Requests in arrival order, as "METHOD /path?query", for the log and the tests. */
    public final List<String> log = Collections.synchronizedList(new ArrayList<>());

    private Server(File data, int port, Properties overrides) throws IOException {
        this.data = data;
        try (InputStream in = Files.newInputStream(new File(data, "status.properties").toPath())) {
            settings.load(in);
        }
        settings.putAll(overrides);
        for (String line : Files.readAllLines(new File(data, "parts.txt").toPath(), StandardCharsets.UTF_8)) {
            String[] f = line.split("\t");
            if (f.length == 5 && !line.startsWith("#")) {
                parts.put(f[1], f);
            }
        }
        if (usersFile.isFile()) {
            users.addAll(Files.readAllLines(usersFile.toPath(), StandardCharsets.UTF_8));
        }
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
    }

    /** Starts a server on the port (0 for a free one); the tests start it in-process. */
    public static Server start(File data, int port) throws IOException {
        return new Server(data, port, new Properties());
    }

    /** As start, with some status settings (of status.properties) changed. */
    public static Server start(File data, int port, Properties settings) throws IOException {
        return new Server(data, port, settings);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        Server s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18002);
        System.out.println("part 002 stand-in server on 127.0.0.1:" + s.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        // a path that starts with "//" (a doubled slash after the host) reads as an authority
        java.net.URI uri = ex.getRequestURI();
        String path = ((uri.getScheme() == null && uri.getRawAuthority() != null ? "/" + uri.getRawAuthority() : "")
            + uri.getRawPath()).replaceAll("/+", "/");
        String query = ex.getRequestURI().getRawQuery();
        String line = ex.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
        log.add(line);
        System.out.println("002 server: " + line);
        Map<String, String> params = query(query);
        params.put("base", "http://" + ex.getRequestHeaders().getFirst("Host"));
        int status = 200;
        String type = "text/plain";
        byte[] body;
        try {
            if ("POST".equals(ex.getRequestMethod())) {
                params.putAll(form(ex));
            }
            String user = params.get("UserID");
            if (path.equals("/DoUserSignup.php")) {
                synchronized (users) {
                    String id = "" + (1000 + users.size());
                    users.add(id);
                    Files.write(usersFile.toPath(), users, StandardCharsets.UTF_8);
                    body = text(id + "\n");
                }
            } else if (path.equals("/GetFullStatus.php")) {
                body = users.contains(user) ? text(status(params.get("base"))) : text("ERROR unknown user " + user);
            } else if (path.startsWith("/pwap/") && path.endsWith(".pwap")) {
                String name = path.substring("/pwap/".length(), path.length() - ".pwap".length());
                body = new PageBuilder(params, myTones(user)).build(file("pages", name + ".txt"), new File(data, "images"));
                type = "application/octet-stream";
            } else if (path.startsWith("/images/")) {
                body = Files.readAllBytes(file("images", path.substring("/images/".length())).toPath());
                type = "image/png";
            } else if (path.startsWith("/video/")) {
                body = Files.readAllBytes(file("video", path.substring("/video/".length())).toPath());
                type = "video/3gpp";
            } else if (path.startsWith("/audio/") && path.endsWith(".wav")) {
                body = mix(new String[] { path.substring(7, path.length() - 4) }, 50);
                type = "audio/x-wav";
            } else if (path.startsWith("/mix/") && path.endsWith(".wav")) {
                String[] f = path.substring(5, path.length() - 4).split("_");
                body = mix(java.util.Arrays.copyOf(f, 4), Integer.parseInt(f[4]));
                type = "audio/x-wav";
            } else if (path.startsWith("/tones/") && path.endsWith(".wav")) {
                String[] tone = tones.get(Integer.parseInt(path.substring(7, path.length() - 4)));
                String[] f = tone[2].split("_");
                body = mix(java.util.Arrays.copyOf(f, 4), Integer.parseInt(f[4]));
                type = "audio/x-wav";
            } else if (path.equals("/GiveMeAnInstallWapLinkDotPeeAitchPee.php")) {
                body = text(save(user, params));
            } else if (path.equals("/ping.txt")) {
                body = text("OK");
            } else {
                throw new IOException("no such file");
            }
        } catch (IOException | RuntimeException e) {
            status = 404;
            body = text("not found: " + path + " (" + e + ")");
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private File file(String folder, String name) throws IOException {
        File f = new File(new File(data, folder), name);
        if (name.contains("..") || name.contains("/") || !f.isFile()) {
            throw new IOException("no such file " + name);
        }
        return f;
    }

    private static byte[] text(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    /**
     * Line 1: channel slots (4 ints), 2 ints, 2 unused, tone mime, tone extension, unused, ping
     * interval, unused, music timeout, unused, default tone name (TAB-separated). Then an unused
     * line, the upgrade address, the exit line, an unused line, the count of further lines to skip
     * (0), and the catalogue: track, part id, part name, style.
     */
    private String status(String base) {
        StringBuilder sb = new StringBuilder();
        sb.append(settings.getProperty("slots").replace(' ', '\t')).append("\t0\t0\t-\t-\t")
            .append(settings.getProperty("mime")).append('\t').append(settings.getProperty("extension"))
            .append("\t-\t").append(settings.getProperty("pingMs")).append("\t-\t")
            .append(settings.getProperty("timeoutMs")).append("\t-\t").append(settings.getProperty("defaultToneName"))
            .append("\n\n").append(settings.getProperty("upgradeUrl")).append('\n')
            .append("BUYEXIT: ").append(settings.getProperty("buyExit").replace("{base}", base)).append("\n\n0\n");
        for (String[] p : parts.values()) {
            sb.append(p[0]).append('\t').append(p[1]).append('\t').append(p[2]).append('\t').append(p[3]).append('\n');
        }
        return sb.toString();
    }

    private String save(String user, Map<String, String> params) {
        String title = params.get("ringtoneName");
        StringBuilder mix = new StringBuilder();
        boolean any = false;
        for (int i = 1; i <= 4; i++) {
            String id = params.get("Part" + i);
            if (id != null && !parts.containsKey(id)) {
                return "The musical part " + id + " is no longer available.";
            }
            any |= id != null;
            mix.append(id == null ? "-" : id).append('_');
        }
        if (!users.contains(user) || title == null || !any) {
            return "Your Music Tone could not be saved.";
        }
        mix.append(params.get("Tempo"));
        synchronized (tones) {
            for (String[] t : tones) {
                if (t[0].equals(user) && t[1].equalsIgnoreCase(title)) {
                    return "RENAMEYou already have a Music Tone named '" + title + "'. Please choose another title.";
                }
            }
            tones.add(new String[] { user, title, mix.toString() });
            return params.get("base") + "/tones/" + (tones.size() - 1) + ".wav";
        }
    }

    /** The user's saved tones as { title, mix address }. */
    private List<String[]> myTones(String user) {
        List<String[]> mine = new ArrayList<>();
        synchronized (tones) {
            for (String[] t : tones) {
                if (t[0].equals(user)) {
                    mine.add(new String[] { t[1], "/mix/" + t[2] + settings.getProperty("extension") });
                }
            }
        }
        return mine;
    }

    private byte[] mix(String[] ids, int tempo) throws IOException {
        List<String> patterns = new ArrayList<>();
        for (String id : ids) {
            if (id != null && !id.equals("-")) {
                String[] p = parts.get(id);
                if (p == null) {
                    throw new IOException("no part " + id);
                }
                patterns.add(p[4]);
            }
        }
        if (patterns.isEmpty() || tempo < 25 || tempo > 100) {
            throw new IOException("nothing to play");
        }
        return Wav.mix(patterns, tempo);
    }

    private static Map<String, String> query(String q) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        if (q != null) {
            for (String kv : q.split("&")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    m.put(URLDecoder.decode(kv.substring(0, eq), "UTF-8"), URLDecoder.decode(kv.substring(eq + 1), "UTF-8"));
                }
            }
        }
        return m;
    }

    /** The fields of a multipart/form-data body. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> m = new LinkedHashMap<>();
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            return m;
        }
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        try (InputStream in = ex.getRequestBody()) {
            byte[] chunk = new byte[4096];
            for (int n; (n = in.read(chunk)) > 0;) {
                buf.write(chunk, 0, n);
            }
        }
        String body = new String(buf.toByteArray(), StandardCharsets.UTF_8);
        for (String part : body.split("--" + type.substring(b + "boundary=".length()))) {
            int head = part.indexOf("\r\n\r\n");
            int name = part.toLowerCase().indexOf("name=\"");
            if (head > 0 && name >= 0 && name < head) {
                String value = part.substring(head + 4);
                m.put(part.substring(name + 6, part.indexOf('"', name + 6)),
                    value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
            }
        }
        return m;
    }
}
