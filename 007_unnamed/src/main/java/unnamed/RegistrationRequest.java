package unnamed;

import java.io.IOException;

/**
 * The registration service's requests. Each answers with "KEY=\tvalue" lines and [NAME] blocks,
 * read by RegistrationResponse.
 */
public final class RegistrationRequest {
    private static String service(String action) {
        return Skin.current.getServerName() + "request_service.cgi?ACTION=" + action;
    }

    /**
     * Registers the phone; the answer carries its CUID and SSKP.
     */
    public static String register(String esn, String mdn, String nai, int version, String device, String cgi)
            throws IOException {
        return NetworkCheck.fetchText(service("register") + "&ESN=" + UrlCodec.encode(esn)
                + "&MDN=" + UrlCodec.encode(mdn) + "&NAI=" + UrlCodec.encode(nai) + "&VER=" + version
                + "&DEV=" + UrlCodec.encode(device) + "&CGI=" + UrlCodec.encode(cgi));
    }

    /**
     * Asks for the registered phone's subscription (the CUID travels in the request headers).
     */
    public static String subscribe(String device, int version) throws IOException {
        return NetworkCheck.fetchText(service("subscribe") + "&DEV=" + UrlCodec.encode(device) + "&VER=" + version);
    }
}
