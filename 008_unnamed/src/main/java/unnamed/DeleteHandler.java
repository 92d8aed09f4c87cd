package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * A text field typed on the number keys. Pressing a key again within a second steps through its
 * letters ("abc2"); 0, 1 and # (space) type themselves. LEFT and RIGHT move the caret. While it
 * has the focus and holds text, the left soft key is Delete, which removes the character before
 * the caret. PTX PHONE takes up to 10 digits only; MLMT sets the length limit.
 */
public final class DeleteHandler extends GridPanel
{
    private static final String[] LETTERS = { "0", "1", "abc2", "def3", "ghi4", "jkl5", "mno6", "pqrs7", "tuv8", "wxyz9", " " };
    private String text = "";
    private int caret = 0;
    private int maxLength = 50;
    private boolean phone = false;
    private int lastKey = -1;
    private int repeatCount = 0;
    private long lastKeyTime = 0;

    public final void setAttribute(String key, String value)
    {
        if (key.equals("PTX"))
        {
            phone = value.equals("PHONE");
            if (phone)
                maxLength = 10;
        }
        else if (key.equals("MLMT"))
        {
            maxLength = Integer.parseInt(value);
        }
        else if (key.equals("TX"))
        {
            text = value;
            caret = text.length();
        }
        else
        {
            super.setAttribute(key, value);
        }
    }

    public final boolean handleKey(int keyCode)
    {
        int key = keyCode >= '0' && keyCode <= '9' ? keyCode - '0' : '#' == keyCode && !phone ? 10 : -1;
        boolean used = key >= 0;
        String letters = key >= 0 ? (phone ? String.valueOf(LETTERS[key].charAt(LETTERS[key].length() - 1)) : LETTERS[key]) : "";
        long now = System.currentTimeMillis();
        if (key == lastKey && now - lastKeyTime < 1000 && letters.length() > 1)
        {
            // the same key again: the last character becomes the key's next letter
            repeatCount++;
            text = text.substring(0, caret - 1) + letters.charAt(repeatCount % letters.length()) + text.substring(caret);
        }
        else if (key >= 0 && text.length() < maxLength)
        {
            repeatCount = 0;
            text = text.substring(0, caret) + letters.charAt(0) + text.substring(caret);
            caret++;
        }
        else
            key = -1;
        lastKey = key;
        lastKeyTime = now;

        int action = MainCanvas.toGameAction(keyCode);
        if (!used && Canvas.LEFT == action && caret > 0)
            caret--;
        else if (!used && Canvas.RIGHT == action && caret < text.length())
            caret++;
        else if (!used)
            return super.handleKey(keyCode);
        updateCommands();
        return true;
    }

    /**
     * Removes the character before the caret.
     */
    public final void delete()
    {
        if (caret > 0)
        {
            text = text.substring(0, caret - 1) + text.substring(caret);
            caret--;
        }
        lastKey = -1;
        updateCommands();
    }

    /**
     * The text, URL-encoded: letters and digits as they are, every other character as %XX.
     */
    public final String getValue()
    {
        StringBuffer encoded = new StringBuffer();
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9'))
                encoded.append(c);
            else
                encoded.append(c < 16 ? "%0" : "%").append(Integer.toHexString(c).toUpperCase());
        }
        return encoded.toString();
    }

    public final boolean setSelected(boolean on)
    {
        boolean result = super.setSelected(on);
        updateCommands();
        return result;
    }

    /**
     * The left soft key is Delete while the field has the focus and text, else Back.
     */
    private void updateCommands()
    {
        if (highlighted && text.length() > 0)
        {
            MainCanvas.deleteHandler = this;
            MainCanvas.clearSoftKey(MainCanvas.backCommand);
            MainCanvas.setSoftKey(MainCanvas.deleteCommand);
        }
        else
        {
            MainCanvas.clearSoftKey(MainCanvas.deleteCommand);
            MainCanvas.setSoftKey(MainCanvas.backCommand);
        }
        // everything repaints, the soft key labels with it
        requestRepaint(true);
    }

    public final void paint(Graphics g)
    {
        super.paint(g);
        int left = x + offsetX + 5;
        int top = y + offsetY + height / 2;
        Font font = MainCanvas.blackFont;
        // the end of the text is shown when it is wider than the field
        int start = 0;
        while (font.stringWidth(text.substring(start, caret)) > width - 10)
            start++;
        font.drawString(g, text.substring(start), left, top, Graphics.LEFT | Graphics.VCENTER);
        if (highlighted)
        {
            int caretX = left + font.stringWidth(text.substring(start, caret));
            g.setColor(0x000000);
            g.drawLine(caretX, top - font.height / 2, caretX, top + font.height / 2);
        }
    }
}
