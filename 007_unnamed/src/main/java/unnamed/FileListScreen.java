/*
 * Lists one memory-card folder as a page for RegistrationAlert under "11:" plus the URL. listing
 * reads the folder's entries and gives each a row whose type decides what selecting it does:
 * subfolders open another "11" listing, ".m3u" files open in VIEWSONGS, songs open in PLAYBACK,
 * and anything else becomes a type "5" row with no target.
 */
package unnamed;

import java.io.IOException;

/**
 * A folder of the memory card ("11:<file URL>"): folders open as lists, playlists in the editor,
 * songs play.
 */
public class FileListScreen extends RegistrationAlert {
    public FileListScreen(String fileUrl) throws Exception {
        super("11:" + fileUrl, listing(RegistrationAlert.withoutLine(fileUrl)));
    }

    private static MessageText listing(String folder) throws IOException {
        String[] names = Playlists.listFolder(folder);
        String[][] rows = new String[names.length][];
        for (int i = 0; i < names.length; i++) {
            // Suffixes are tested on a lowercased copy so "SONG.MP3" matches too; the row label
            // keeps the original case.
            String name = names[i].toLowerCase();
            String encoded = UrlCodec.encode(folder + names[i]);
            if (name.endsWith("/")) {
                rows[i] = new String[] { "11", names[i], folder + names[i] };
            } else if (name.endsWith(".m3u")) {
                rows[i] = new String[] { JukeBox.VIEWSONGS, names[i], encoded };
            } else if (PlaybackManager.isSong(name)) {
                rows[i] = new String[] { JukeBox.PLAYBACK, names[i], encoded };
            } else {
                rows[i] = new String[] { "5", names[i] };
            }
        }
        String title = folder.substring(0, folder.length() - 1);
        SoftKeyParser[] headers = { new SoftKeyParser("PAGETITLE", new String[] { title.substring(title.lastIndexOf('/') + 1) }) };
        return new MessageText("FILELIST", headers, rows);
    }
}
