package unnamed;

/**
 * Takes the settings ConfigLoader does not know: the MCD address and the mobitalk server, from
 * /mso.properties, the JAD keys named in extraFiles and the stored preferences (app_uid). Other
 * keys are ignored; passing them to ConfigLoader would hand them back here.
 */
public final class ClientConfig extends ConfigLoader {
    /**
     * JAD keys read after the property resources, so the JAD overrides them.
     */
    public static String[] extraFiles = { "mcd_url", "server_host", "server_port", "user_agent" };
    public static boolean skipRootScreen;
    public static String requestTarget;
    public static String userAgent;
    public static String exitUrl;
    public static String listItemImage;
    public static String listItemFocusImage;
    public static String menuItemImage;
    public static String menuItemFocusImage;

    public final void setProperty(String key, String value) {
        if ("mcd_url".equals(key)) {
            requestTarget = value;
        } else if ("user_agent".equals(key)) {
            userAgent = value;
        } else if ("server_host".equals(key)) {
            Config.serverHost = value;
        } else if ("server_port".equals(key)) {
            Config.serverPort = parseInt(value);
        } else if ("server_path".equals(key)) {
            Config.serverPath = value;
        } else if ("app_name".equals(key)) {
            Config.appName = value;
        } else if ("app_version".equals(key)) {
            Config.appVersion = value;
        } else if ("platform".equals(key)) {
            Config.platform = value;
        } else if ("locale".equals(key)) {
            Config.locale = value;
        } else if ("device_id".equals(key)) {
            Config.deviceId = value;
        } else if ("max_retries".equals(key)) {
            Config.maxRetries = parseInt(value);
        } else if ("exit_url".equals(key)) {
            exitUrl = value;
        } else if ("list_item".equals(key)) {
            listItemImage = value;
        } else if ("list_item_focus".equals(key)) {
            listItemFocusImage = value;
        } else if ("menu_item".equals(key)) {
            menuItemImage = value;
        } else if ("menu_item_focus".equals(key)) {
            menuItemFocusImage = value;
        } else if ("app_uid".equals(key)) {
            Config.uid = value;
        }
    }
}
