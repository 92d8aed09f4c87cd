/*
 * Locates the memory card and its music folder and keeps both in static fields for the rest of the
 * program; refresh sets them and the space queries read rootDir, so refresh must have found a card
 * first. Only the first root the registry lists is used, and a missing "Music/" folder on it is
 * created.
 */
package unnamed;

import java.io.IOException;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import javax.microedition.io.file.FileSystemRegistry;

/**
 * The memory card: its root ("file:///SDCard/") and the music folder on it, where songs and
 * playlists are kept. Both are null while no card is found.
 */
public final class FileRoots {
    public static String rootDir = null;
    public static String musicFolder = null;

    public static void refresh() {
        // Both are cleared first and set together only after the folder exists, so an empty root
        // list or any failure leaves them null.
        rootDir = null;
        musicFolder = null;
        try {
            Enumeration roots = FileSystemRegistry.listRoots();
            if (roots.hasMoreElements()) {
                String root = "file:///" + roots.nextElement();
                String folder = root + "Music/";
                FileConnection fc = (FileConnection) Connector.open(folder);
                try {
                    if (!fc.exists()) {
                        fc.mkdir();
                    }
                } finally {
                    fc.close();
                }
                rootDir = root;
                musicFolder = folder;
            }
        } catch (Exception ex) {
            RegistrationLog.logException(ex);
        }
        RegistrationLog.out.println("FileRoots.refresh " + musicFolder);
    }

    private static long space(boolean free) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(rootDir, Connector.READ);
        try {
            return free ? fc.availableSize() : fc.totalSize();
        } finally {
            fc.close();
        }
    }

    public static long getFreeSpace() throws IOException {
        return space(true);
    }

    public static long getTotalSpace() throws IOException {
        return space(false);
    }
}
