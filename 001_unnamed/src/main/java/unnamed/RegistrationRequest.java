package unnamed;

/**
 * The new-account request that registers the device. reserved is not sent while it is null.
 */
public final class RegistrationRequest {
    public String appVersion;
    public String appName;
    public String platform;
    public String reserved;
    public String locale;
    public String deviceId;

    public RegistrationRequest(String appVersion, String appName, String platform, String reserved, String locale,
            String deviceId) {
        this.appVersion = appVersion;
        this.appName = appName;
        this.platform = platform;
        this.reserved = reserved;
        this.locale = locale;
        this.deviceId = deviceId;
    }
}
