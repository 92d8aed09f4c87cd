package unnamed;

import javax.microedition.lcdui.Command;

/**
 * An item that acts when FIRE is released: it runs its soft command (CMD), or opens its page
 * (UR), or for a buy item (CFT) stores the page as the exit URI and asks for confirmation first.
 */
public abstract class BaseItem extends GridPanel
{
    public String value;
    public Command command;
    private String buyText;

    public void setAttribute(String key, String val)
    {
        if (key.equals("UR"))
        {
            value = val;
        }
        else if (key.equals("CMD"))
        {
            command = new Command(val, val.equals("Exit") ? Command.EXIT : Command.SCREEN, 1);
            // an upgrade page blocks the soft keys and shows its dialog over a cleared screen
            if (val.equals("Upgrade"))
                MainCanvas.showModalDialog();
        }
        else if (key.equals("TX"))
        {
            label = val;
        }
        else if (key.equals("CFT"))
        {
            if (!val.equals("F"))
                buyText = val;
        }
        else
        {
            super.setAttribute(key, val);
        }
    }

    public boolean onKeyUp(int keyCode)
    {
        if (null != command)
        {
            MainCanvas.dispatchCommand(command, null);
        }
        else if (null != value)
        {
            if (null != buyText)
            {
                // Done then quits to the page; dismissing the dialog forgets it
                MainCanvas.setExitUri(value);
                MainCanvas.setTitleAndMessage(label, buyText);
            }
            else
            {
                MainCanvas.loadUrl(value);
            }
        }
        return true;
    }
}
