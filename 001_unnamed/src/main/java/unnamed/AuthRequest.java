package unnamed;

/**
 * The authorization request of the mobitalk session; server is "host:port".
 */
public final class AuthRequest {
    public String appName;
    public String appVersion;
    public String server;

    public AuthRequest(String appName, String appVersion, String server) {
        this.appName = appName;
        this.appVersion = appVersion;
        this.server = server;
    }
}
