/*
 * Formats report rows for MCD fetches, vending machine subscribe and unsubscribe replies, and
 * fatal errors. Each method joins its values into one comma-separated "key=value" string and
 * passes it to ReportLog.report with a source, an area and an event name. Nothing is kept between
 * calls, so the methods can be called in any order.
 */
package unnamed;

/**
 * Report rows for the MCD fetches and the vending machine replies.
 */
public final class AppLogger {

    public static void logMcdSuccess(String url, int elapsed, int length, int cacheFlag, int attempt) {
        // The cache flag and attempt number are written as given, so the caller decides their
        // meaning and range.
        ReportLog.report("MCD", "mcd", "mcd.success",
                "url=" + url + ",time=" + elapsed + ",length=" + length + ",cache=" + cacheFlag + ",attempt=" + attempt);
    }

    /**
     * retry tells a failed attempt that is tried again from the final failure.
     */
    public static void logMcdException(String url, int elapsed, String body, int attempt, Exception e, boolean retry) {
        // The same fields go under "mcd.retry" when another attempt follows, and under
        // "mcd.exception" otherwise. The exception is written through its string form.
        ReportLog.report("MCD", "mcd", retry ? "mcd.retry" : "mcd.exception",
                "url=" + url + ",time=" + elapsed + ",attempt=" + attempt + ",error=" + e + ",body=" + body);
    }

    public static void logSubscribeSuccess(String url, int elapsed, String body) {
        // The reply body goes into the row as given, with no escaping of commas or '=' signs.
        ReportLog.report("VendingMachine", "subscribe", "vm.subscribe.success", "url=" + url + ",time=" + elapsed + ",body=" + body);
    }

    public static void logSubscribeException(String url, int elapsed, String body, Exception e) {
        ReportLog.report("VendingMachine", "subscribe", "vm.subscribe.exception",
                "url=" + url + ",time=" + elapsed + ",error=" + e + ",body=" + body);
    }

    public static void logUnsubscribeSuccess(String url, int elapsed, String body) {
        ReportLog.report("VendingMachine", "unsubscribe", "vm.unsubscribe.success", "url=" + url + ",time=" + elapsed + ",body=" + body);
    }

    public static void logUnsubscribeException(String url, int elapsed, String body, Exception e) {
        ReportLog.report("VendingMachine", "unsubscribe", "vm.unsubscribe.exception",
                "url=" + url + ",time=" + elapsed + ",error=" + e + ",body=" + body);
    }

    public static void logFatalException(long start, long end, Exception e) {
        // The time is computed as end minus start. For example, start 1000 and end 1250 give
        // "time=250".
        ReportLog.report("Fatal", "auth", "fatal.exception", "time=" + (end - start) + ",error=" + e);
    }
}
