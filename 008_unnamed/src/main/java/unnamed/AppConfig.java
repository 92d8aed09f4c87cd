package unnamed;

/**
 * Application settings. NFLMidlet sets the server address from the JAD; the pages set the rest.
 */
public final class AppConfig
{
    /** "http://" plus host and path: relative page URLs are resolved against it. */
    public static String baseUrl = "";
    /** The page script; its first request goes to baseUrl + pathPrefix. */
    public static String pathPrefix = "";
    public static String favorite = "";
    public static String promoText = "";
    /** 2 or 3 when the SMS phone number was refused or not yet confirmed. */
    public static int phoneStatus = 0;
    /** Older history entries give up their page data until this many bytes are free. */
    public static long minFreeMemory = 250000;
}
