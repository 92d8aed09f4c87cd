/*
 * Stand-in server for part 001, the mobile TV client. It replaces the operator's services the
 * client talks to, on 127.0.0.1 only, from the files in its data folder (stubs/data/001_unnamed):
 * - GET /mcd: the channel listing (MCD) built from channels.txt, with the free and the subscribed
 *   channels active (none is subscribed at the start), and the alert of alert.txt when that file
 *   exists. GET /mcd/<file> serves a file of the mcd/ folder (.xml as an MCD, .txt as plain text,
 *   others as HTML).
 * - GET /streams/<file>: a channel's stream (the href and hihref of channels.txt), a file of the
 *   streams/ folder served as video/3gpp; a paid channel's only while it is subscribed (else 403).
 *   The files are placeholders: a 3GP header and no frames.
 * - GET /vm/sub?c=<id> and /vm/unsub?c=<id>: the Sprint vending machine. A subscription is a
 *   purchase: billing answers unpaid (702), and only a test may hand in a Billing that pays (700).
 *   An unsubscription of a subscribed channel is honoured (800).
 * - POST /mobitalk: the mobitalk sign-in and guide service. newAccountRequest registers the device
 *   (a new user id; a run keeps the ids in a file of the temp folder, so that the user id a phone
 *   stored outlives a server restart); authorizationRequest authorizes a registered user
 *   and answers an unknown one with exception 3000; lineup, lineupDetail, icon, listSubscriptions,
 *   updateSubscriptions (a purchase, so refused unless billing pays), upgradeService and
 *   endSession answer from the data files.
 * Every request is logged (log()) so that a test can see what the client sent.
 */
package standin.p001;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public final class Server {

    private static final String MCD_TYPE = "application/x-pcs-mcd+xml";
    private static final int SLOT_SECONDS = 1800;

    private final File dataDir;
    private final HttpServer http;
    private final List<String[]> channels = new ArrayList<>();
    private final Set<String> subscribed = new HashSet<>();
    private final Map<String, String> users = new LinkedHashMap<>();
    private File usersFile;
    private final List<String> log = new ArrayList<>();
    private int sessions;

    /** Decides whether a purchase is paid; unpaid unless a test sets another. */
    public volatile Billing billing = Billing.UNPAID;

    private Server(File dataDir, int port) throws IOException {
        this.dataDir = dataDir;
        channels.addAll(lines("channels.txt"));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the data folder; port 0 picks a free port (see port()). */
    public static Server start(File dataDir, int port) throws IOException {
        Server s = new Server(dataDir, port);
        s.http.start();
        return s;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests received so far, one line each. */
    public synchronized List<String> log() {
        return new ArrayList<>(log);
    }

    private synchronized void record(String line) {
        log.add(line);
        System.out.println("p001 server: " + line);
    }

    public static void main(String[] args) throws IOException {
        Server s = start(new File(args[0]), args.length > 1 ? Integer.parseInt(args[1]) : 18001);
        s.keepUsers(new File(System.getProperty("java.io.tmpdir"), "standin-p001-users.txt"));
        System.out.println("p001 stand-in server on 127.0.0.1:" + s.port());
    }

    /** Keeps the registered users in this file, and takes those it already holds. */
    private synchronized void keepUsers(File file) throws IOException {
        usersFile = file;
        if (file.exists()) {
            for (String id : Files.readAllLines(file.toPath(), StandardCharsets.UTF_8)) {
                users.put(id, "C" + id.substring(1));
            }
        }
    }

    private List<String[]> lines(String name) throws IOException {
        List<String[]> result = new ArrayList<>();
        File f = new File(dataDir, name);
        if (!f.exists()) {
            return result;
        }
        for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line.split("\\|", -1));
            }
        }
        return result;
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String query = ex.getRequestURI().getQuery();
            if ("POST".equals(ex.getRequestMethod()) && path.equals("/mobitalk")) {
                byte[] body = readAll(ex.getRequestBody());
                send(ex, 200, "text/xml", mobitalk(body));
            } else if (path.equals("/mcd")) {
                record("GET /mcd accept=" + ex.getRequestHeaders().getFirst("Accept") + " cache-control="
                        + ex.getRequestHeaders().getFirst("Cache-Control") + " x-network-type="
                        + ex.getRequestHeaders().getFirst("x-network-type"));
                send(ex, 200, MCD_TYPE, listing());
            } else if (path.startsWith("/mcd/") || path.startsWith("/streams/")) {
                record("GET " + path);
                File f = new File(dataDir, path.substring(1));
                if (!f.isFile() || path.contains("..")) {
                    send(ex, 404, "text/plain", "not found");
                } else if (!allowed(path)) {
                    send(ex, 403, "text/plain", "not subscribed");
                } else {
                    String name = f.getName();
                    String type = name.endsWith(".xml") ? MCD_TYPE : name.endsWith(".txt") ? "text/plain"
                            : name.endsWith(".3gp") ? "video/3gpp" : "text/html";
                    send(ex, 200, type, Files.readAllBytes(f.toPath()));
                }
            } else if (path.equals("/vm/sub") || path.equals("/vm/unsub")) {
                String id = query != null && query.startsWith("c=") ? query.substring(2) : "";
                record("GET " + path + "?c=" + id);
                send(ex, 200, "text/plain", vending(path.equals("/vm/sub"), id));
            } else {
                record(ex.getRequestMethod() + " " + path);
                send(ex, 404, "text/plain", "not found");
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", e.toString());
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

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        send(ex, code, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** The MCD: the alert if any, then each category with its active and inactive channels. */
    private synchronized String listing() throws IOException {
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mcd version=\"1\">\n");
        List<String[]> alert = lines("alert.txt");
        if (!alert.isEmpty()) {
            sb.append("<alert href=\"").append(esc(alert.get(0)[0])).append("\" label=\"").append(esc(alert.get(0)[1]))
                    .append("\">").append(alert.size() > 1 ? alert.get(1)[0] : "").append("</alert>\n");
        }
        sb.append("<listing name=\"TV\">\n");
        List<String> categories = new ArrayList<>();
        for (String[] c : channels) {
            if (!categories.contains(c[0])) {
                categories.add(c[0]);
            }
        }
        for (String category : categories) {
            sb.append("<category name=\"").append(esc(category)).append("\">\n");
            for (boolean active : new boolean[] { true, false }) {
                sb.append(active ? "<active>\n" : "<inactive>\n");
                for (String[] c : channels) {
                    if (c[0].equals(category) && active(c) == active) {
                        sb.append("<channel name=\"").append(esc(c[3])).append("\" number=\"").append(c[2])
                                .append("\" href=\"").append(esc(c[6])).append("\" hihref=\"").append(esc(c[7]))
                                .append("\"><description>").append(c[9]).append("</description>");
                        if (!"free".equals(c[8])) {
                            sb.append(active ? "<unsubscribe href=\"/vm/unsub?c=" + c[1] + "\"/>"
                                    : "<subscription label=\"Subscribe\" href=\"/vm/sub?c=" + c[1] + "\"/>");
                        }
                        sb.append("</channel>\n");
                    }
                }
                sb.append(active ? "</active>\n" : "</inactive>\n");
            }
            sb.append("</category>\n");
        }
        return sb.append("</listing>\n</mcd>\n").toString();
    }

    /** Whether the channel is in the listing to play: a free one, or one subscribed. */
    private boolean active(String[] c) {
        return "free".equals(c[8]) || subscribed.contains(c[1]);
    }

    /** Whether the stream at this path is free or its channel subscribed (true for other paths). */
    private synchronized boolean allowed(String path) {
        return channels.stream().allMatch(c -> active(c) || !(c[6] + "?").startsWith(path + "?")
                && !(c[7] + "?").startsWith(path + "?"));
    }

    /** The vending machine's plain-text reply: the status code and text, then a detail line. */
    private synchronized String vending(boolean subscribe, String id) {
        boolean known = channels.stream().anyMatch(c -> c[1].equals(id));
        if (!known) {
            return "704 Unknown channel\r\nNo channel " + id;
        }
        if (subscribe) {
            if (subscribed.contains(id)) {
                return "703 Already subscribed\r\nChannel " + id + " is active";
            }
            if (!billing.charge(id)) {
                return "702 Denied\r\nThe purchase was not paid";
            }
            subscribed.add(id);
            return "700 OK\r\nSubscribed to channel " + id;
        }
        if (!subscribed.remove(id)) {
            return "801 Not subscribed\r\nChannel " + id + " is not active";
        }
        return "800 OK\r\nUnsubscribed from channel " + id;
    }

    private synchronized String mobitalk(byte[] body) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        Document doc = f.newDocumentBuilder().parse(new java.io.ByteArrayInputStream(body));
        List<String> names = new ArrayList<>();
        String current = null;
        StringBuilder replies = new StringBuilder();
        NodeList requests = doc.getDocumentElement().getElementsByTagName("request");
        for (int i = 0; i < requests.getLength(); i++) {
            Element request = firstElement(requests.item(i));
            if (request == null) {
                continue;
            }
            String name = request.getTagName();
            names.add(name);
            String userId = request.getAttribute("userId");
            if (userId.isEmpty()) {
                userId = current;
            }
            replies.append("<response>");
            if (name.equals("startSessionRequest")) {
                replies.append("<startSessionResponse sessionId=\"S").append(++sessions).append("\"/>");
            } else if (name.equals("newAccountRequest")) {
                current = "U" + (users.size() + 1);
                users.put(current, "C" + current.substring(1));
                if (usersFile != null) {
                    Files.write(usersFile.toPath(), users.keySet(), StandardCharsets.UTF_8);
                }
                replies.append("<newAccountResponse userId=\"").append(current).append("\" customerId=\"")
                        .append(users.get(current)).append("\"/>");
            } else if (name.equals("upgradeServiceRequest")) {
                Properties p = service();
                boolean upgrade = !p.getProperty("current_version", "").equals(request.getAttribute("appVersion"));
                replies.append("<upgradeServiceResponse upgrade=\"").append(upgrade).append("\" force=\"false\" url=\"")
                        .append(esc(p.getProperty("upgrade_url", ""))).append("\"/>");
            } else if (name.equals("endSessionRequest")) {
                replies.append("<endSessionResponse/>");
            } else if (userId == null || !users.containsKey(userId)) {
                replies.append("<exception errorCode=\"3000\" errorDetail=\"Unknown user\"/>");
            } else if (name.equals("authorizationRequest")) {
                replies.append("<authorizationResponse status=\"authorized\" duration=\"3600\"/>");
            } else if (name.equals("lineupRequest")) {
                replies.append(lineup());
            } else if (name.equals("lineupDetailRequest")) {
                replies.append(lineupDetail(request));
            } else if (name.equals("iconRequest")) {
                replies.append(icons(request.getAttribute("idList")));
            } else if (name.equals("listSubscriptionsRequest")) {
                replies.append("<listSubscriptionsResponse>").append(packages(null)).append("</listSubscriptionsResponse>");
            } else if (name.equals("updateSubscriptionsRequest")) {
                String pkg = request.getAttribute("packageName");
                if (packages(pkg).isEmpty()) {
                    replies.append("<updateSubscriptionsResponse><unknownPackages><package name=\"").append(esc(pkg))
                            .append("\"/></unknownPackages></updateSubscriptionsResponse>");
                } else if (!billing.charge(pkg)) {
                    replies.append("<exception errorCode=\"3100\" errorDetail=\"The purchase was not paid\"/>");
                } else {
                    replies.append("<updateSubscriptionsResponse/>");
                }
            } else {
                replies.append("<exception errorCode=\"1400\" errorDetail=\"Unknown request\"/>");
            }
            replies.append("</response>");
        }
        record("POST /mobitalk " + String.join(",", names));
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<mobitalkResponse><sessionData>S" + sessions
                + "</sessionData>" + replies + "</mobitalkResponse>";
    }

    private static Element firstElement(Node parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                return (Element) n;
            }
        }
        return null;
    }

    private Properties service() throws IOException {
        Properties p = new Properties();
        File f = new File(dataDir, "service.properties");
        if (f.exists()) {
            try (InputStream in = Files.newInputStream(f.toPath())) {
                p.load(in);
            }
        }
        return p;
    }

    private static int guideStart() {
        int now = (int) (System.currentTimeMillis() / 1000);
        return now - now % SLOT_SECONDS;
    }

    private boolean hasPrograms(String id) throws IOException {
        return lines("programs.txt").stream().anyMatch(p -> p[0].equals(id));
    }

    private String lineup() throws IOException {
        StringBuilder sb = new StringBuilder("<lineupResponse id=\"0\" name=\"TV\" serverTime=\"")
                .append(System.currentTimeMillis() / 1000).append("\">");
        for (String[] c : channels) {
            sb.append("<channel id=\"").append(c[1]).append("\" number=\"").append(c[2]).append("\" name=\"")
                    .append(esc(c[3])).append('"');
            if (!c[4].isEmpty()) {
                sb.append(" callSign=\"").append(esc(c[4])).append('"');
            }
            sb.append(" iconId=\"").append(c[5]).append("\" hasProgramData=\"").append(hasPrograms(c[1]))
                    .append("\" premium=\"").append(!active(c)).append("\"/>");
        }
        return sb.append("</lineupResponse>").toString();
    }

    /** Each channel of idList with its streams and the programs between timeStart and timeEnd. */
    private String lineupDetail(Element request) throws IOException {
        long from = Long.parseLong(request.getAttribute("timeStart").isEmpty() ? "0" : request.getAttribute("timeStart"));
        long to = request.getAttribute("timeEnd").isEmpty() ? Long.MAX_VALUE : Long.parseLong(request.getAttribute("timeEnd"));
        int start = guideStart();
        Properties rates = service();
        StringBuilder sb = new StringBuilder("<lineupDetailResponse>");
        for (String id : request.getAttribute("idList").split(",")) {
            for (String[] c : channels) {
                if (!c[1].equals(id)) {
                    continue;
                }
                sb.append("<lineupDetail id=\"").append(id).append("\" name=\"").append(esc(c[3])).append("\">");
                sb.append("<contentUrl bitRate=\"").append(rates.getProperty("low_bitrate", "100")).append("\" url=\"")
                        .append(esc(c[6])).append("\" lifetime=\"3600\"/>");
                sb.append("<contentUrl bitRate=\"").append(rates.getProperty("high_bitrate", "300")).append("\" url=\"")
                        .append(esc(c[7])).append("\" lifetime=\"3600\"/>");
                for (String[] p : lines("programs.txt")) {
                    long t = start + Long.parseLong(p[1]) * 60;
                    long d = Long.parseLong(p[2]) * 60;
                    if (p[0].equals(id) && t + d > from && t < to) {
                        sb.append("<program><name>").append(esc(p[3])).append("</name><startTime>").append(t)
                                .append("</startTime><duration>").append(d).append("</duration></program>");
                    }
                }
                sb.append("</lineupDetail>");
            }
        }
        return sb.append("</lineupDetailResponse>").toString();
    }

    private String icons(String idList) throws IOException {
        StringBuilder sb = new StringBuilder("<iconResponse>");
        for (String id : idList.split(",")) {
            File f = new File(new File(dataDir, "icons"), id.trim() + ".png");
            if (f.isFile()) {
                sb.append("<icon iconId=\"").append(id.trim()).append("\" version=\"1\">")
                        .append(Base64.getEncoder().encodeToString(Files.readAllBytes(f.toPath()))).append("</icon>");
            }
        }
        return sb.append("</iconResponse>").toString();
    }

    /** The packages of packages.txt as package elements; only the named one when name is given. */
    private String packages(String name) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (String[] p : lines("packages.txt")) {
            if (name == null || p[0].equals(name)) {
                sb.append("<package name=\"").append(esc(p[0])).append("\" displayName=\"").append(esc(p[1]))
                        .append("\" description=\"").append(esc(p[2])).append("\" isBase=\"").append(p[3]).append("\"/>");
            }
        }
        return sb.toString();
    }
}
