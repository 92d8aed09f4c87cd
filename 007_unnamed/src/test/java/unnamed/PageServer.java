/*
 * Serves fixed pages by path over local HTTP for tests, answering unknown paths with 404 and a "no
 * page" body, and can hold a path's requests until the test releases them. Requests are handled on
 * a cached thread pool, so a held request blocks only its own thread while others are answered.
 */
package unnamed;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;

import com.sun.net.httpserver.HttpServer;

/**
 * A server for the start tests: fixed pages by path, an error status, and paths that answer only
 * once released (to keep the app waiting).
 */
final class PageServer {
    private final HttpServer http;
    private final Map<String, String> pages = new ConcurrentHashMap<>();
    private final Map<String, CountDownLatch> held = new ConcurrentHashMap<>();

    PageServer() throws Exception {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // Drops the leading '/', so "/HOME" is looked up as "HOME"; the query string is not
            // part of the key.
            String path = ex.getRequestURI().getPath().substring(1);
            CountDownLatch latch = held.get(path);
            try {
                if (latch != null) {
                    // Blocks until release or stop counts the latch down.
                    latch.await();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt flag, then still sends the answer.
                Thread.currentThread().interrupt();
            }
            String page = pages.get(path);
            byte[] body = (page != null ? page : "no page " + path).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(page != null ? 200 : 404, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        http.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        http.start();
    }

    String base() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    PageServer page(String path, String markup) {
        pages.put(path, markup);
        return this;
    }

    /** Requests for the path wait until release(path). */
    PageServer hold(String path) {
        // A latch of count 1 opens with a single countDown, which frees every request waiting on
        // it.
        held.put(path, new CountDownLatch(1));
        return this;
    }

    void release(String path) {
        // Must follow hold(path); removing the latch lets later requests through without waiting.
        held.remove(path).countDown();
    }

    void stop() {
        // Frees all waiting requests first, so no handler stays blocked when the server stops with
        // no delay.
        held.values().forEach(CountDownLatch::countDown);
        http.stop(0);
    }
}
