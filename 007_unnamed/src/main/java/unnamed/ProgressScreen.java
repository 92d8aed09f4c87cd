package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Base of the screens that show a title, a status text and a bar of steps in the skin's colours:
 * the wait screen and the download screen.
 */
public abstract class ProgressScreen extends Canvas implements CommandListener, PauseApplication {
    public static final Font titleFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    public final SoftKeyMenu softKeyBar;
    public int backgroundColor;
    public String statusText = null;
    /** Steps of the bar drawn filled. */
    public int progress = 0;
    private int opacity = 255;

    protected ProgressScreen() {
        softKeyBar = new SoftKeyMenu(this);
        backgroundColor = Skin.current.getBackgroundColor();
    }

    /**
     * A screen-sized image in the skin's background colour with the image centred on it.
     */
    public static Image composeBackground(Image previous, Image image, int width, int height) {
        Image result = Image.createImage(width, height);
        Graphics g = result.getGraphics();
        g.setColor(Skin.current.getBackgroundColor());
        g.fillRect(0, 0, width, height);
        if (image != null) {
            g.drawImage(image, width / 2, height / 2, Graphics.HCENTER | Graphics.VCENTER);
        }
        return result;
    }

    /**
     * The image of a resource path, or null when it cannot be loaded.
     */
    public static Image prepareImage(String path) {
        try {
            return Image.createImage(path);
        } catch (Exception ex) {
            RegistrationLog.out.println("ProgressScreen.prepareImage " + path + " " + ex);
            return null;
        }
    }

    /**
     * Fills the screen in the colour set on g.
     */
    public static void drawBackground(Graphics g, int width, int height) {
        g.fillRect(0, 0, width, height);
    }

    /**
     * The text cut into lines at spaces so that each fits the width (a longer word stays whole).
     */
    private static Vector wrap(Font font, String text, int width) {
        Vector lines = new Vector();
        String line = "";
        for (int start = 0; start <= text.length();) {
            int end = text.indexOf(' ', start);
            if (end == -1) {
                end = text.length();
            }
            String word = text.substring(start, end);
            if (line.length() > 0 && font.stringWidth(line + " " + word) > width) {
                lines.addElement(line);
                line = word;
            } else {
                line = line.length() == 0 ? word : line + " " + word;
            }
            start = end + 1;
        }
        if (line.length() > 0) {
            lines.addElement(line);
        }
        return lines;
    }

    private int drawLines(Graphics g, String text, int x, int y, int width, int maxLines, boolean centred) {
        Font font = g.getFont();
        Vector lines = wrap(font, text, width);
        g.setColor(Skin.current.getTextColor());
        for (int i = 0; i < lines.size() && (maxLines <= 0 || i < maxLines); i++) {
            if (centred) {
                g.drawString((String) lines.elementAt(i), x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
            } else {
                g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | Graphics.LEFT);
            }
            y += font.getHeight();
        }
        return y;
    }

    /**
     * Draws the text centred in [x, x + width], wrapped to at most maxLines lines (0: no limit), and
     * returns the y below it.
     */
    public int drawWrappedText(Graphics g, String text, int x, int y, int width, int maxLines) {
        return drawLines(g, text, x, y, width, maxLines, true);
    }

    /**
     * Draws the status text from x, wrapped to at most maxLines lines, and returns the y below it.
     */
    public int drawStatus(Graphics g, String text, int x, int y, int width, int maxLines) {
        return drawLines(g, text, x, y, width, maxLines, false);
    }

    /**
     * How strongly the bar's colour covers the background, 0 to 255.
     */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    private int blend(int color) {
        int result = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int fg = (color >> shift) & 0xff;
            int bg = (backgroundColor >> shift) & 0xff;
            result |= ((fg * opacity + bg * (255 - opacity)) / 255) << shift;
        }
        return result;
    }

    /**
     * A bar of steps boxes across width, the first progress of them filled.
     */
    public void drawProgressBar(Graphics g, int x, int y, int steps, int width) {
        int margin = titleFont.charWidth('Z') / 2;
        int box = (width - 2 * margin) / steps;
        int height = titleFont.getHeight() / 2;
        g.setColor(blend(Skin.current.getAccentColor()));
        for (int i = 0; i < steps; i++) {
            int left = x + margin + i * box;
            if (i < progress) {
                g.fillRect(left, y, box - 2, height);
            } else {
                g.drawRect(left, y, box - 3, height - 1);
            }
        }
    }
}
