package unnamed;

import java.io.PrintStream;

/**
 * The application's trace log, and the status rows the About page shows.
 */
public final class RegistrationLog {
    public static final PrintStream out = System.out;
    private static long startTime = 0L;

    public static void start() {
        startTime = System.currentTimeMillis();
        out.println("RegistrationLog.start " + startTime);
    }

    public static void debug(String url) {
        out.println("RegistrationLog.debug " + url + " at " + (System.currentTimeMillis() - startTime) + " ms");
    }

    public static void logException(Exception ex) {
        out.println("RegistrationLog.logException " + ex);
        ex.printStackTrace();
    }

    /**
     * Page rows with the subscription text and warning the server sent last; empty when none.
     */
    public static String getStatusLines() {
        String lines = "";
        String text = RegistrationStore.get("SUBTR");
        if (text != null && text.length() > 0) {
            lines += "5\t" + text + "\n";
        }
        String warn = RegistrationStore.get("SUBWARN");
        if (warn != null && warn.length() > 0) {
            lines += "5\t" + warn + "\n";
        }
        return lines;
    }
}
