package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

/**
 * Title, artist and genre of the songs on the memory card, read once from each file's tags (the
 * INFO list of a WAV file: INAM, IART, IGNR). A song without tags is named after its file.
 */
public final class SongCache {
    public static final int TITLE = 0;
    public static final int ARTIST = 1;
    public static final int GENRE = 2;
    private static final String UNKNOWN = "Unknown";

    private final Hashtable infos = new Hashtable();

    /**
     * {title, artist, genre} of a song.
     */
    public synchronized String[] info(String song) throws IOException {
        String[] info = (String[]) infos.get(song);
        if (info == null) {
            String name = Playlists.getDisplayName(song);
            int dot = name.lastIndexOf('.');
            info = new String[] { dot > 0 ? name.substring(0, dot) : name, UNKNOWN, UNKNOWN };
            if (song.toLowerCase().endsWith(".wav")) {
                readTags(song, info);
            }
            infos.put(song, info);
        }
        return info;
    }

    private static int readIntLE(DataInputStream in) throws IOException {
        int b0 = in.readUnsignedByte();
        int b1 = in.readUnsignedByte();
        int b2 = in.readUnsignedByte();
        return b0 | (b1 << 8) | (b2 << 16) | (in.readUnsignedByte() << 24);
    }

    private static String readId(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, "ISO-8859-1");
    }

    /**
     * Reads the RIFF chunks up to the INFO list and takes its title, artist and genre.
     */
    private static void readTags(String song, String[] info) {
        try {
            FileConnection fc = (FileConnection) Connector.open(song, Connector.READ);
            try {
                if (!fc.exists()) {
                    return;
                }
                InputStream raw = fc.openInputStream();
                DataInputStream in = new DataInputStream(raw);
                try {
                    if (!readId(in).equals("RIFF")) {
                        return;
                    }
                    readIntLE(in);
                    if (!readId(in).equals("WAVE")) {
                        return;
                    }
                    while (true) {
                        String id = readId(in);
                        int size = readIntLE(in);
                        if (id.equals("LIST") && readId(in).equals("INFO")) {
                            for (int left = size - 4; left >= 8;) {
                                String tag = readId(in);
                                int length = readIntLE(in);
                                if (length < 0 || length > left - 8 || length > fc.fileSize()) {
                                    return;
                                }
                                byte[] text = new byte[length];
                                in.readFully(text);
                                if (length % 2 == 1) {
                                    in.skipBytes(1);
                                }
                                left -= 8 + length + length % 2;
                                int field = tag.equals("INAM") ? TITLE : tag.equals("IART") ? ARTIST : tag.equals("IGNR") ? GENRE : -1;
                                int end = 0;
                                while (end < length && text[end] != 0) {
                                    end++;
                                }
                                if (field != -1 && end > 0) {
                                    info[field] = new String(text, 0, end, "UTF-8").replace('\t', ' ').replace('\n', ' ');
                                }
                            }
                            return;
                        }
                        in.skipBytes(id.equals("LIST") ? size - 4 + size % 2 : size + size % 2);
                    }
                } finally {
                    in.close();
                }
            } finally {
                fc.close();
            }
        } catch (IOException ex) {
            // no more chunks, or no tags: the file name stays the title
        }
    }

    /**
     * Drops every song; each is read again when next asked for.
     */
    public synchronized void clear() {
        infos.clear();
    }

    /**
     * The memory card changed.
     */
    public void invalidate() {
        clear();
    }

    /**
     * The subscription changed.
     */
    public void reload() {
        clear();
    }
}
