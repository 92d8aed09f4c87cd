/*
 * Tracks whether this MIDlet is registered with its server and describes the device it runs on.
 * RegistrationStore holds the device identity, jar size, MIDlet version and server name alongside
 * the encoded CUID and SSKP from the server. invalidateCachesIfIdentityChanged wipes the store and
 * both app caches whenever any of those saved values differs. register runs that check first and
 * contacts the server only when CUID or SSKP is missing. ensureSubscribed copies subscription
 * fields into the store once per run, and setRequestHeaders reads the stored IDs back onto a
 * connection.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.HttpConnection;
import javax.microedition.midlet.MIDlet;

public final class Registration {
    /**
     * Set only as the last step of a successful ensureSubscribed and never cleared here. A call
     * that throws leaves it false so the next call retries, while later calls in the same run skip
     * the request.
     */
    private static boolean initialized = false;

    // One t/f flag per identity check, set when caches were last deleted.
    public static String cacheReason = "";

    /**
     * Packs the major number into the upper 16 bits and the minor into the lower 16, ignoring any
     * third part. For example, "2.1.3" gives minor_and_up "1.3", minor "1", result (2<<16)|1 =
     * 131073. A missing property or a version without a dot makes the string calls throw, and a
     * non-numeric part makes parseInt throw.
     */
    private static int getVersionCode() throws Exception {
        String version = ((MIDlet) JukeBox.m_this).getAppProperty("MIDlet-Version");
        int major = Integer.parseInt(version.substring(0, version.indexOf(".")));
        String minor_and_up = version.substring(version.indexOf(".") + 1);
        String minor;
        if (minor_and_up.indexOf(".") != -1)
            minor = minor_and_up.substring(0, minor_and_up.indexOf("."));
        else
            minor = minor_and_up;
        int X = Integer.parseInt(minor);
        return (major << 16) | X;
    }

    /**
     * Sends a subscribe request with the device tag and version code. An alert URL in the reply
     * aborts with a RegistrationException carrying an update page before anything is stored,
     * leaving initialized false. The three subscription text fields are written only when present,
     * so older values otherwise remain. The playlist soft key and player variables are always
     * rewritten.
     */
    public static void ensureSubscribed() throws Exception {
        if (initialized)
            return;
        RegistrationResponse registrationResponse =
                new RegistrationResponse(RegistrationRequest.subscribe(getUserAgentDevice(), getVersionCode()));
        String alertURL;
        if ((alertURL = registrationResponse.getAlertUrl()) != null) {
            String prefix = "";
            if (!alertURL.startsWith("http://") && !alertURL.startsWith("https://")) prefix = "http://";
            throw new RegistrationException(null, Skin.current.buildUpdateAvailablePage(prefix + alertURL));
        }
        String text;
        if ((text = registrationResponse.getSubscriptionText()) != null)
            RegistrationStore.put("SUBTR", text);
        String warn;
        if ((warn = registrationResponse.getSubscriptionWarning()) != null)
            RegistrationStore.put("SUBWARN", warn);
        String barCode;
        if ((barCode = registrationResponse.getSubscriptionWarningInt()) != null)
            RegistrationStore.put("SUBWARNINT", barCode);

        String xid = "";
        // Writes "" when the reply lacks this field, so a value from an earlier response does not
        // survive.
        if ((xid = registrationResponse.getPlaylistXidSoftKey()) != null)
            RegistrationStore.put("PLAYLISTXIDSOFTKEY", xid);
        else
            RegistrationStore.put("PLAYLISTXIDSOFTKEY", "");

        xid = "";
        if ((xid = registrationResponse.getPlayerVariables()) != null)
            RegistrationStore.put("PLAYERVARIABLES", xid);
        else
            RegistrationStore.put("PLAYERVARIABLES", "");

        // The song cache is reloaded only after the store holds the new values, and the flag is
        // set last, so an exception above means the next call repeats the whole request.
        JukeBox.m_this.m_songCache.reload();
        initialized = true;
    }

    private static String flagOf(boolean f) {
        return f ? "t" : "f";
    }

    /**
     * On extended devices the protected property is read through the platform library. The "" +
     * concatenation turns a null result into the string "null", so callers can always call equals
     * on the value. Other devices get the fixed default.
     */
    private static String getProperty(String key, String defaultValue) {
        return isSprintExtended() ? ("" + com.sprintpcs.util.System.getProtectedProperty(key)) : defaultValue;
    }

    private static String getMdn() {
        return getProperty("sprint.user.mdn", "5550100000");
    }

    private static String getNai() {
        return getProperty("sprint.user.nai", "testuser002");
    }

    private static String getEsn() {
        return getProperty("sprint.device.esn", "0123456789");
    }

    /**
     * Compares the current MDN, NAI, ESN, jar size, version and server name with the stored copies
     * and returns untouched when all six match. On a first run the stored values are null, so
     * equals fails and the caches are cleared. Jar size and version also go through "" +, so a
     * missing property is stored and compared as "null".
     */
    public static void invalidateCachesIfIdentityChanged() throws Exception {
        String mdn = getMdn();
        String nai = getNai();
        String esn = getEsn();
        String jarsize = "" + ((MIDlet) JukeBox.m_this).getAppProperty("MIDlet-Jar-Size");
        String midletVersion = "" + ((MIDlet) JukeBox.m_this).getAppProperty("MIDlet-Version");
        if (mdn.equals(RegistrationStore.get("MDN"))
                && nai.equals(RegistrationStore.get("NAI"))
                && esn.equals(RegistrationStore.get("ESN"))
                && jarsize.equals(RegistrationStore.get("JARSIZE"))
                && midletVersion.equals(RegistrationStore.get("MIDLETVERSION"))
                && Skin.current.getServerName().equals(RegistrationStore.get("SERVER_PREAMBLE")))
            return;
        RegistrationLog.out.println("Registration.deleteCachesIfIdChanged deleting caches");
        // CUID and SSKP are checked here, before the clear below removes them. These two flags
        // record their absence rather than a change.
        cacheReason =
                "" + flagOf(!mdn.equals(RegistrationStore.get("MDN")))
                        + flagOf(!nai.equals(RegistrationStore.get("NAI")))
                        + flagOf(!esn.equals(RegistrationStore.get("ESN")))
                        + flagOf(!jarsize.equals(RegistrationStore.get("JARSIZE")))
                        + flagOf(RegistrationStore.get("CUID") == null)
                        + flagOf(RegistrationStore.get("SSKP") == null)
                        + flagOf(!midletVersion.equals(RegistrationStore.get("MIDLETVERSION")))
                        + flagOf(!Skin.current.getServerName().equals(RegistrationStore.get("SERVER_PREAMBLE")))
                ;
        // Clearing the whole store also drops CUID and SSKP, so the next register call must
        // request new IDs. Only the identity values are written back.
        RegistrationStore.clear();
        JukeBox.m_this.m_urlFileCache.clear();
        JukeBox.m_this.m_songCache.clear();
        // Store identities so we can tell if identities have changed.
        RegistrationStore.put("MDN", mdn);
        RegistrationStore.put("NAI", nai);
        RegistrationStore.put("ESN", esn);
        RegistrationStore.put("JARSIZE", jarsize);
        RegistrationStore.put("MIDLETVERSION", midletVersion);
        RegistrationStore.put("SERVER_PREAMBLE", Skin.current.getServerName());
    }

    /**
     * Checks identity first, then returns early if both IDs are stored. Otherwise it saves the
     * identity, checks the network, sends the request and handles the reply. Each refusal shows a
     * RegistrationAlert and throws InterruptedException, which neither catch clause matches, so it
     * reaches the caller unchanged. id is logged and passed as the last request argument.
     */
    public static void register(String id) throws Exception {
        RegistrationLog.out.println("Registration.register(cgi = " + id + ")");
        invalidateCachesIfIdentityChanged();
        // Both IDs are required. If only one is stored, the device registers again.
        if (RegistrationStore.get("CUID") != null && RegistrationStore.get("SSKP") != null) return;
        RegistrationResponse registrationResponse;
        try {
            RegistrationLog.out.println("Application Not Registered - starting Registration");
            String mdn = getMdn();
            String nai = getNai();
            String esn = getEsn();
            String jarsize = "" + ((MIDlet) JukeBox.m_this).getAppProperty("MIDlet-Jar-Size");
            String midletVersion = "" + ((MIDlet) JukeBox.m_this).getAppProperty("MIDlet-Version");
            // Store identities so we can tell if identities have changed.
            RegistrationStore.put("MDN", mdn);
            RegistrationStore.put("NAI", nai);
            RegistrationStore.put("ESN", esn);
            RegistrationStore.put("JARSIZE", jarsize);
            RegistrationStore.put("MIDLETVERSION", midletVersion);
            RegistrationStore.put("SERVER_PREAMBLE", Skin.current.getServerName());
            // Checked before any request. The identity just written stays in the store, so the
            // next call's identity check finds a match and does not clear anything.
            if (!NetworkCheck.isAvailable()) {
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildNoNetworkFirstTimePage()));
                throw new InterruptedException();
            }
            registrationResponse = new RegistrationResponse(
                    RegistrationRequest.register(esn, mdn, nai, getVersionCode(), getUserAgentDevice(), id));
            // Make sure the identities have not changed during the request;
            // if they have, bring up an alert and stop.
            String mdn2 = getMdn();
            String nai2 = getNai();
            String esn2 = getEsn();
            // Only MDN, NAI and ESN are rechecked after the round trip; jar size, version and
            // server name are not.
            if (!(mdn.equals(mdn2) && nai.equals(nai2) && esn.equals(esn2))) {
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildApplicationErrorPage("MDN, NAI, or ESN changed ("
                        + mdn + " " + nai + " " + esn + ") to ("
                        + mdn2 + " " + nai2 + " " + esn2 + ")")));
                throw new InterruptedException();
            }
            String alertURL;
            // When an alert URL is present, neither ID is stored, so the next register call sends
            // the request again.
            if ((alertURL = registrationResponse.getAlertUrl()) != null) {
                String prefix = "";
                if (!alertURL.startsWith("http://") && !alertURL.startsWith("https://")) prefix = "http://";
                new RegistrationAlert(null, MessageText.fromText(Skin.current.buildUpdateAvailablePage(prefix + alertURL)));
                throw new InterruptedException();
            } else {
                // IDs are stored in IdEncoder form, and setRequestHeaders decodes the CUID before
                // sending it. If only one ID comes back, the check at the top fails next time and
                // registration repeats.
                if (registrationResponse.getCuid() != null)
                    RegistrationStore.put("CUID", IdEncoder.encode(registrationResponse.getCuid()));
                if (registrationResponse.getSskp() != null)
                    RegistrationStore.put("SSKP", IdEncoder.encode(registrationResponse.getSskp()));
                // IDs are already stored by this point, so after the catalog alert the next
                // register call returns early at the stored-ID check.
                if (registrationResponse.catalogs.length > 0) {
                    RegistrationLog.out.println("startup2() returned a Catalog" + registrationResponse.catalogs[0]);
                    new RegistrationAlert(null, registrationResponse.catalogs[0]);
                    throw new InterruptedException();
                }
            }
        } catch (RegistrationException e) {
            // Caught ahead of the IOException clause, so it passes through without the store being
            // cleared.
            throw e;
        } catch (IOException e) {
            // Clearing the store also erases the identity written above, so the next register
            // call's identity check fails and clears the URL and song caches too.
            RegistrationLog.out.println("Registration.startup2 " + e.toString() + " trying to register");
            RegistrationStore.clear();
            throw e;
        }
    }

    /**
     * Builds the device tag sent in requests and headers. A model whose uaprof header contains the
     * marker is renamed to its variant. A missing model or the emulator name yields plain "j2me",
     * and any other model "X1" yields "j2me-X1".
     */
    private static String getUserAgentDevice() {
        String device = System.getProperty("sprint.device.model");
        if ("V3m".equalsIgnoreCase(device)) {
            String header = System.getProperty("browser.header.uaprof");
            if (header != null && header.indexOf("V3m-Red") != -1)
                device = "V3m-Red";
        }
        if (device != null && !"wtk-emulator".equals(device))
            return "j2me-" + device;
        return "j2me";
    }

    /**
     * HttpConnection accepts request properties only before the request is sent, so this must run
     * first. The CUID is decoded from its stored form, the MDN header is sent only if stored, and
     * the user agent embeds the device tag.
     */
    public static void setRequestHeaders(HttpConnection connection) throws IOException {
        if (RegistrationStore.get("CUID") != null)
            connection.setRequestProperty("X-Chaoticom-CUID", IdEncoder.decode(RegistrationStore.get("CUID")));
        if (RegistrationStore.get("MDN") != null)
            connection.setRequestProperty("X-Chaoticom-UUID", RegistrationStore.get("MDN"));
        connection.setRequestProperty("User-Agent",
                "MusicPlayer/2.1" + "/Profile/MIDP-2.0" + " Configuration/CLDC-1.0" +
                        " [" + getUserAgentDevice() + "] (TuneVendor[profile:AES,APIV2.1-Sprint])");
        // Tell the server which media formats this client supports.
        connection.setRequestProperty("X-Chaoticom-MEDIA",
                "song/32k.v1.apl.koz," + "preview/32k.v1.apl," + "image/jpg");
    }

    /**
     * Shared across calls so that every timestamp newUuid uses in a run is strictly greater than
     * the one before.
     */
    private static long lastUniqueTime = 0;

    /**
     * Generates a new UUID based on the device identity, the current time,
     * and a terrible kludge if two UUIDs are generated in rapid succession.
     */
    public static String newUuid() {
        long uuid;
        long unixTime = System.currentTimeMillis();
        // Milliseconds are scaled by 10000 and a fixed offset is added before the comparison with
        // the last value.
        uuid = unixTime * 10000 + 122192928000000000L;
        // If the clock has not moved past the last value, as with two calls in the same
        // millisecond, the counter is bumped by one instead: T, then T+1.
        if (uuid > lastUniqueTime)
            lastUniqueTime = uuid;
        else
            ++lastUniqueTime;
        // Lowercased; if "0x" appears anywhere, the first two characters are removed. The result
        // must be exactly eight hex digits, otherwise "00000000" is used. For example,
        // "0x1A2B3C4D" becomes "1a2b3c4d", while a ten-digit value is replaced.
        String esn = Registration.getEsn().toLowerCase();
        if (esn.indexOf("0x") != -1)
            esn = esn.substring("0x".length());
        int nEsnHexDigits = 0;
        for (int i = 0; i < esn.length(); ++i) {
            char ch = esn.charAt(i);
            if (('0' <= ch && ch <= '9') || ('a' <= ch && ch <= 'f'))
                ++nEsnHexDigits;
        }
        if (esn.length() != 8 || nEsnHexDigits != 8)
            esn = "00000000";
        StringBuffer str = null;
        str = new StringBuffer();
        // Emits hex digits most significant first: bits 0–31 as eight digits, then bits 32–47 as
        // four. Next come the literal 1 and bits 48–59, then "0000". The last group is "0000"
        // followed by the eight ESN digits, giving an 8-4-4-4-12 layout of 36 characters. Bits
        // 60–63 are not emitted.
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 28) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 24) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 20) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 16) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 12) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 8) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 4) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 0) & 15)));
        str.append('-');
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 44) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 40) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 36) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 32) & 15)));
        str.append('-');
        // Appending an int writes its decimal text, so this adds the single character 1.
        str.append((int) 1);
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 56) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 52) & 15)));
        str.append("0123456789abcdef".charAt((int) ((lastUniqueTime >> 48) & 15)));
        str.append('-');
        str.append("0000");
        str.append('-');
        str.append("0000");
        str.append(esn);
        return str.toString();
    }

    /**
     * Returns exactly what isPpc6800Device returns.
     */
    public static boolean isPpc() {
        boolean isPpc = isPpc6800Device();
        if (!isPpc)
            return false;
        else
            return isPpc;
    }

    /**
     * Calls equalsIgnoreCase on the property value directly, so a missing microedition.platform
     * throws NullPointerException.
     */
    public static boolean isIntentJte() {
        return System.getProperty("microedition.platform").equalsIgnoreCase("intent JTE");
    }

    /**
     * Each model check below compares the model property, ignoring case, against a fixed set of
     * names. A missing property returns false because equalsIgnoreCase(null) is false.
     */
    public static boolean isMm5600() {
        String device = System.getProperty("sprint.device.model");
        return "MM-5600".equalsIgnoreCase(device)
                || "SCP-5600".equalsIgnoreCase(device);
    }

    public static boolean isMm9000() {
        String device = System.getProperty("sprint.device.model");
        return "MM-9000".equalsIgnoreCase(device)
                || "SCP-9000".equalsIgnoreCase(device);
    }

    public static boolean isA940() {
        String device = System.getProperty("sprint.device.model");
        return "A940".equalsIgnoreCase(device)
                || "SPH-A940".equalsIgnoreCase(device);
    }

    public static boolean isA920() {
        String device = System.getProperty("sprint.device.model");
        return "A920".equalsIgnoreCase(device)
                || "SPH-A920".equalsIgnoreCase(device)
                || "PLS-A920".equalsIgnoreCase(device);
    }

    public static boolean isA900() {
        String device = System.getProperty("sprint.device.model");
        return "A900".equalsIgnoreCase(device)
                || "SPH-A900".equalsIgnoreCase(device);
    }

    public static boolean isA960() {
        String device = System.getProperty("sprint.device.model");
        return "A960".equalsIgnoreCase(device)
                || "SPH-A960".equalsIgnoreCase(device);
    }

    public static boolean isMm7500() {
        String device = System.getProperty("sprint.device.model");
        return "MM-7500".equalsIgnoreCase(device)
                || "SCP-7500".equalsIgnoreCase(device);
    }

    public static boolean isLx550() {
        String device = System.getProperty("sprint.device.model");
        return "LX550".equalsIgnoreCase(device)
                || "LG550".equalsIgnoreCase(device)
                || "NX550".equalsIgnoreCase(device)
                || "DO550".equalsIgnoreCase(device);
    }

    public static boolean isLx570() {
        String device = System.getProperty("sprint.device.model");
        return "LX570".equalsIgnoreCase(device)
                || "LG570".equalsIgnoreCase(device)
                || "NX570".equalsIgnoreCase(device)
                || "DO570".equalsIgnoreCase(device);
    }

    public static boolean isLg800() {
        String device = System.getProperty("sprint.device.model");
        return "LG800".equalsIgnoreCase(device);
    }

    public static boolean isA900p() {
        String device = System.getProperty("sprint.device.model");
        return "A900P".equalsIgnoreCase(device)
                || "SPH-A900P".equalsIgnoreCase(device);
    }

    public static boolean isMm8400() {
        String device = System.getProperty("sprint.device.model");
        return "MM-8400".equalsIgnoreCase(device)
                || "SCP-8400".equalsIgnoreCase(device);
    }

    public static boolean isM250() {
        String device = System.getProperty("sprint.device.model");
        return "M250".equalsIgnoreCase(device)
                || "SPH-M250".equalsIgnoreCase(device);
    }

    public static boolean isM500() {
        String device = System.getProperty("sprint.device.model");
        return "M500".equalsIgnoreCase(device)
                || "SPH-M500".equalsIgnoreCase(device);
    }

    public static boolean isSlvL7c() {
        String device = System.getProperty("sprint.device.model");
        return "SLV-L7c".equalsIgnoreCase(device);
    }

    public static boolean isK1m() {
        String device = System.getProperty("sprint.device.model");
        return "K1m".equalsIgnoreCase(device)
                || "KRZ-K1m".equalsIgnoreCase(device);
    }

    public static boolean isV3m() {
        String device = System.getProperty("sprint.device.model");
        return "V3m".equalsIgnoreCase(device)
                || "V3m-Red".equalsIgnoreCase(device);
    }

    public static boolean isM1() {
        String device = System.getProperty("sprint.device.model");
        return "M1".equalsIgnoreCase(device);
    }

    public static boolean isM610() {
        String device = System.getProperty("sprint.device.model");
        return "M610".equalsIgnoreCase(device)
                || "SPH-M610".equalsIgnoreCase(device);
    }

    public static boolean isM620() {
        String device = System.getProperty("sprint.device.model");
        return "M620".equalsIgnoreCase(device)
                || "SPH-M620".equalsIgnoreCase(device);
    }

    public static boolean isM520() {
        String device = System.getProperty("sprint.device.model");
        return "M520".equalsIgnoreCase(device)
                || "SPH-M520".equalsIgnoreCase(device);
    }

    public static boolean isKatanaDlx() {
        String device = System.getProperty("sprint.device.model");
        return "KATANA DLX".equalsIgnoreCase(device);
    }

    private static boolean isPpc6800Model() {
        String device = System.getProperty("sprint.device.model");
        return "PPC6800".equalsIgnoreCase(device);
    }

    public static boolean isV9m() {
        String device = System.getProperty("sprint.device.model");
        return "V9m".equalsIgnoreCase(device);
    }

    public static boolean isPpc6800Device() {
        return isPpc6800Model();
    }

    /**
     * True when the extensions version starts with "2.", unless isMm5600 matches. Otherwise true
     * only for the models in the list below. For example, version "2.1" on an unlisted model gives
     * true, while a missing version leaves the answer to the list. getProperty uses this to choose
     * between protected properties and defaults.
     */
    public static boolean isSprintExtended() {
        String extVersion = System.getProperty("sprint.extensions.version");
        if (!isMm5600() && extVersion != null && extVersion.startsWith("2."))
            return true;
        else return isMm9000()
                || isA940()
                || isA920()
                || isA900()
                || isMm7500()
                || isA960()
                || isLx550()
                || isA900p()
                || isMm8400()
                || isM250()
                || isM500()
                || isSlvL7c()
                || isK1m()
                || isV3m()
                || isM1()
                ;

    }

    public static boolean hasExtensionsVersion21() {
        String extVersion = System.getProperty("sprint.extensions.version");
        // Exact match only: "2.1" is true, while "2.10" or "2.1.1" is false.
        return extVersion != null && extVersion.equals("2.1");
    }
}
