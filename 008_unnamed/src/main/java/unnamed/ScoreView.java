package unnamed;

/**
 * Game state shared by the scoreboards. Index 1 is the away team and 0 the home team.
 * possessionFlags hold 1 for the red zone, 2 for a score and 4 for the ball; one team at a time.
 */
public abstract class ScoreView extends GridPanel
{
    public String quarter = "";
    public String clock = "00:00";
    public String[] teamNames = { "", "" };
    public String[] teamScores = { "", "" };
    public byte[] possessionFlags = new byte[2];
    public int[] timeoutsLeft = new int[2];
    public Font font;
    public boolean laidOut = false;

    /**
     * Reads the team tags NAME, SCORE, RZ, SC, BALL and TOL; empty tags are skipped.
     */
    public final void setTeam(String teamTags, byte which)
    {
        StringSpan span = new StringSpan(teamTags);
        String tag;
        int flags = 0;
        while (null != (tag = XmlTagParser.extractTagContent(span)))
        {
            StringSpan block = XmlTagParser.extractBlock(span, tag);
            if (null == block || block.isEmpty())
                continue;
            String val = block.text();
            if (tag.equals("NAME"))
                teamNames[which] = val;
            else if (tag.equals("SCORE"))
                teamScores[which] = val;
            else if (tag.equals("RZ"))
                setFlag(which, flags |= 1);
            else if (tag.equals("SC"))
                setFlag(which, flags |= 2);
            else if (tag.equals("BALL"))
                setFlag(which, flags |= 4);
            else if (tag.equals("TOL"))
                timeoutsLeft[which] = Integer.parseInt(val);
        }
        requestRepaint(false);
    }

    private void setFlag(byte which, int flag)
    {
        possessionFlags[0] = possessionFlags[1] = 0;
        possessionFlags[which] |= flag;
    }
}
