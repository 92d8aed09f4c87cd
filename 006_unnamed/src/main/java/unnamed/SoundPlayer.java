package unnamed;

import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;

import java.util.Hashtable;

public final class SoundPlayer {

    private static boolean musicEnabled = true;
    private static Hashtable clipCache;

    public static final void setMusicEnabled(boolean enabled) {
        musicEnabled = enabled;
    }

    public static final boolean getMusicEnabled() {
        return musicEnabled;
    }

    // Low 16 bits of a sound id hold the file id.
    private static int getFileId(int id) {
        return id & 65535;
    }

    // High bits of a sound id hold the archive id.
    private static int getArchiveId(int id) {
        // Signed shift, so a negative id gives a negative archive id. Example: id 196613 (0x30005)
        // is archive 3, file 5, read as "5.mid".
        return id >> 16;
    }

    public static final void preload(int id) {
        int fileId = getFileId(id);
        int archiveId = getArchiveId(id);
        String filename = archiveId + "/" + fileId + ".mid";
        if (clipCache == null) {
            clipCache = new Hashtable();
        }
        // The cache key holds the archive id and the file id, so each archive has its own
        // entry. A failed read caches nothing.
        if (clipCache.get(filename) == null) {
            try {
                byte[] midiData = ResourceReader.readFile(archiveId, fileId);
                Clip clip = new Clip(midiData, "audio/midi", 1, 0);
                clipCache.put(filename, clip);
            } catch (Exception e) {
            }
        }
    }

    public static final void playSound(int id) {
        // -1 means no sound.
        if (id == -1) {
            return;
        }
        if (getMusicEnabled()) {
            int fileId = getFileId(id);
            playMidi(fileId + ".mid", id, 0);
        }
    }

    public static final void playMidi(String filename, int id, int loopCount) {
        try {
            // Stripped so resource names carry no leading slash.
            if (filename.startsWith("/")) {
                filename = filename.substring(1);
            }
            Clip clip = null;
            if (clipCache != null) {
                clip = (Clip) clipCache.get(id == -1 ? filename : getArchiveId(id) + "/" + getFileId(id) + ".mid");
            }
            if (clip == null) {
                if (id == -1) {
                    clip = new Clip("resource:" + filename, "audio/midi", 1, 0);
                } else {
                    // Clips loaded here aren't cached, so each call reads again.
                    byte[] midiData = ResourceReader.readFile(getArchiveId(id), getFileId(id));
                    clip = new Clip(midiData, "audio/midi", 1, 0);
                }
            }
            // Stops the current clip first, so only one plays at a time.
            Player.stop();
            Player.play(clip, loopCount);
        } catch (Exception e) {
        }
    }

    public static final void stop() {
        Player.stop();
    }
}
