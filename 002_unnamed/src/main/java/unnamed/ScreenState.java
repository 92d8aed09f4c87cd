package unnamed;

import java.io.IOException;
import java.util.Random;
import java.util.Vector;

import tonemaker.Tn;

/**
 * The music model: the catalogue of musical parts the status reply lists, and the tone being
 * mixed from it (one part or Off for each of the four tracks, and a tempo).
 *
 * The catalogue is the body of the status reply, one line per part:
 * track (0 drums, 1 bass, 2 rhythm, 3 lead), TAB, part id, TAB, part name, TAB, style. A style
 * may be "Parent: Child"; the style list then shows Parent with Child below it.
 */
public final class ScreenState
{
    public static final Object lock = new Object();
    public static boolean musicLoaded = false;

    public static final int TEMPO_25 = 0;
    public static final int TEMPO_50 = 1;
    public static final int TEMPO_75 = 2;
    public static final int TEMPO_100 = 3;

    private static final String[] TRACKS = { "Drums", "Bass", "Rhythm", "Lead" };

    /** Style names in the order the catalogue first names them. */
    private static Vector styles = new Vector();

    public int tempoIndex = TEMPO_50;
    public int tempo = 50;
    /** Style shown on the part list: the style of the selected track's part. */
    public int styleId = 0;
    /** Style of each track's part, "Off" for a silent track. */
    public String[] trackStyles = { "Off", "Off", "Off", "Off" };
    /** Part id of each track, null for Off. */
    public String[] parts = new String[4];
    public String catalogueText = null;

    /** Each track's parts, as String[] { id, name, style }. */
    private Vector[] catalogue = { new Vector(), new Vector(), new Vector(), new Vector() };
    /** Index of each track's part in its catalogue; -1 is Off. */
    private int[] selection = { -1, -1, -1, -1 };
    private int track = 0;
    private Random random = new Random();

    public ScreenState(Tn app)
    {
    }

    public static String trackLabel(int track)
    {
        return TRACKS[track];
    }

    public static String describe(int style)
    {
        return style >= 0 && style < styles.size() ? (String) styles.elementAt(style) : "";
    }

    /** Reads the catalogue from catalogueText; a line that does not hold four fields is skipped. */
    public final void readCatalogue()
    {
        styles = new Vector();
        for (int t = 0; t < 4; t++)
        {
            catalogue[t] = new Vector();
        }
        Tokenizer lines = new Tokenizer(catalogueText, "\n");
        while (lines.hasMoreTokens())
        {
            Tokenizer fields = new Tokenizer(lines.nextToken(), "\t");
            String[] f = new String[4];
            int n = 0;
            while (n < 4 && fields.hasMoreTokens())
            {
                f[n++] = fields.nextToken();
            }
            if (n < 4 || f[0].length() != 1 || f[0].charAt(0) < '0' || f[0].charAt(0) > '3')
            {
                continue;
            }
            if (styles.indexOf(f[3]) < 0)
            {
                styles.addElement(f[3]);
            }
            catalogue[f[0].charAt(0) - '0'].addElement(new String[] { f[1], f[2], f[3] });
        }
        for (int t = 0; t < 4; t++)
        {
            select(t, -1);
        }
        musicLoaded = styles.size() > 0;
    }

    /**
     * With null, the top-level styles; with a top-level style that has sub-styles, their names;
     * otherwise null.
     */
    public final String[] styleFor(String parent)
    {
        Vector v = new Vector();
        for (int i = 0; i < styles.size(); i++)
        {
            String s = (String) styles.elementAt(i);
            int colon = s.indexOf(": ");
            String name = null;
            if (parent == null)
            {
                name = colon < 0 ? s : s.substring(0, colon);
            }
            else if (colon >= 0 && s.substring(0, colon).equals(parent))
            {
                name = s.substring(colon + 2);
            }
            if (name != null && !v.contains(name))
            {
                v.addElement(name);
            }
        }
        if (v.size() == 0)
        {
            return null;
        }
        String[] out = new String[v.size()];
        v.copyInto(out);
        return out;
    }

    /** Gives each track the first part of the style, or Off where the style has none for it. */
    public final void load(String style) throws IOException
    {
        if (styles.indexOf(style) < 0)
        {
            throw new IOException("unknown style " + style);
        }
        for (int t = 0; t < 4; t++)
        {
            select(t, firstOfStyle(t, style));
        }
        styleId = styles.indexOf(style);
    }

    /** Tempo and selected track back to their defaults; the parts stay. */
    public final void reset()
    {
        tempoIndex = TEMPO_50;
        tempo = 50;
        track = 0;
    }

    public final boolean isValid()
    {
        return !allTracksMuted();
    }

    public final boolean allTracksMuted()
    {
        for (int t = 0; t < 4; t++)
        {
            if (parts[t] != null)
            {
                return false;
            }
        }
        return true;
    }

    public final void selectTrack(int track)
    {
        this.track = track;
        if (selection[track] >= 0)
        {
            styleId = styles.indexOf(part(track, selection[track])[2]);
        }
    }

    /** The selected track's part index; the part count means Off. */
    public final int getCurrentIndex()
    {
        return selection[track] < 0 ? getSlotCount() : selection[track];
    }

    public final void setCurrentIndex(int index)
    {
        select(track, index < getSlotCount() ? index : -1);
    }

    public final int getSlotCount()
    {
        return catalogue[track].size();
    }

    /** The part name of each track, "Off" for a silent one. */
    public final String[] getItems()
    {
        String[] items = new String[4];
        for (int t = 0; t < 4; t++)
        {
            items[t] = selection[t] < 0 ? "Off" : part(t, selection[t])[1];
        }
        return items;
    }

    public final void randomizeTracks()
    {
        for (int t = 0; t < 4; t++)
        {
            int n = catalogue[t].size();
            select(t, n == 0 ? -1 : (random.nextInt() & 0x7FFFFFFF) % n);
        }
    }

    public final boolean canChangeTempo()
    {
        return musicLoaded;
    }

    /** Next tempo: 25, 50, 75, 100, then 25 again. */
    public final void nextTempo()
    {
        tempoIndex = (tempoIndex + 1) % 4;
        tempo = 25 * (tempoIndex + 1);
    }

    /**
     * The address of the mix of the current parts at the current tempo, or null when every track
     * is Off: /mix/drums_bass_rhythm_lead_tempo plus the tone extension, "-" for an Off track.
     */
    public final String getRemoteUrl()
    {
        if (allTracksMuted())
        {
            return null;
        }
        StringBuffer sb = new StringBuffer("http://").append(NetworkLoader.serverHost).append("/mix/");
        for (int t = 0; t < 4; t++)
        {
            sb.append(parts[t] == null ? "-" : parts[t]).append('_');
        }
        return sb.append(tempo).append(Tn.toneFileExtension).toString();
    }

    public final String getPartListTitle()
    {
        return trackLabel(track);
    }

    /** The selected track's part names, then "Off". */
    public final String[] getPartListItems()
    {
        int n = getSlotCount();
        String[] body = new String[n + 1];
        for (int i = 0; i < n; i++)
        {
            body[i] = part(track, i)[1];
        }
        body[n] = "Off";
        return body;
    }

    public final boolean isOn()
    {
        return selection[track] >= 0;
    }

    public final String currentValueText()
    {
        return getItems()[track];
    }

    /**
     * Moves the selected track to the first part of the next (step 1) or previous (step -1) style
     * that has parts for it, and returns that part's index.
     */
    public final int stepStyle(int step)
    {
        for (int i = 1; i <= styles.size(); i++)
        {
            int style = ((styleId + step * i) % styles.size() + styles.size()) % styles.size();
            int first = firstOfStyle(track, (String) styles.elementAt(style));
            if (first >= 0)
            {
                select(track, first);
                return first;
            }
        }
        return getCurrentIndex();
    }

    public final String getState()
    {
        return "mix";
    }

    /** Short name of the current style, for the demo's play counter store. */
    public final String toneKey()
    {
        String key = describe(styleId);
        return key.length() > 26 ? key.substring(0, 26) : key;
    }

    /**
     * Loads a saved tone from its mix address (as getRemoteUrl gives it). Returns how many of its
     * parts are no longer in the catalogue; those tracks are Off. None of its named parts found,
     * or an address that is no mix address, counts as 4.
     */
    public final int loadRemix(String code, String cents, String text, String name, String contentUrl)
    {
        int slash = contentUrl.lastIndexOf('/');
        int dot = contentUrl.lastIndexOf('.');
        Tokenizer ids = new Tokenizer(contentUrl.substring(slash + 1, dot > slash ? dot : contentUrl.length()), "_");
        String[] id = new String[5];
        int n = 0;
        while (n < 5 && ids.hasMoreTokens())
        {
            id[n++] = ids.nextToken();
        }
        if (n < 5)
        {
            return 4;
        }
        int missing = 0;
        int loaded = 0;
        for (int t = 0; t < 4; t++)
        {
            int found = -1;
            for (int i = 0; i < catalogue[t].size(); i++)
            {
                if (part(t, i)[0].equals(id[t]))
                {
                    found = i;
                }
            }
            if (found < 0 && !id[t].equals("-"))
            {
                missing++;
            }
            else if (found >= 0)
            {
                loaded++;
            }
            select(t, found);
        }
        tempoIndex = "25".equals(id[4]) ? TEMPO_25 : "75".equals(id[4]) ? TEMPO_75 : "100".equals(id[4]) ? TEMPO_100 : TEMPO_50;
        tempo = 25 * (tempoIndex + 1);
        return missing > 0 && loaded == 0 ? 4 : missing;
    }

    /** -1 silences every track, so a new jam starts from the style it picks. */
    public final void setTone(int tone)
    {
        if (tone < 0)
        {
            for (int t = 0; t < 4; t++)
            {
                select(t, -1);
            }
        }
    }

    private String[] part(int track, int index)
    {
        return (String[]) catalogue[track].elementAt(index);
    }

    private int firstOfStyle(int track, String style)
    {
        for (int i = 0; i < catalogue[track].size(); i++)
        {
            if (part(track, i)[2].equals(style))
            {
                return i;
            }
        }
        return -1;
    }

    private void select(int track, int index)
    {
        selection[track] = index;
        parts[track] = index < 0 ? null : part(track, index)[0];
        trackStyles[track] = index < 0 ? "Off" : part(track, index)[2];
        if (index >= 0 && track == this.track)
        {
            styleId = styles.indexOf(part(track, index)[2]);
        }
    }
}
