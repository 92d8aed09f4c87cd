/*
 * Runs mobitalk requests on a worker thread. Each public call queues an Object[] job whose slot 0
 * holds the kind code, slot 1 the callback and later slots the extra data. process calls exchange,
 * which sends one POST with a mobitalkRequest document and parses the reply. It then posts deliver
 * to the UI thread, which routes the reply to an AuthSession or to a guide callback. sessionData,
 * sessionId and upgrade are taken from replies and carried across jobs. The nested SessionFactory
 * is the controller that drives this client.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.StreamConnection;

/**
 * The mobitalk client: each call is one POST of a mobitalkRequest document, made on this worker
 * thread; the reply is parsed and handed to the caller on the UI thread. The session data the
 * server returns goes back with the next request.
 */
public final class ClientFactory extends WorkerThread {
    /**
     * Kind codes stored in job[0]. Both writeRequests and deliver branch on them.
     */
    private static final int AUTHENTICATE = 0;
    private static final int LINEUP = 1;
    private static final int DETAIL = 2;
    private static final int ICONS = 3;
    private static final int PACKAGES = 4;
    private static final int UPDATE = 5;
    private static final int END_SESSION = 6;

    /**
     * Taken from Config.uid when the client is built. It is sent as userId in every request except
     * endSession.
     */
    private String uid = Config.uid;
    /**
     * Null until a reply carries session data. After that, the latest value is written into each
     * request.
     */
    private String sessionData;
    /**
     * Set when a startSession reply arrives. It is the only id endSession sends.
     */
    public String sessionId;
    /**
     * Set from an upgradeService reply and read later by SessionFactory.onAuthenticated.
     */
    public McdStatus upgrade;

    public final void setUid(String uid) {
        this.uid = uid;
    }

    /**
     * Sends the requests AuthSession still needs: start-session when startSession is set, the
     * new account when reg is given and the authorization when auth is given.
     */
    public final void authenticate(boolean startSession, AuthRequest auth, RegistrationRequest reg, AuthSession callback) {
        // Every request method calls start before enqueue so the worker is running when the job
        // arrives.
        start();
        // Job layout for this kind: [kind, AuthSession, Boolean startSession, AuthRequest or null,
        // RegistrationRequest or null]. writeRequests reads slots 2 to 4 and deliver reads slot 1
        // by these positions.
        enqueue(new Object[] { new Integer(AUTHENTICATE), callback, new Boolean(startSession), auth, reg });
    }

    /**
     * The lineup of the guide; callback gets the lineupResponse.
     */
    public final void lineup(AuthCallback callback) {
        start();
        enqueue(new Object[] { new Integer(LINEUP), callback });
    }

    /**
     * The programs and streams of the channels in request; item gets the reply.
     */
    public final void lineupDetail(SavedRecord request, ImageStore.Item item) {
        start();
        // The ImageStore.Item callback sits in slot 1 and the request in slot 2, the slot
        // writeRequests reads for DETAIL.
        enqueue(new Object[] { new Integer(DETAIL), item, request });
    }

    /**
     * The icons of a comma separated list of icon ids, kept by the ImageStore.
     */
    public final void icons(String idList) {
        start();
        // There is no callback. A reply's icons go straight to the ImageStore in deliverGuide.
        enqueue(new Object[] { new Integer(ICONS), null, idList });
    }

    public final void listPackages(SessionFactory callback) {
        start();
        enqueue(new Object[] { new Integer(PACKAGES), callback });
    }

    public final void updatePackage(String name, SessionFactory callback) {
        start();
        enqueue(new Object[] { new Integer(UPDATE), callback, name });
    }

    public final void endSession() {
        start();
        // The null callback is never read, because deliverGuide has no branch for END_SESSION.
        enqueue(new Object[] { new Integer(END_SESSION), null });
    }

    public final void process(Object o) {
        final Object[] job = (Object[]) o;
        MobitalkResponse response = null;
        Exception error = null;
        try {
            // Any failure in the connection or the parse is caught here and passed on as the job's
            // error.
            response = exchange(job);
        } catch (Exception e) {
            error = e;
        }
        // These final copies exist because the anonymous Runnable can only capture final locals.
        final MobitalkResponse result = response;
        final Exception failure = error;
        // The callbacks change pages, so they run on the UI thread and not on this worker.
        UiDispatcher.post(new Runnable() {
            public void run() {
                deliver(job, result, failure);
            }
        });
    }

    private MobitalkResponse exchange(Object[] job) throws IOException {
        StreamConnection conn = new HttpRequest(Config.serverHost, Config.serverPort, Config.serverPath)
                .openPostConnection(null);
        // The connection is closed even when writing or parsing throws.
        try {
            OutputStream out = conn.openOutputStream();
            RecordWriter writer = new RecordWriter(out);
            writer.startTag("mobitalkRequest");
            // The session data from the previous reply is sent back with every request.
            writer.textElement(sessionData, "sessionData");
            writeRequests(writer, job);
            writer.endTag("mobitalkRequest");
            writer.flush();
            // The request body is flushed and closed before the reply stream is opened.
            out.close();
            InputStream in = conn.openInputStream();
            try {
                MobitalkResponse response = new ResponseParser(in).readMobitalkResponse();
                // A reply without a mobitalkResponse becomes an IOException, so it reaches the
                // callbacks as a connection error.
                if (response == null) {
                    throw new IOException("no mobitalkResponse");
                }
                // The stored session data changes only when a reply brings new data; otherwise the
                // earlier value is kept.
                if (response.sessionData != null) {
                    sessionData = response.sessionData;
                }
                return response;
            } finally {
                in.close();
            }
        } finally {
            conn.close();
        }
    }

    private void writeRequests(RecordWriter writer, Object[] job) throws IOException {
        int kind = ((Integer) job[0]).intValue();
        // Each kind except AUTHENTICATE writes exactly one request element around its body.
        // AUTHENTICATE writes zero to four of them, in a fixed order: start session, upgrade,
        // registration, then authorization.
        if (kind != AUTHENTICATE) {
            writer.startTag("request");
        }
        if (kind == LINEUP) {
            Node request = new Node();
            // The client's uid is copied into the request object before it is written.
            request.userId = uid;
            request.write(writer, "lineupRequest", Node.class);
        } else if (kind == DETAIL) {
            SavedRecord request = (SavedRecord) job[2];
            request.userId = uid;
            request.write(writer, "lineupDetailRequest", SavedRecord.class);
        } else if (kind == ICONS) {
            writer.openTag("iconRequest");
            writer.escapedAttribute(uid, "userId");
            writer.escapedAttribute((String) job[2], "idList");
            writer.endEmptyTag();
        } else if (kind == PACKAGES) {
            writer.openTag("listSubscriptionsRequest");
            writer.escapedAttribute(uid, "userId");
            writer.endEmptyTag();
        } else if (kind == UPDATE) {
            writer.openTag("updateSubscriptionsRequest");
            writer.escapedAttribute(uid, "userId");
            writer.escapedAttribute((String) job[2], "packageName");
            writer.endEmptyTag();
        } else if (kind == END_SESSION) {
            writer.openTag("endSessionRequest");
            // Only the id from the startSession reply is sent here. Before that reply it is null.
            writer.escapedAttribute(sessionId, "sessionId");
            writer.endEmptyTag();
        }
        if (kind != AUTHENTICATE) {
            writer.endTag("request");
            return;
        }
        // With the start flag set, two requests go out: the session start and the upgrade check.
        // For example, authenticate(true, auth, null, cb) sends three requests: start session,
        // upgrade and authorization.
        if (((Boolean) job[2]).booleanValue()) {
            writer.startTag("request");
            writer.openTag("startSessionRequest");
            writer.escapedAttribute(uid, "userId");
            writer.endEmptyTag();
            writer.endTag("request");
            writer.startTag("request");
            writer.openTag("upgradeServiceRequest");
            writer.escapedAttribute(Config.appName, "appName");
            writer.escapedAttribute(Config.appVersion, "appVersion");
            writer.endEmptyTag();
            writer.endTag("request");
        }
        if (job[4] != null) {
            writer.startTag("request");
            writer.write((RegistrationRequest) job[4]);
            writer.endTag("request");
        }
        if (job[3] != null) {
            writer.startTag("request");
            // The authorization is written with the client's uid as the second argument.
            writer.write((AuthRequest) job[3], uid);
            writer.endTag("request");
        }
    }

    private static ServerException serverError(NamedCode e) {
        // Only these three codes become UnauthorizedUserException. Every other code becomes a
        // plain ServerException with the same code and text.
        if (e.code == 3000 || e.code == 3002 || e.code == 4002) {
            return new UnauthorizedUserException(e.code, e.text);
        }
        return new ServerException(e.code, e.text);
    }

    private void deliver(Object[] job, MobitalkResponse response, Exception error) {
        int kind = ((Integer) job[0]).intValue();
        if (kind != AUTHENTICATE) {
            deliverGuide(kind, job, response, error);
            return;
        }
        AuthSession session = (AuthSession) job[1];
        // Connection failures go to onConnectionError and server-reported errors go to onError, so
        // AuthSession can treat them differently.
        if (error != null) {
            session.onConnectionError(error);
            return;
        }
        if (response.exception != null) {
            session.onError(serverError(response.exception));
            return;
        }
        // A reply with no responses is treated as empty, so none of the session's methods is
        // called.
        ServiceLocator[] replies = response.responses != null ? response.responses : new ServiceLocator[0];
        for (int i = 0; i < replies.length; i++) {
            ServiceLocator reply = replies[i];
            // The first reply carrying an exception stops the loop, but replies handled before it
            // have already been delivered. For example, responses [startSession, exception] call
            // onReady and then onError.
            if (reply.exception != null) {
                session.onError(serverError(reply.exception));
                return;
            }
            // One reply can carry several parts. They are checked in this order: startSession,
            // newAccount, upgradeService, sceneManager.
            if (reply.startSession != null) {
                sessionId = reply.startSession.sessionId;
                session.onReady();
            }
            if (reply.newAccount != null) {
                session.onRegistered(reply.newAccount);
            }
            if (reply.upgradeService != null) {
                // No callback fires for an upgrade. The value is only stored for onAuthenticated
                // to read.
                upgrade = reply.upgradeService;
            }
            if (reply.sceneManager != null) {
                session.onAuthResult(reply.sceneManager);
            }
        }
    }

    /**
     * The first reply of the kind asked for, or the server's exception.
     */
    private void deliverGuide(int kind, Object[] job, MobitalkResponse response, Exception error) {
        ServiceLocator reply = null;
        // When error is null, exchange returned normally, so response is not null here.
        if (error == null && response.exception != null) {
            error = serverError(response.exception);
        }
        // The loop stops at the first exception. Until then, reply keeps the first response that
        // has none. For example, [ok1, exc, ok2] gives reply ok1 and the error from exc, and ok2
        // is never examined.
        for (int i = 0; error == null && response.responses != null && i < response.responses.length; i++) {
            if (response.responses[i].exception != null) {
                error = serverError(response.responses[i].exception);
            } else if (reply == null) {
                reply = response.responses[i];
            }
        }
        // The detail callback always gets a list, empty when none came back, together with any
        // error. So a row can show partial data alongside a failure.
        if (kind == DETAIL) {
            ((ImageStore.Item) job[1]).onDetail(reply != null && reply.lineupDetail != null ? reply.lineupDetail : new ChannelDetailList(), error);
        } else if (kind == ICONS) {
            // Icon jobs have no callback. The store changes only when a reply carries icons.
            if (reply != null && reply.icons != null) {
                ImageStore.getInstance().addIcons(reply.icons);
            }
        } else if (kind == LINEUP || kind == PACKAGES || kind == UPDATE) {
            // Slot 1 holds an AuthCallback for these three kinds. Package replies also need the
            // SessionFactory methods, hence the casts below.
            AuthCallback callback = (AuthCallback) job[1];
            if (error != null) {
                callback.onError(error);
            } else if (kind == LINEUP) {
                // An error takes precedence over the reply. With no reply, null is passed on.
                callback.onSuccess(reply != null ? reply.lineup : null);
            } else if (kind == PACKAGES) {
                ((SessionFactory) callback).onPackages(reply != null ? reply.subscriptions : null);
            } else {
                ((SessionFactory) callback).onPackagesUpdated(reply != null ? reply.subscriptionsUpdate : null);
            }
        }
    }

    /**
     * The controller: it signs in, shows the channel listing of the MCD and runs what the pages
     * offer.
     */
    public static class SessionFactory extends BaseScreen implements ScreenCallback, AuthCallback, LowMemoryListener {
        /**
         * Each guide slot spans 1800 seconds. 48 slots cover 48 × 1800 = 86400 seconds.
         */
        private static final int SLOT_SECONDS = 1800;
        private static final int GUIDE_SLOTS = 48;
        private ClientFactory client;
        /**
         * Null until the first MCD result. Several branches use it to choose between showing the
         * listing and fetching it again.
         */
        private ScreenBundle mcd;
        /**
         * The address the MCD came from. Relative stream, subscribe and alert links are resolved
         * against it.
         */
        private String mcdUrl;
        /**
         * The channel whose details are open. It is cleared when the listing is shown again, and
         * Back from the player uses it to return to the details.
         */
        private Channel channel;
        /**
         * Ensures the MCD alert is shown at most once for this controller, even though later
         * results carry it again.
         */
        private boolean alertShown;
        /**
         * The status line of the player page. It is null before the first play, which makes
         * setStatus do nothing.
         */
        private ScrollingText status;
        /**
         * Kept so that Back from the update result can rebuild the packages page without asking
         * the server again.
         */
        private OptionSet packages;

        public SessionFactory(PersistentConfig settings) {
            super(settings);
        }

        /**
         * Pages are always shown on the static MediaScreen.current, not on a reference held by the
         * controller.
         */
        private static MediaScreen host() {
            return MediaScreen.current;
        }

        private static LazyImage image(String path) {
            return CachedImage.fromUrl(path);
        }

        /**
         * A page: the title, the content and the soft key bar. A side with one option fires it at
         * once; with more, its label opens a menu of them.
         */
        private ScrollManager page(String name, String title, Widget content, String leftLabel, String[] left,
                String rightLabel, String[] right) {
            // The page holds, in order: the optional heading, the content, and the soft key bar
            // last.
            ScrollManager page = new ScrollManager(name);
            if (title != null) {
                ScrollingText heading = new ScrollingText(title, null);
                heading.setWrapping(false);
                page.addItem(heading);
            }
            page.addItem(content);
            SoftKeyBar keys = new SoftKeyBar();
            keys.style = this;
            keys.setMenuImages(image(ClientConfig.menuItemImage), image(ClientConfig.menuItemFocusImage));
            if (left != null) {
                keys.setLeftOptions(leftLabel, left);
            }
            if (right != null) {
                keys.setRightOptions(rightLabel, right);
            }
            page.addItem(keys);
            return page;
        }

        /**
         * Wrapped text; keys[0] goes on the left soft key and keys[1], if any, on the right.
         */
        private ScrollManager message(String name, String text, String[] keys) {
            // Each side gets at most one option, so it fires directly with no menu. For example,
            // {"Later", "Upgrade"} puts Later on the left and Upgrade on the right; null gives a
            // page with no keys.
            return page(name, null, new ScrollingText(text, null), null, keys == null ? null : new String[] { keys[0] },
                    null, keys == null || keys.length < 2 ? null : new String[] { keys[1] });
        }

        private ListItem item(String text, Object tag) {
            ListItem item = new ListItem(image(ClientConfig.listItemImage), text, null);
            item.setFocusImage(image(ClientConfig.listItemFocusImage));
            // onItemAction branches on this tag: a Channel opens details and an AccountInfo
            // updates that package.
            item.tag = tag;
            item.style = this;
            return item;
        }

        private static void addChannels(LayoutPanel list, Channel[] channels, String heading, SessionFactory owner) {
            // A null array adds nothing, not even the heading.
            if (channels == null) {
                return;
            }
            if (heading != null) {
                ScrollingText text = new ScrollingText(heading, null);
                text.setWrapping(false);
                list.addItem(text);
            }
            for (int i = 0; i < channels.length; i++) {
                list.addItem(owner.item(channels[i].name, channels[i]));
            }
        }

        /**
         * Each category with its active channels, then the ones not subscribed.
         */
        private ScrollManager listing(ScreenBundle bundle) {
            LayoutPanel list = new LayoutPanel();
            ProgramEntry[] categories = bundle.listing.items;
            // A listing without categories yields an empty list, but the page and its keys are
            // still built.
            for (int i = 0; categories != null && i < categories.length; i++) {
                ScrollingText heading = new ScrollingText(categories[i].title, null);
                heading.setWrapping(false);
                list.addItem(heading);
                // Active channels come from items and inactive ones from channels. Only the
                // inactive group gets a heading.
                addChannels(list, categories[i].active != null ? categories[i].active.items : null, null, this);
                addChannels(list, categories[i].inactive != null ? categories[i].inactive.channels : null, "Not subscribed", this);
            }
            // Exit is the only left option, so it fires at once. Menu opens a choice between Guide
            // and Packages.
            return page("listing", "Channels", list, null, new String[] { "Exit" }, "Menu", new String[] { "Guide", "Packages" });
        }

        /**
         * The channel's description; an active channel can be played or unsubscribed, an inactive
         * one subscribed.
         */
        private ScrollManager details(Channel c) {
            // A channel with no description shows empty text.
            String text = c.description != null ? McdFetchTask.joinLines(c.description.labels, c.description.sections) : "";
            String[] actions;
            // An offered subscription takes precedence: such a channel can only be subscribed. An
            // unsubscribe link adds Unsubscribe next to Play.
            if (c.subscription != null) {
                actions = new String[] { "Subscribe" };
            } else if (c.unsubscribe != null) {
                actions = new String[] { "Play", "Unsubscribe" };
            } else {
                actions = new String[] { "Play" };
            }
            return page("details", c.number != null ? c.number + " " + c.name : c.name, new ScrollingText(text, null),
                    null, new String[] { "Back" }, "Menu", actions);
        }

        public void onEvent(HttpHeaderSetup root) {
            // Without a root setup, a default one is built and initialized here.
            if (root == null) {
                root = new HttpHeaderSetup();
                root.init();
            }
            // The root's transport becomes the screen listener. It fetches and dispatches the MCD,
            // and this controller receives its results.
            screenListener = root.transport;
            screenListener.setListener(this);
            host().show(message("connecting", "Connecting...", null));
            // One client is shared with the ImageStore, so guide rows request details and icons
            // through the same session.
            client = new ClientFactory();
            ImageStore.getInstance().client = client;
            MemoryMonitor.addListener(this);
            // Sign-in starts last, after the connecting page, the client and the memory listener
            // are in place.
            AuthSession.start(settings, client, this);
        }

        /**
         * Low on memory: the players are unloaded.
         */
        public final void onLowMemory() {
            // Only the player is released; the pages stay as they are.
            MediaScreen.getPlayer(host()).release();
        }

        /**
         * Signed in: offers an upgrade the server announced, else shows the listing.
         */
        public final void onAuthenticated() {
            // An upgrade page is shown only when the server's reply set the flag. Both of its
            // answers are handled in onItemAction.
            if (client.upgrade != null && client.upgrade.flag) {
                host().show(message("upgrade", "A new version is available.", new String[] { "Later", "Upgrade" }));
                return;
            }
            showListing();
        }

        public final void onFailure(String message) {
            host().show(message("failure", message, new String[] { "Exit" }));
        }

        public final void onRejected(String message) {
            host().show(message("rejected", message, new String[] { "Exit" }));
        }

        /**
         * Comes from the fetch worker, so the page change is moved to the UI thread.
         */
        public final void onAuthFailure(final AuthFailure failure) {
            // The error page is built on the UI thread.
            UiDispatcher.post(new Runnable() {
                public void run() {
                    // Vending failures show their own description; other failures show their
                    // string form.
                    String text = failure instanceof VendingException ? ((VendingException) failure).getDescription()
                            : failure.toString();
                    onFailure(text);
                }
            });
        }

        public final void onResult(ScreenBundle bundle, String url, Object data) {
            mcd = bundle;
            mcdUrl = url;
            // The alert page comes first and the listing waits. Continue leads to the listing, and
            // the alert's own label opens its link.
            if (bundle.alert != null && !alertShown) {
                alertShown = true;
                ServiceDescriptor alert = bundle.alert;
                host().show(message("alert", McdFetchTask.joinLines(alert.aliases, alert.children),
                        new String[] { "Continue", alert.label }));
                return;
            }
            host().show(listing(bundle));
        }

        /**
         * An MCD or a guide request that failed, or a subscription the vending machine refused. An
         * auth failure the worker had no listener for (the prefetch) is one for onAuthFailure.
         */
        public final void onError(Exception e) {
            // Auth failures get the failure page with only Exit, not the Retry or Back page.
            if (e instanceof AuthFailure) {
                onAuthFailure((AuthFailure) e);
                return;
            }
            // A VendingException's extra text is added on a second line, below the message.
            String text = e instanceof VendingException && ((VendingException) e).extra != null
                    ? e.getMessage() + "\n" + ((VendingException) e).extra : e.getMessage();
            // Once a listing exists, Back returns to it. Before that, Retry fetches the MCD again.
            host().show(message("error", text, mcd != null ? new String[] { "Back", "Exit" }
                    : new String[] { "Retry", "Exit" }));
        }

        public final void onSubscribed() {
            // The MCD is fetched again so the listing shows the changed subscription. The
            // arguments differ from showListing only in the last flag.
            screenListener.dispatch(ClientConfig.requestTarget, this, Boolean.TRUE, Boolean.FALSE);
        }

        public final void onUnsubscribed() {
            screenListener.dispatch(ClientConfig.requestTarget, this, Boolean.TRUE, Boolean.FALSE);
        }

        public final void onUnsubscribeError(Exception e) {
            onError(e);
        }

        /**
         * The guide: a row for each channel of the lineup, programs from the server's time on.
         */
        public final void onSuccess(Block lineup) {
            java.util.Vector channels = new java.util.Vector();
            collectChannels(lineup.children, channels);
            // The start is rounded down to a slot boundary. For example, a count of 4000 gives
            // 4000 - 4000 % 1800 = 3600.
            int guideStart = lineup.count - lineup.count % SLOT_SECONDS;
            ImageStore.Item[] rows = new ImageStore.Item[channels.size()];
            StringBuffer iconIds = new StringBuffer();
            for (int i = 0; i < rows.length; i++) {
                Item c = (Item) channels.elementAt(i);
                rows[i] = new ImageStore.Item(c, guideStart, SLOT_SECONDS);
                // An icon id of 0 is skipped. For example, ids 12, 0 and 7 give "12,7".
                if (c.iconId != 0) {
                    iconIds.append(iconIds.length() > 0 ? "," : "").append(c.iconId);
                }
            }
            if (iconIds.length() > 0) {
                // Icons are requested only when at least one channel has an id; they arrive in the
                // ImageStore later.
                client.icons(iconIds.toString());
            }
            ItemListView grid = new ItemListView(rows, GUIDE_SLOTS, 4);
            grid.style = this;
            host().show(page("guide", "Guide", grid, null, new String[] { "Back" }, null, null));
        }

        private static void collectChannels(NodeEntry[] entries, java.util.Vector channels) {
            // Nested nodes are flattened depth-first. An entry holding an item is not searched for
            // a node.
            for (int i = 0; entries != null && i < entries.length; i++) {
                if (entries[i].fsItem != null) {
                    channels.addElement(entries[i].fsItem);
                } else if (entries[i].node != null) {
                    collectChannels(entries[i].node.children, channels);
                }
            }
        }

        public final void onPackages(OptionSet list) {
            packages = list;
            LayoutPanel items = new LayoutPanel();
            for (int i = 0; list != null && list.options != null && i < list.options.length; i++) {
                AccountInfo p = list.options[i];
                // Authorized packages are marked " (base)". Selecting any item sends its uid as
                // the package to update.
                items.addItem(item(p.authorized ? p.customerId + " (base)" : p.customerId, p));
            }
            host().show(page("packages", "Packages", items, null, new String[] { "Back" }, null, null));
        }

        /**
         * The reply to a package update: the packages the server did not know, if any.
         */
        public final void onPackagesUpdated(SubscriptionsUpdate update) {
            StringBuffer text = new StringBuffer("Packages updated.");
            // Any returned options replace the success text with their uids, one per line.
            if (update != null && update.subscriptions != null && update.subscriptions.options != null) {
                text = new StringBuffer("Unknown packages:");
                for (int i = 0; i < update.subscriptions.options.length; i++) {
                    text.append('\n').append(update.subscriptions.options[i].uid);
                }
            }
            host().show(message("packagesUpdated", text.toString(), new String[] { "Back" }));
        }

        /**
         * Plays a stream: the locator is resolved against the MCD address, the backlight stays on,
         * and the sound is muted while the phone is silenced.
         */
        private void play(String title, String locator) {
            MediaPlayerListener player = MediaScreen.getPlayer(host());
            // The locator is resolved against the MCD address. A viewport size read from the URL
            // is applied only when its width is positive.
            String url = UriParser.resolveUri(mcdUrl, locator);
            int[] size = UriParser.parseViewportSize(url);
            if (size[0] > 0) {
                player.setSourceSize(size[0], size[1]);
            }
            SystemControl system = DeviceFeatures.getSystem();
            // The sound is muted only when a system control exists and reports the phone as
            // silenced.
            player.muted = system != null && system.isSilenced();
            if (DeviceFeatures.getBacklight() != null) {
                DeviceFeatures.getBacklight().setBacklight(true);
            }
            if (DeviceFeatures.getFullscreen() != null) {
                DeviceFeatures.getFullscreen().setFullscreen(ConfigLoader.fullscreenOn);
            }
            // The status page is shown before open, so the player's early events have a line to
            // update.
            status = new ScrollingText("Connecting...", null);
            host().show(page("player", title, status, null, new String[] { "Back" }, null, null));
            player.open(url);
        }

        private void stop() {
            // Undoes what play set: the player is asked to stop, and the backlight and fullscreen
            // are turned off.
            MediaScreen.getPlayer(host()).requestStop();
            if (DeviceFeatures.getBacklight() != null) {
                DeviceFeatures.getBacklight().setBacklight(false);
            }
            if (DeviceFeatures.getFullscreen() != null) {
                DeviceFeatures.getFullscreen().setFullscreen(false);
            }
        }

        private void setStatus(String text) {
            if (status != null) {
                status.setText(text);
                // The screen is invalidated so the new text is drawn.
                host().onInvalidate();
            }
        }

        /**
         * These player events only rewrite the status line; each one maps to a fixed text.
         */
        public void onTick() {
            setStatus("Playing");
        }

        public void onEnter() {
            setStatus("Ended");
        }

        public void onExit() {
            setStatus("Unable to play");
        }

        public void onKeyUp() {
            setStatus("Buffering...");
        }

        public void onKeyDown() {
            setStatus("Playing");
        }

        public void onKey(int volume) {
            setStatus("Volume " + volume);
        }

        /**
         * The stream of the program's channel whose bit rate the network carries, the highest such;
         * without one, the lowest, and the shortfall is reported.
         */
        private void playProgram(Span span) {
            // A program without streams does nothing and stays on the current page.
            if (span.contentUrls == null || span.contentUrls.length == 0) {
                return;
            }
            NetworkStateHelper network = DeviceFeatures.getNetwork();
            // The bitRate limit is 400 on EVDO and 120 otherwise.
            int capacity = network != null && "EVDO".equals(network.getNetworkState()) ? 400 : 120;
            ContentUrl best = null;
            ContentUrl lowest = span.contentUrls[0];
            for (int i = 0; i < span.contentUrls.length; i++) {
                ContentUrl c = span.contentUrls[i];
                if (c.bitRate < lowest.bitRate) {
                    lowest = c;
                }
                // Picks the highest rate within the limit. For example, rates 300, 150 and 500 on
                // EVDO give 300. Off EVDO, with a limit of 120, none fits, so the lowest, 150, is
                // reported and played.
                if (c.bitRate <= capacity && (best == null || c.bitRate > best.bitRate)) {
                    best = c;
                }
            }
            if (best == null) {
                ReportLog.reportBitrate(lowest.bitRate, capacity);
                best = lowest;
            }
            play(span.getText(), best.url);
        }

        private void exit() {
            // The order is: stop the player, queue the end-session request, set the exit URI if
            // both it and the control exist, then end the MIDlet.
            stop();
            client.endSession();
            ExitUriControl exitUri = DeviceFeatures.getExitUri();
            if (exitUri != null && ClientConfig.exitUrl != null) {
                exitUri.setExitUri(ClientConfig.exitUrl);
            }
            AppMidlet.instance.exit();
        }

        public void onItemAction(Widget source, Object tag) {
            // Tags of a known type are handled first. Any other tag is read as a soft key label,
            // whose meaning can depend on the current page name.
            if (tag instanceof Channel) {
                channel = (Channel) tag;
                host().show(details(channel));
                return;
            }
            if (tag instanceof Span) {
                playProgram((Span) tag);
                return;
            }
            if (tag instanceof AccountInfo) {
                client.updatePackage(((AccountInfo) tag).uid, this);
                return;
            }
            String action = (String) tag;
            String page = host().getPage().value;
            if ("Exit".equals(action)) {
                exit();
            } else if ("Retry".equals(action)) {
                screenListener.dispatch(ClientConfig.requestTarget, this, Boolean.TRUE, Boolean.FALSE);
            } else if ("Back".equals(action) && "player".equals(page)) {
                stop();
                // Back returns to the channel's details, or to the listing when no channel is
                // selected.
                host().show(channel != null ? details(channel) : listing(mcd));
            } else if ("Back".equals(action) && "packagesUpdated".equals(page)) {
                onPackages(packages);
            } else if ("Back".equals(action) || "Continue".equals(action) || "Later".equals(action)) {
                // Before any MCD has arrived, for example after Later on the upgrade page, Back,
                // Continue and Later fetch the listing.
                if (mcd == null) {
                    showListing();
                } else {
                    channel = null;
                    host().show(listing(mcd));
                }
            } else if ("Upgrade".equals(action)) {
                try {
                    // The upgrade text is handed to the platform. Any exception shows as the error
                    // page.
                    AppMidlet.instance.platformRequest(client.upgrade.text);
                } catch (Exception e) {
                    onError(e);
                }
            } else if ("Play".equals(action)) {
                boolean evdo = DeviceFeatures.getNetwork() != null && "EVDO".equals(DeviceFeatures.getNetwork().getNetworkState());
                // On EVDO, the channel's hiHref is used when it has one; otherwise href.
                play(channel.name, evdo && channel.hiHref != null ? channel.hiHref : channel.href);
            } else if ("Subscribe".equals(action)) {
                // Both links are resolved against the MCD address before they go to the screen
                // listener.
                screenListener.canHandle(UriParser.resolveUri(mcdUrl, channel.subscription.href), this);
            } else if ("Unsubscribe".equals(action)) {
                screenListener.isHandled(UriParser.resolveUri(mcdUrl, channel.unsubscribe.text), this);
            } else if ("Guide".equals(action)) {
                client.lineup(this);
            } else if ("Packages".equals(action)) {
                client.listPackages(this);
            } else if (mcd != null && mcd.alert != null && action.equals(mcd.alert.label)) {
                screenListener.dispatch(UriParser.resolveUri(mcdUrl, mcd.alert.id), this, Boolean.TRUE, Boolean.FALSE);
            }
        }

        private void showListing() {
            // The MCD address from the settings is dispatched with this controller as the
            // receiver; the result arrives in onResult or onError.
            screenListener.dispatch(ClientConfig.requestTarget, this, Boolean.TRUE, Boolean.TRUE);
        }
    }
}
