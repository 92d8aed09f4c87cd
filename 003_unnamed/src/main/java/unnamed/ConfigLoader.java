package unnamed;

public final class ConfigLoader extends AppConfig2 {
    public static void initConfig() {
        AppConfig2.connectTimeout = 100000;
        AppConfig2.readTimeout = 90000;
        AppConfig2.maxRetries = 2;
        AppConfig2.bufferSize = 32;
        AppConfig2.primaryHost = "sop.example";
        AppConfig2.primaryPath = "/SOP2/web";
        AppConfig2.pagePath = "/mainpage.php";
        AppConfig2.primaryUrl = "http://"
            + AppConfig2.primaryHost + AppConfig2.primaryPath;
        AppConfig2.audioCodec = "QCELP";
        AppConfig2.isStreaming = false;
        AppConfig2.maxCacheBytes = 250000;
        AppConfig2.noneTag = "SPRINT";
        AppConfig2.coreTag = "PV";
        AppConfig2.isOffline = false;
        AppConfig2.audioMimeType = "audio/vnd.qcelp";
        AppConfig2.isPlaying = true;
    }
}
