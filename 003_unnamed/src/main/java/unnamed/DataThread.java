/*
 * Runs a background worker that takes commands from message queue 3, downloads content over HTTP
 * and posts the results to other queues. A sequence 1 command sets the request URL, and run then
 * opens a stream, reads the whole response into a pooled buffer and splits it into tagged chunks
 * sent to queues 2 and 5. Control notices go to queue 4 and stream requests to queue 1. Sequence 5
 * commands instead fetch one page or local file at once. The connection and input fields are
 * shared by every request method, and each retry loop runs only while both are null, so
 * closeConnection must clear them.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.rms.RecordStore;

public final class DataThread extends Thread {
    /**
     * Raised by setRequest, by a changed server token, at a zero stream offset and on repeat mode
     * 1 fetches; copied into each chunk's updateCount and into the count of requests posted to
     * queue 1.
     */
    public int sessionId = 0;
    public String currentUrl = null;
    public HttpConnection connection = null;
    public DataInputStream input = null;
    /**
     * Stream offset sent as the sn query parameter; grows by each chunk's loadCount and is
     * replaced by a MOR chunk's left value.
     */
    public int bufferedBytes = 0;
    /**
     * Sent as the tk query parameter; stays -1 until a MOR chunk supplies a value.
     */
    public int serverToken = -1;
    /**
     * False while a request is active; run fetches only then.
     */
    public boolean requestDone = true;
    /**
     * Set by openStream from the response length and zeroed on every failed attempt, so a zero
     * here tells run that no stream opened.
     */
    public long contentLength = 0;
    public String errorLog;
    public int failCount = 0;
    /**
     * 0 reads currentUrl over HTTP; 1 marks an rtsp URL, whose stream goes to queue 1 while run
     * fetches fallbackUrl instead.
     */
    public int mode = 0;
    public String fallbackUrl = null;
    /**
     * Earliest time in milliseconds for the next mode 1 fetch; run sets it to Long.MAX_VALUE after
     * each fetch, so only a later command reopens it.
     */
    public long nextFetchTime = 0;
    /**
     * Sent as the in query parameter; the constructor and reset assign it again from readTimeout.
     */
    public static int sessionKey = ServerConfig.readTimeout;
    /**
     * Set by a pinned sequence 1 record; keeps serverToken across setRequest and makes the next
     * openStream report the old token as nt.
     */
    public boolean tokenChanged = false;
    /**
     * Static, so the id and logo headers are checked on the first 200 response only, until reset
     * clears it.
     */
    private static boolean logoChecked;
    private boolean running;

    /**
     * A URL starting with rtsp switches to mode 1 and is kept as given; any other URL not starting
     * with http gets primaryUrl prepended, so "/a.php" becomes primaryUrl + "/a.php".
     */
    private void setRequest(String url, String fallback) {
        sessionId++;
        this.bufferedBytes = 0;
        // A pinned request keeps the previous token so openStream can send it as nt.
        if (!this.tokenChanged) this.serverToken = -1;
        this.currentUrl = url;
        this.fallbackUrl = fallback;
        this.mode = 0;
        if (this.currentUrl.startsWith("rtsp"))
            this.mode = 1;
        else if (!this.currentUrl.startsWith("http"))
            this.currentUrl = ServerConfig.primaryUrl + this.currentUrl;
        this.requestDone = false;
    }

    /**
     * An absolute http URL comes back unchanged; a relative URL containing musicCenterPath gets
     * secondaryUrl in front, and every other relative URL gets primaryUrl.
     */
    private static String resolveUrl(String url) {
        if (!url.startsWith("http")) {
            url = (url.indexOf(ServerConfig.musicCenterPath) == -1)
                ? ServerConfig.primaryUrl + url
                : ServerConfig.secondaryUrl + url;
        }
        return url;
    }

    /**
     * Loops while queue 3 reports a pending message, taking each with peekMessage; a Throwable
     * from one message is caught so the loop goes on to the next.
     */
    private void processCommands() {
        Object msg;
        while (MessageRouter.pendingCount(3) > 0) {
            try {
                msg = MessageRouter.peekMessage(3);
                switch (((Node) msg).kind) {
                    case 7:
                        DebugLogger.sendLog((NameValue) msg, this.connection);
                        break;
                }
                // A second switch on the same kind; only kind 4 messages are cast to DataRecord.
                switch (((Node) msg).kind) {
                    case 4:
                        DataRecord rec = (DataRecord) msg;
                        switch (rec.sequence) {
                            case 1:
                                // Set before setRequest so that call keeps the current server
                                // token.
                                if (rec.pinned) this.tokenChanged = true;
                                setRequest(rec.title, rec.summary);
                                // An rtsp stream is handed to queue 1 as a type 16 request
                                // carrying the session id and URL; a summary, used as the fallback
                                // URL, makes that fetch due at once.
                                if (this.mode == 1) {
                                    NumberNode req = new NumberNode(16);
                                    req.count = this.sessionId;
                                    req.label = this.currentUrl;
                                    MessageRouter.post(1, req);
                                    if (rec.summary != null) this.nextFetchTime = 0L;
                                }
                                break;

                            case 2:
                            // Sequences 2 and 6 cancel the request; run checks requestDone between
                            // chunks, so parsing stops at the next chunk boundary.
                            case 6:
                                this.currentUrl = null;
                                this.requestDone = true;
                                this.fallbackUrl = null;
                                break;

                            case 4:
                                // Schedules the next mode 1 fetch at the record's timestamp.
                                this.nextFetchTime = rec.timestamp;
                                break;

                            case 5:
                                try {
                                    if (rec.title.startsWith("file://") || rec.deleted) {
                                        if (rec.title.startsWith("http://")) {
                                            int s = rec.title.lastIndexOf('/');
                                            int q = rec.title.indexOf("?");
                                            rec.title = rec.title.substring(s, q);
                                        }
                                        if (FileUtil.exists(rec.title)) {
                                            int bi = BufferPool.acquire(ServerConfig.bufferCount);
                                            if (FileUtil.verifyFile(rec.title, bi)) {
                                                String meta = FileUtil.readHeader(rec.title);
                                                if (meta != null) {
                                                    // The stored header must hold three integers, each
                                                    // followed by '|': "12|0|3|" gives 12, 0 and 3,
                                                    // posted with the full buffer length as the chunk
                                                    // size.
                                                    int p1 = meta.indexOf('|');
                                                    int p2 = meta.indexOf('|', p1 + 1);
                                                    int p3 = meta.indexOf('|', p2 + 1);
                                                    notifyChunk(bi,
                                                        Integer.parseInt(meta.substring(0, p1)),
                                                        Integer.parseInt(meta.substring(p1 + 1, p2)),
                                                        Integer.parseInt(meta.substring(p2 + 1, p3)),
                                                        BufferPool.get(bi).data.length,
                                                        rec.title);
                                                }
                                            }
                                        } else {
                                            System.out.println("DataThread::File Doesn't Exist");
                                        }
                                    } else if (rec.text != null) {
                                        // rec.text is itself fetched as a URL, and its body
                                        // becomes either a menu or the POST body sent to the
                                        // resolved title URL.
                                        fetchMcdPlaylist(rec.text, resolveUrl(rec.title), rec.detail);
                                    } else {
                                        String body = fetch(resolveUrl(rec.title), rec.hidden);
                                        // A hidden fetch that returns nothing forces a reload;
                                        // when paused, a deleted-flag record queues the stored
                                        // home file to be loaded from storage, otherwise the app
                                        // exits.
                                        if (rec.hidden && body == null) {
                                            BaseCanvas.forceReload = true;
                                            BaseCanvas.baseUrl = "";
                                            if (ServerConfig.isPaused) {
                                                DataRecord homeRec = new DataRecord(5);
                                                homeRec.deleted = true;
                                                homeRec.title = ServerConfig.lastUrl + ServerConfig.homeFileName;
                                                MessageRouter.post(3, homeRec);
                                            } else {
                                                BaseCanvas.exitApp();
                                            }
                                        }
                                    }
                                } catch (Exception ex) {
                                }
                                // Posted whether or not the handling above threw an Exception, as
                                // a type 3 control notice on queue 4.
                                MessageRouter.post(4, new ControlMessage(3, "", ""));
                                break;

                            case 7:
                                this.running = false;
                                break;

                            case 8:
                                BaseCanvas.exitApp();
                                break;
                        }
                        break;
                }
            } catch (Throwable t) {
            }
        }
    }

    /**
     * Fetches response as a URL to get its text. If detail is MCD, that text is converted by
     * PageBuilder.parseMenu, copied into a pooled buffer, posted to queue 5 under fullUrl, and
     * returned. Otherwise, or if the conversion throws, the fetched text is sent as POST data to
     * fullUrl and that call's result is returned.
     */
    private String fetchMcdPlaylist(String response, String fullUrl, String detail) {
        String body = fetchWithRetry(response, false, false);
        if (detail != null && detail.equals("MCD")) {
            ByteArrayInputStream bais = null;
            try {
                String transformed = PageBuilder.parseMenu(body, response, fullUrl);
                byte[] bytes = transformed.getBytes();
                bais = new ByteArrayInputStream(bytes);
                int done = 0;
                int r = 0;
                int bi = BufferPool.acquire(ServerConfig.bufferCount);
                // The pooled buffer must be at least as long as the converted bytes; if not, read
                // throws and the catch below logs it.
                while (done < bytes.length && r != -1) {
                    r = bais.read(BufferPool.get(bi).data, done, bytes.length - done);
                    done += r;
                }
                // Offset fields are the byte length followed by two zeros.
                notifyChunk(bi, bytes.length, 0, 0, bytes.length, fullUrl);
                return transformed;
            } catch (NestedException e) {
                BaseCanvas.appendLog("process dl xml ex: " + e);
            } catch (Exception e) {
                BaseCanvas.appendLog("process dl ex: " + e);
            } finally {
                if (bais != null) {
                    try { bais.close(); } catch (Exception ignore) {}
                }
            }
        }
        return requestContent(fullUrl, false, true, body);
    }

    /**
     * Posts the downloaded body to queue 5 instead of returning it, so success returns "" and
     * failure returns null.
     */
    private String fetch(String url, boolean cache) {
        return fetchWithRetry(url, cache, true);
    }

    private String fetchWithRetry(String url, boolean cache, boolean returnResult) {
        return requestContent(url, cache, returnResult, null);
    }

    /**
     * Opens url, follows 301 and 302 redirects, and reads a 200 response into a pooled buffer.
     * With returnResult the buffer goes to queue 5 as a chunk and "" is returned; otherwise the
     * bytes are decoded to a String that is returned. Null means failure. Failed attempts wait 100
     * ms and retry, ending after 10 attempts, 15 seconds from the start, or at once for core tag
     * MCA with caching.
     */
    private String requestContent(String url, boolean cache, boolean returnResult, String postData) {
        String result = null;
        int retries = 0;
        long start = System.currentTimeMillis();
        Stats.setStartTime(start);
        // A successful read leaves input set, which ends the loop; a short read or redirect calls
        // closeConnection, so the loop runs again.
        while (this.connection == null && this.input == null) {
            try {
                retries++;
                // The eleventh pass posts a type 4 control notice on queue 4 and gives up.
                if (retries > 10) {
                    MessageRouter.post(4, new ControlMessage(4, "", ""));
                    break;
                }
                long tConnect0 = System.currentTimeMillis();
                this.connection = HttpHelper.openConnection(
                    url, "application/x-pcs-mcd+xml,plain/text");
                long tConnected = System.currentTimeMillis();
                long connectTime2 = tConnected - tConnect0;

                long tPost = System.currentTimeMillis();
                if (postData != null)
                    HttpHelper.postData(this.connection, postData);

                int statusCode = this.connection.getResponseCode();
                if (statusCode == 200) {
                    Stats.reset();
                    Stats.setStartTime(start);
                    Stats.setConnectTime(connectTime2);

                    // Stores the id header through RecordHelper and, when the logo reset header is
                    // 1, writes the flag to the record store.
                    if (!logoChecked) {
                        RecordHelper.instance.setValue(
                            this.connection.getHeaderField("X_MSPOT_ID"));
                        int reset = this.connection.getHeaderFieldInt(
                            "X_MSPOT_LOGO_RESET", 0);
                        if (reset == 1) {
                            RecordStore rs = RecordHelper.openStore();
                            RecordHelper.getInstance(rs).writeFlag(true, rs);
                            RecordHelper.closeStore(rs);
                        }
                        logoChecked = true;
                    }

                    long contentLen = this.connection.getLength();
                    if (contentLen > 0L) {
                        Stats.setContentLength(contentLen);
                        // The rate uses the time from just before the optional POST up to here.
                        Stats.updateRate(
                            System.currentTimeMillis() - tPost, contentLen);
                    }

                    this.input = this.connection.openDataInputStream();

                    // The offset header holds three integers split by '|', so "10|2|7" gives
                    // b1=10, b2=2, b3=7; without the header all three stay 0.
                    int b1 = 0, b2 = 0, b3 = 0;
                    String header = this.connection.getHeaderField(
                        "X_MSPOT_CONTENT_OFFSET");
                    if (header != null) {
                        int p1 = header.indexOf('|');
                        int p2 = header.indexOf('|', p1 + 1);
                        b1 = Integer.parseInt(header.substring(0, p1));
                        b2 = Integer.parseInt(header.substring(p1 + 1, p2));
                        b3 = Integer.parseInt(header.substring(p2 + 1));
                    }

                    int bi = BufferPool.acquire(ServerConfig.bufferCount);
                    int done2 = 0;
                    int read = 0;
                    // With a known length bytes are read in bulk up to that length; otherwise one
                    // byte at a time until end of stream. An exception stops reading and keeps the
                    // bytes read so far.
                    if (contentLen > 0L) {
                        try {
                            while (done2 < contentLen && read != -1) {
                                read = this.input.read(
                                    BufferPool.get(bi).data, done2,
                                    (int) contentLen - done2);
                                done2 += read;
                            }
                        } catch (Exception ex) { }
                    } else {
                        try {
                            while (read != -1) {
                                read = this.input.read(
                                    BufferPool.get(bi).data, done2, 1);
                                if (read != -1) done2 += read;
                            }
                        } catch (Exception ex) { }
                    }
                    // Accepts exactly contentLen bytes, or any nonzero amount when no length was
                    // given; anything else closes the connection and retries.
                    if (done2 == (int) contentLen || ((int) contentLen <= 0 && done2 > 0)) {
                        // The raw body is also written to storage, but only when caching was asked
                        // for and isMuted is set.
                        if (cache && ServerConfig.isMuted)
                            storeChunk(bi, done2, header);
                        if (returnResult) {
                            notifyChunk(bi, b1, b2, b3, done2, url);
                            result = "";
                        } else {
                            // Certain codes need the body decoded as UTF-8
                            int code = AppInfo.instance.resetCounter();
                            // All other codes decode with the platform default encoding.
                            if (code != 133 && code != 130 && code != 132 && code != 138) {
                                result = new String(
                                    BufferPool.get(bi).data, 0, done2);
                            } else {
                                result = new String(
                                    BufferPool.get(bi).data, 0, done2, "UTF-8");
                            }
                            // Only this path releases the buffer here; with returnResult the index
                            // is posted inside the MenuItem instead.
                            BufferPool.release(bi);
                        }
                    } else {
                        closeConnection();
                    }
                    Stats.setLastTime(System.currentTimeMillis());
                } else if (statusCode == 302 || statusCode == 301) {
                    String location = this.connection.getHeaderField("Location");
                    if (location == null) {
                        throw new IOException("HTTP ERROR" + statusCode + url);
                    }
                    url = location;
                    closeConnection();
                } else {
                    throw new IOException("HTTP ERROR" + statusCode + url);
                }
            } catch (Exception e) {
                long sleepUntil = System.currentTimeMillis();
                // Busy-waits 100 ms before the next attempt.
                while (System.currentTimeMillis() - sleepUntil < 100L) { }
                System.out.println("DT 143 - " + e.toString());
                Stats.incrementCounter(0);
                Stats.setLastTime(System.currentTimeMillis());
                closeConnection();
                // Overall budget of 15 seconds from the first attempt.
                if (System.currentTimeMillis() - start > 15000L) break;
                if ("MCA".equals(ServerConfig.coreTag) && cache) break;
            }
        }
        // Also closes the connection after a success; by now the body has been copied into result
        // or posted.
        closeConnection();
        return result;
    }

    /**
     * The file name is the same lastUrl + homeFileName that processCommands loads from storage
     * after a failed hidden fetch.
     */
    private static void storeChunk(int bufferIndex, int length, String header) {
        String filename = ServerConfig.lastUrl + ServerConfig.homeFileName;
        FileUtil.writeRecord(filename, bufferIndex, length, header);
    }

    /**
     * Bundles buffer index, the three header integers, length and URL or file name into a MenuItem
     * for queue 5; an exception here means nothing is posted.
     */
    private static void notifyChunk(int bi, int b1, int b2, int b3, int length, String info) {
        try {
            MenuItem chunk = new MenuItem(bi, b1, b2, b3, length, info);
            MessageRouter.post(5, chunk);
        } catch (Exception ex) { }
    }

    /**
     * The finally block clears both fields and contentLength even when close throws, which the
     * retry loops need to start a fresh attempt.
     */
    private void closeConnection() {
        try {
            if (this.input != null) {
                drainStream(this.input);
                this.input.close();
                this.input = null;
            }
            if (this.connection != null) {
                this.connection.close();
                this.connection = null;
            }
        } catch (IOException ex) {
        } finally {
            this.input = null;
            this.connection = null;
            this.contentLength = 0L;
        }
    }

    // Reads until end of stream, giving up after five seconds
    private static void drainStream(DataInputStream is) {
        try {
            long t = System.currentTimeMillis();
            while (true) {
                // Elapsed time is checked only after a byte arrives, so a read that blocks is not
                // cut off by the five second limit.
                if (is.read() == -1) break;
                long elapsed = System.currentTimeMillis() - t;
                if (elapsed > 5000L) return;
            }
        } catch (Exception e3) {
        }
        try { is.readFully(new byte[1]); } catch (Exception ex) { }
    }

    /**
     * Opens the stream connection for run. On 200 it sets contentLength and input; on an
     * IOException it waits 100 ms and retries, stopping after more than 10 errors or 15 seconds,
     * when it saves Stats and returns with both fields null. Other exceptions reach run's catch.
     */
    private void openStream(String url) {
        boolean failed = false;
        int errors = 0;
        Stats.setStartTime(System.currentTimeMillis());
        long start = System.currentTimeMillis();
        while (this.connection == null && this.input == null && !failed) {
            try {
                // url must already contain a query; with sessionKey 90000, bufferedBytes 0 and
                // token -1 this appends "&v=2&in=90000&sn=0&tk=-1".
                String fullUrl = url + "&v=" + "2"
                    + "&in=" + sessionKey + "&sn=" + this.bufferedBytes;
                // After a token change the first attempt sends tk=-1 and the old token as nt, e.g.
                // "&tk=-1&nt=5"; the cleared flag makes retries send only tk=-1.
                if (this.tokenChanged) {
                    int oldToken = this.serverToken;
                    this.serverToken = -1;
                    this.tokenChanged = false;
                    fullUrl = fullUrl + "&tk=" + this.serverToken + "&nt=" + oldToken;
                } else {
                    fullUrl = fullUrl + "&tk=" + this.serverToken;
                }
                this.contentLength = 0L;

                this.connection = HttpHelper.openConnection(fullUrl, "");
                long t1 = System.currentTimeMillis();
                int statusCode = this.connection.getResponseCode();
                if (statusCode == 200) {
                    Stats.reset();
                    Stats.setStartTime(start);
                    Stats.setConnectTime(System.currentTimeMillis() - t1);
                    this.contentLength = this.connection.getLength();
                    if (this.contentLength > 0L) {
                        Stats.setContentLength(this.contentLength);
                        Stats.updateRate(System.currentTimeMillis() - t1, this.contentLength);
                    }
                    this.input = this.connection.openDataInputStream();
                    Stats.setLastTime(System.currentTimeMillis());
                } else {
                    throw new IOException("HTTP ERROR" + statusCode);
                }
            } catch (IOException e) {
                Stats.incrementCounter(0);
                Stats.setLastTime(System.currentTimeMillis());
                long t2 = System.currentTimeMillis();
                while (System.currentTimeMillis() - t2 < 100L) { }
                this.contentLength = 0L;
                closeConnection();
                errors++;
                if (System.currentTimeMillis() - start > 15000L || errors > 10) {
                    failed = true;
                    Stats.save();
                }
            }
        }
    }

    /**
     * Each pass handles commands, makes at most one fetch, then waits one second, or 250 ms when
     * no buffer could be acquired, unless notified sooner. Once running is cleared it resets the
     * static state and posts a stopped notice.
     */
    public final void run() {
        long waitUntil = 0L;
        String url = null;
        int bi = 0;

        while (this.running) {
            url = null;
            processCommands();
            if (!this.running) break;

            if (!this.requestDone) {
                // Mode 1 fetches fallbackUrl, which may be null, and then nothing is fetched.
                if (this.mode == 0) {
                    url = this.currentUrl;
                } else if (this.mode == 1) {
                    url = this.fallbackUrl;
                }
                long now = System.currentTimeMillis();
                boolean doFetch = false;
                if (url != null) {
                    // Mode 0 waits while queue 2 holds maxQueuedChunks or more items or a WAI
                    // delay is pending; mode 1 waits for nextFetchTime.
                    if (this.mode == 0
                        && MessageRouter.pendingCount(2) < ServerConfig.maxQueuedChunks
                        && waitUntil <= now) {
                        doFetch = true;
                    } else if (this.mode == 1
                        && this.nextFetchTime <= now) {
                        doFetch = true;
                    }
                }
                if (doFetch) {
                    // A zero nextFetchTime keeps the session id from setRequest; other mode 1
                    // fetches start a new one.
                    if (this.mode == 1 && this.nextFetchTime != 0L)
                        this.sessionId++;
                    waitUntil = 0L;
                    this.errorLog = null;
                    StreamItem chunk = null;
                    try {
                        int attempts = 10;
                        int extra = 0;

                        openStream(url);
                        // A zero length means openStream failed, so an end marker goes to queue 2
                        // and the request ends.
                        if (this.contentLength != 0L) {
                            // Up to ten attempts to read the whole response into one buffer
                            while (attempts > 0) {
                                // The buffer is acquired only on the first attempt; later attempts
                                // reuse it and restart at position 0.
                                if (attempts == 10) {
                                    bi = BufferPool.acquire(ServerConfig.bufferCount);
                                }
                                if (bi < 0) break;
                                int r = 0;
                                try {
                                    int pos = 0;
                                    while (pos < this.contentLength && r != -1) {
                                        // Reads in pieces of at most 512 bytes, so a length of
                                        // 1300 takes 512, 512 and 276.
                                        int size = (pos + 512 > this.contentLength)
                                            ? (int) this.contentLength - pos
                                            : 512;
                                        r = this.input.read(
                                            BufferPool.get(bi).data, pos, size);
                                        pos += r;
                                    }
                                    break;
                                } catch (Exception ex) {
                                    attempts--;
                                }
                            }
                        } else {
                            chunk = new FixedItem();
                            MessageRouter.post(2, chunk);
                            extra = 1;
                            this.requestDone = true;
                        }
                        closeConnection();
                        // After ten failed attempts no chunks are parsed.
                        if (attempts == 0) {
                            extra = 1;
                        }
                        // Blocks further mode 1 fetches until a command sets nextFetchTime again.
                        this.nextFetchTime = Long.MAX_VALUE;

                        // Parses chunks one after another from the buffer until a MOR, EOT or
                        // failure sets extra, or the request ends; commands are handled between
                        // chunks so a cancel takes effect mid-buffer.
                        while (!this.requestDone && extra == 0) {
                            if (bi < 0) break;
                            chunk = createChunk(bi);
                            chunk.updateCount = this.sessionId;
                            // loadCount includes the three tag bytes added by createChunk.
                            this.bufferedBytes += chunk.loadCount;
                            processCommands();
                            if (!this.running || this.requestDone) break;

                            switch (chunk.itemType) {
                                case 3:
                                    MessageRouter.post(5, chunk);
                                    break;
                                case 2:
                                    MessageRouter.post(5, chunk);
                                    break;
                                case 4:
                                    MessageRouter.post(2, chunk);
                                    break;
                                case 5: {
                                    // The loadCount just added is subtracted and the offset
                                    // becomes the chunk's left value, so left 4000 makes the next
                                    // openStream send sn=4000; a new token or a zero offset starts
                                    // a new session, and mode 1 sends a type 5 request to queue 1.
                                    PointChunk mor = (PointChunk) chunk;
                                    this.bufferedBytes -= mor.loadCount;
                                    this.bufferedBytes = mor.left;
                                    if (mor.top != this.serverToken) {
                                        this.serverToken = mor.top;
                                        this.sessionId++;
                                    }
                                    if (this.bufferedBytes == 0)
                                        this.sessionId++;
                                    extra = 1;
                                    if (this.mode == 1) {
                                        NumberNode req = new NumberNode(5);
                                        req.count = this.sessionId;
                                        MessageRouter.post(1, req);
                                    }
                                    break;
                                }
                                // End of stream: the offset returns to 0, the chunk goes to queue
                                // 2 and the request ends.
                                case 6:
                                    this.bufferedBytes = 0;
                                    MessageRouter.post(2, chunk);
                                    extra = 1;
                                    this.requestDone = true;
                                    break;
                                case 8: {
                                    WaitChunk wait = (WaitChunk) chunk;
                                    // encodedValue is added to the current time in milliseconds;
                                    // mode 0 fetches nothing until then.
                                    waitUntil = wait.encodedValue + System.currentTimeMillis();
                                    break;
                                }
                                case 10:
                                    MessageRouter.post(5, chunk);
                                    break;
                            }
                            this.failCount = 0;
                        }
                        if (!this.running) break;
                    } catch (IOException ex) {
                        // Counts the failure and appends the last chunk's type, or the exception
                        // text, to errorLog.
                        this.failCount++;
                        if (chunk != null) {
                            this.errorLog += chunk.itemType;
                        } else {
                            this.errorLog += "null" + ex.toString();
                        }
                    } catch (Throwable t) {
                        t.printStackTrace();
                    } finally {
                        this.contentLength = 0L;
                        closeConnection();
                    }
                } else {
                    this.failCount = 0;
                }
            }

            synchronized (this) {
                try {
                    if (bi < 0) {
                        wait(250L);
                    } else {
                        wait(1000L);
                    }
                } catch (InterruptedException e) {
                }
            }
        }
        // Clears the static session key and header check so a new thread starts fresh, then posts
        // a type 5 control notice on queue 4.
        this.reset();
        notifyStopped();
    }

    /**
     * Reads a three-byte tag from the buffer and builds the matching chunk from the same buffer;
     * any unknown tag becomes a PagedFileEntry. Each branch adds 3 to loadCount so it covers the
     * tag.
     */
    private static StreamItem createChunk(int bi) throws IOException {
        byte[] tag = new byte[3];
        BufferPool.readBytes(bi, tag, 0, 3);
        String tagStr = new String(tag);
        StreamItem chunk;
        if (tagStr.equals("ATR")) {
            chunk = new PairListResource(bi);
            chunk.loadCount += 3;
        } else if (tagStr.equals("IMG")) {
            chunk = new ImageEntry(bi);
            chunk.loadCount += 3;
        } else if (tagStr.equals("QCP")) {
            chunk = new ByteChunk(bi, ServerConfig.isStreaming);
            chunk.loadCount += 3;
        } else if (tagStr.equals("MSP")) {
            chunk = new Payload(bi);
            chunk.loadCount += 3;
        } else if (tagStr.equals("MOR")) {
            chunk = new PointChunk(bi);
            chunk.loadCount += 3;
        } else if (tagStr.equals("EOT")) {
            chunk = new FixedItem(bi);
            chunk.loadCount += 3;
        } else if (tagStr.equals("WAI")) {
            chunk = new WaitChunk(bi);
            chunk.loadCount += 3;
        } else if (tagStr.equals("THB")) {
            chunk = new ImageChunk(bi);
            chunk.loadCount += 3;
        } else {
            chunk = new PagedFileEntry(bi);
            chunk.loadCount += 3;
        }
        return chunk;
    }

    private void reset() {
        sessionKey = ServerConfig.readTimeout;
        logoChecked = false;
        closeConnection();
    }

    private static void notifyStopped() {
        MessageRouter.post(4, new ControlMessage(5, "", ""));
    }

    public DataThread() {
        this.errorLog = null;
        this.running = true;
        // sessionKey is static, so constructing a new thread assigns it for every instance.
        sessionKey = ServerConfig.readTimeout;
    }

    static {
        logoChecked = false;
    }
}
