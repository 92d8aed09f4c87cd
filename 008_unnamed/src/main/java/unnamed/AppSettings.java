package unnamed;

/**
 * Media settings.
 */
public final class AppSettings
{
    /** Content type of the audio chunks of a clip. */
    public static String mediaMimeType = "audio/x-wav";
}
