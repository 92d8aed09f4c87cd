/*
 * Fills the shared static fields of ServerConfig with fixed startup values for buffers, timeouts,
 * queue limits, server host and paths, audio format and playback flags; code that reads these
 * fields needs this to have run first.
 */
package unnamed;

public final class ConfigLoader extends ServerConfig {
    public static void initConfig() {
        ServerConfig.bufferBytes = 100000;
        ServerConfig.readTimeout = 90000;
        ServerConfig.bufferCount = 2;
        ServerConfig.maxQueuedFrames = 32;
        ServerConfig.primaryHost = "sop.example";
        ServerConfig.primaryPath = "/SOP2/web";
        ServerConfig.pagePath = "/mainpage.php";
        // Built from primaryHost and primaryPath, so those two assignments must stay above this
        // one.
        ServerConfig.primaryUrl = "http://"
            + ServerConfig.primaryHost + ServerConfig.primaryPath;
        ServerConfig.audioCodec = "QCELP";
        ServerConfig.isStreaming = false;
        ServerConfig.maxCacheBytes = 250000;
        ServerConfig.noneTag = "SPRINT";
        ServerConfig.coreTag = "PV";
        ServerConfig.isOffline = false;
        ServerConfig.audioMimeType = "audio/vnd.qcelp";
        ServerConfig.isPlaying = true;
    }
}
