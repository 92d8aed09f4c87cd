package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * The .m3u playlists in the music folder: one song per line, as a name in the playlist's folder or
 * a full file URL; lines starting with '#' are comments. AllMyMusic.m3u, the playlist of every
 * song the phone got, is always the first playlist. A playlist holds a song once.
 */
public final class Playlists {
    public static final String ALLMYMUSIC = "AllMyMusic.m3u";

    public static String allMyMusic() {
        return FileRoots.musicFolder + ALLMYMUSIC;
    }

    /**
     * The short name: the last path segment without ".m3u".
     */
    public static String getDisplayName(String path) {
        String name = path.substring(path.lastIndexOf('/') + 1);
        return name.endsWith(".m3u") ? name.substring(0, name.length() - ".m3u".length()) : name;
    }

    /**
     * The path of the playlist with this name in the music folder.
     */
    public static String pathOf(String name) {
        return FileRoots.musicFolder + name + ".m3u";
    }

    static void sort(String[] a) {
        for (int i = 1; i < a.length; i++) {
            String s = a[i];
            int j = i - 1;
            for (; j >= 0 && a[j].compareTo(s) > 0; j--) {
                a[j + 1] = a[j];
            }
            a[j + 1] = s;
        }
    }

    /**
     * The names in a folder, sorted; folders end in '/'.
     */
    static String[] listFolder(String folder) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(folder, Connector.READ);
        try {
            Vector v = new Vector();
            for (Enumeration e = fc.list(); e.hasMoreElements();) {
                v.addElement(e.nextElement());
            }
            String[] names = new String[v.size()];
            v.copyInto(names);
            sort(names);
            return names;
        } finally {
            fc.close();
        }
    }

    /**
     * AllMyMusic.m3u, then the other playlists of the music folder by name.
     */
    public static String[] list() throws IOException {
        if (FileRoots.musicFolder == null) {
            throw new IOException("no memory card");
        }
        Vector v = new Vector();
        v.addElement(allMyMusic());
        String[] names = listFolder(FileRoots.musicFolder);
        for (int i = 0; i < names.length; i++) {
            if (names[i].toLowerCase().endsWith(".m3u") && !names[i].equals(ALLMYMUSIC)) {
                v.addElement(FileRoots.musicFolder + names[i]);
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    static String readFile(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url, Connector.READ);
        try {
            if (!fc.exists()) {
                return "";
            }
            InputStream in = fc.openInputStream();
            try {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buf = new byte[512];
                for (int n; (n = in.read(buf)) != -1;) {
                    bytes.write(buf, 0, n);
                }
                return new String(bytes.toByteArray(), "UTF-8");
            } finally {
                in.close();
            }
        } finally {
            fc.close();
        }
    }

    static void writeFile(String url, String text) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        try {
            if (!fc.exists()) {
                fc.create();
            } else {
                fc.truncate(0);
            }
            OutputStream out = fc.openOutputStream();
            try {
                out.write(text.getBytes("UTF-8"));
            } finally {
                out.close();
            }
        } finally {
            fc.close();
        }
    }

    /**
     * The songs of a playlist as file URLs; a missing playlist is empty.
     */
    public static String[] read(String playlist) throws IOException {
        String folder = playlist.substring(0, playlist.lastIndexOf('/') + 1);
        String[] lines = UrlCodec.split(readFile(playlist), '\n');
        Vector v = new Vector();
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i].trim();
            if (line.length() > 0 && !line.startsWith("#")) {
                v.addElement(line.indexOf(':') != -1 ? line : folder + line);
            }
        }
        String[] songs = new String[v.size()];
        v.copyInto(songs);
        return songs;
    }

    /**
     * Writes the playlist (creating it), songs of its own folder by name.
     */
    public static void write(String playlist, String[] songs) throws IOException {
        String folder = playlist.substring(0, playlist.lastIndexOf('/') + 1);
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < songs.length; i++) {
            boolean here = songs[i].startsWith(folder) && songs[i].indexOf('/', folder.length()) == -1;
            text.append(here ? songs[i].substring(folder.length()) : songs[i]).append('\n');
        }
        writeFile(playlist, text.toString());
    }

    static int indexOf(String[] a, String s) {
        for (int i = 0; i < a.length; i++) {
            if (a[i].equals(s)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Adds the songs the playlist does not hold yet at its end (creating it).
     */
    public static void append(String playlist, String[] songs) throws IOException {
        String[] old = read(playlist);
        Vector v = new Vector();
        for (int i = 0; i < old.length; i++) {
            v.addElement(old[i]);
        }
        for (int i = 0; i < songs.length; i++) {
            if (!v.contains(songs[i])) {
                v.addElement(songs[i]);
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        write(playlist, result);
    }

    public static void remove(String playlist, String[] songs) throws IOException {
        String[] old = read(playlist);
        Vector v = new Vector();
        for (int i = 0; i < old.length; i++) {
            if (indexOf(songs, old[i]) == -1) {
                v.addElement(old[i]);
            }
        }
        if (v.size() < old.length) {
            String[] result = new String[v.size()];
            v.copyInto(result);
            write(playlist, result);
        }
    }

    public static void create(String name) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(pathOf(name));
        try {
            if (!fc.exists()) {
                fc.create();
            }
        } finally {
            fc.close();
        }
    }

    public static void rename(String playlist, String name) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(playlist);
        try {
            fc.rename(name + ".m3u");
        } finally {
            fc.close();
        }
    }

    /**
     * Deletes a file: a playlist or a song.
     */
    public static void delete(String url) throws IOException {
        FileConnection fc = (FileConnection) Connector.open(url);
        try {
            fc.delete();
        } finally {
            fc.close();
        }
    }

    /**
     * The songs whose SongCache field (SongCache.ARTIST or GENRE) is value.
     */
    public static String[] select(String[] songs, int field, String value) throws IOException {
        Vector v = new Vector();
        for (int i = 0; i < songs.length; i++) {
            if (JukeBox.m_this.m_songCache.info(songs[i])[field].equals(value)) {
                v.addElement(songs[i]);
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }

    /**
     * The different values of a SongCache field among the songs, in order of first appearance.
     */
    public static String[] values(String[] songs, int field) throws IOException {
        Vector v = new Vector();
        for (int i = 0; i < songs.length; i++) {
            String value = JukeBox.m_this.m_songCache.info(songs[i])[field];
            if (!v.contains(value)) {
                v.addElement(value);
            }
        }
        String[] result = new String[v.size()];
        v.copyInto(result);
        return result;
    }
}
