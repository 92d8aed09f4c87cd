package unnamed;

/**
 * The settings of the mobitalk session, filled by ClientConfig from the property resources, the
 * JAD and the stored preferences. uid is null until the device is registered.
 */
public final class Config {
    public static String uid;
    public static String appName;
    public static String appVersion;
    public static String serverHost;
    public static int serverPort;
    public static String serverPath;
    public static String platform = System.getProperty("microedition.platform");
    public static String locale = System.getProperty("microedition.locale");
    public static String deviceId;
    public static int maxRetries = 3;
}
