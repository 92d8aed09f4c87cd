/*
 * Keeps an in-memory, synchronized log holding at most 128 entries. Each report helper formats a
 * detail string and passes it to record at level "reporting". The drain method hands back the
 * stored entries and empties the log. Once the log is full, new entries are dropped until the next
 * drain. Every record call returns its timestamp.
 */
package unnamed;

public class ReportLog
{
    private static int count = 0;
    /**
     * Each row holds {timestamp, level, category, type, message, detail}, and only the first count
     * rows are valid.
     */
    private static String[][] entries = new String[128][];

    public static Class reporterClass;

    public static void reportMediaException(String event, Object error, Object source) {
        // The detail is "error,source" built by string concatenation, so null values appear as
        // "null".
        record("reporting", "Media", event, "media.exception", "" + error + "," + source);
    }

    public static void reportScreenChange(String from, String to) {
        record("reporting", "Framework", "framework", "framework.setScreen",
               "oldScreen=" + from + ",newScreen=" + to);
    }

    public static void reportSoftKey(String screen, String key) {
        record("reporting", "SoftKeys", "softKeys", "softkeys.onFired",
               "screen=" + screen + ",command=" + key);
    }

    public static void reportSmsSuccess(String keyword, String phoneNum, String entryPoint) {
        record("reporting", "SMS", entryPoint, "sms.success",
               "Keyword:" + keyword + " Number:" + phoneNum);
    }

    public static void reportSmsException(String keyword, String phoneNum, String entryPoint) {
        record("reporting", "SMS", entryPoint, "sms.exception",
               "Keyword:" + keyword + " Number:" + phoneNum);
    }

    public static void reportMediaState(String state) {
        record("reporting", "Media", "stateChange", "media.state", state);
    }

    public static void reportBitrate(int requested, int actual) {
        record("reporting", "Network", "lowBitrate", "net.bitrate",
               "actual bitrate=" + actual + " required=" + requested);
    }

    public static void reportMemory(String location, long freeMemory, long totalMemory) {
        // Values are shifted right by 10 to give KiB, so free 2048 and total 10240 give
        // free=2,total=10,used=8.
        record("reporting", "Memory", location, "memory",
               "free=" + (freeMemory >> 10) + ",total=" + (totalMemory >> 10) +
               ",used=" + ((totalMemory - freeMemory) >> 10));
    }

    public static final long report(String category, String type, String message, String
                                    detail) {
        return record("reporting", category, type, message, detail);
    }

    /**
     * Shares a lock with drain. A "debug" level returns its timestamp without storing anything.
     * Extra goes through String.valueOf, so a null becomes "null".
     */
    private static final synchronized long record(String level, String category, String type, String
                                                  message, Object extra) {
        long timestamp = System.currentTimeMillis();
        String detail = String.valueOf(extra);

        if("debug".equals(level)) {
            return timestamp;
        }

        // With 128 entries stored, the entry is discarded and only the timestamp is returned.
        if(count < 128) {
            entries[count++] = new String[] {String.valueOf(timestamp), level, category, type,
                                             message, detail};
        } else if(reporterClass == null) {
            reporterClass = ReportLog.class;
        }
        return timestamp;
    }

    /**
     * Copies the first count rows into an array of exact size, so an empty log gives a zero-length
     * array. Resetting count lets later records overwrite the old slots.
     */
    public static final synchronized String[][] drain() {
        String[][] result = new String[count][];
        System.arraycopy(entries, 0, result, 0, count);
        count = 0;
        return result;
    }

    public static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
