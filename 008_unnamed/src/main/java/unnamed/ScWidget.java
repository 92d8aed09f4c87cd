package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A compact score cell: the away team and its score, the home team and its score, then the clock
 * and the quarter. A status image marks the team with the ball or in the red zone. FIRE opens the
 * game's page (UR).
 */
public final class ScWidget extends ScoreView
{
    private String backgroundName;
    private String redZoneName;
    private String statusName;
    private String url;
    private int nameX;
    private int scoreX;
    private int quarterX;

    /**
     * Images in order: background, background while a team is in the red zone, status marker.
     */
    public final void setImageName(String name)
    {
        if (null == backgroundName)
            backgroundName = name;
        else if (null == redZoneName)
            redZoneName = name;
        else
            statusName = name;
    }

    public final void setAttribute(String key, String value)
    {
        if (key.equals("AWAY"))
            setTeam(value, (byte) 1);
        else if (key.equals("HOME"))
            setTeam(value, (byte) 0);
        else if (key.equals("Q"))
            quarter = value;
        else if (key.equals("TIME"))
            clock = value;
        else if (key.equals("UR"))
            url = value;
        else
            super.setAttribute(key, value);
    }

    /**
     * Names start a quarter of the free width in from the left, scores end as far in from the
     * right, the quarter follows the clock; the three lines share the height, the rest split into
     * four gaps.
     */
    private void layout()
    {
        font = MainCanvas.whiteFont;
        int freeWidth = width - font.stringWidth("WWW000") - 2 * gap;
        if (freeWidth < 0)
            freeWidth = 0;
        nameX = x + offsetX + freeWidth / 4 + gap;
        quarterX = nameX + font.stringWidth("00:00 ");
        scoreX = x + offsetX + width - freeWidth / 4 - gap;
        int freeHeight = height - 3 * font.height;
        gap = freeHeight >= 0 ? freeHeight / 4 : 0;
        laidOut = true;
    }

    public final void paint(Graphics g)
    {
        if (!laidOut)
            layout();
        int top = y + offsetY;
        Image background = loadImage(0 != ((possessionFlags[0] | possessionFlags[1]) & 1) ? redZoneName : backgroundName);
        if (null != background)
            g.drawImage(background, x + offsetX, top, Graphics.TOP | Graphics.LEFT);
        Image status = loadImage(statusName);
        for (int team = 1; team >= 0; team--)
        {
            top += gap;
            // the marker for the ball (4) or the red zone (1) sits left of the score
            if (null != status && 0 != (possessionFlags[team] & 5))
                g.drawImage(status, scoreX - font.stringWidth("1222") - status.getWidth(), top, Graphics.TOP | Graphics.LEFT);
            font.drawString(g, teamNames[team], nameX, top, Graphics.TOP | Graphics.LEFT);
            (0 != (possessionFlags[team] & 2) ? MainCanvas.yellowFont : font).drawString(g, teamScores[team], scoreX, top, Graphics.TOP | Graphics.RIGHT);
            top += font.height;
        }
        top += gap;
        font.drawString(g, clock, nameX, top, Graphics.TOP | Graphics.LEFT);
        font.drawString(g, quarter, quarterX, top, Graphics.TOP | Graphics.LEFT);
        drawFrame(g, x + offsetX, y + offsetY, width - 1, height - 1);
        dirty = false;
    }

    public final boolean onKeyUp(int keyCode)
    {
        if (null != url)
            MainCanvas.loadUrl(url);
        return true;
    }
}
