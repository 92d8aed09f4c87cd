/*
 * Runs a MIDlet that shows a full-screen provider picker and, when a choice is confirmed, sets an
 * exit URI and then ends. The link URLs and layout numbers are read from application properties
 * while the instance is built, and the picker canvas reads the layout fields through its parent
 * reference. Soft-key commands and the canvas's own key handling all end in commandAction, which
 * either switches between the picker and an info form or ends the MIDlet.
 */
package com.oz.mid.appl.misc;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class IMSel
	extends MIDlet
	implements CommandListener
{
	private Display display;

	private SelMenu selectorMenu;
	private Form moreInfo;

	private static final Command selectCommand =
		new Command("Go",Command.EXIT,1);
	private static final Command moreCommand =
		new Command("More",Command.SCREEN,2);
	/**
	 * commandAction compares commands by reference, so these two "More" commands are distinct
	 * objects with the same label, and both open the info form.
	 */
	private static final Command moreInfoCommand =
		new Command("More",Command.SCREEN,2);
	private static final Command cancelCommand =
		new Command("Cancel",Command.SCREEN,2);
	private static final Command backCommand =
		new Command("Back",Command.SCREEN,1);

	/**
	 * Each URL is read while the instance is built. A missing property leaves it null, and
	 * commandAction then ends the MIDlet without setting an exit URI.
	 */
	private String aolUrl = getAppProperty("AOL_URL");
	private String msnUrl = getAppProperty("MSN_URL");
	private String yahooUrl = getAppProperty("Yahoo_URL");

	public static short STRING_IDX_AOL = 0;
	public static short STRING_IDX_MSN = 1;
	public static short STRING_IDX_YAHOO = 2;

	/**
	 * Each layout value is parsed as a short during construction, so a missing or non-numeric
	 * property makes parseShort throw and construction fails. SelMenu reads these fields through
	 * its static parent reference.
	 */
	public  short PROVIDER_IMAGE_WIDTH =
		Short.parseShort(getAppProperty("PROVIDER_IMAGE_WIDTH"));
	public short PROVIDER_IMAGE_HEIGHT =
		Short.parseShort(getAppProperty("PROVIDER_IMAGE_HEIGHT"));
	public short PROVIDER_IMAGE_VERT_OFFSET =
		Short.parseShort(getAppProperty("PROVIDER_IMAGE_VERT_OFFSET"));
	public short PROVIDER_AOL_X =
		Short.parseShort(getAppProperty("PROVIDER_AOL_X"));
	public short PROVIDER_MSN_X =
		Short.parseShort(getAppProperty("PROVIDER_MSN_X"));
	public short PROVIDER_YAHOO_X =
		Short.parseShort(getAppProperty("PROVIDER_YAHOO_X"));
	public short SELECTOR_WIDTH =
		Short.parseShort(getAppProperty("SELECTOR_WIDTH"));
	public short STR_PROVIDER_Y_BASE =
		Short.parseShort(getAppProperty("STR_PROVIDER_Y_BASE"));


	public IMSel()
		throws Exception
	{
		display = Display.getDisplay(this);
	}

	public void startApp()
	{
		try
		{

			try
			{
				selectorMenu = new SelMenu(this);
			}
			catch(Exception e)
			{
				System.out.print("Error in creating canvas!");
				e.printStackTrace();
			}

			// The picker starts with only More and Cancel; addSelectSK adds Go once a provider is
			// highlighted.
			selectorMenu.addCommand(moreCommand);
			selectorMenu.addCommand(cancelCommand);
			
			// create and init the moreInfo form
			moreInfo = new Form(null);
			moreInfo.append(Image.createImage("/icons/more_info.png"));
			moreInfo.addCommand(backCommand);

			selectorMenu.setCommandListener(this);
			display.setCurrent(selectorMenu);
		}
		catch(Exception e)
		{
			System.out.print("Error in start!");
			e.printStackTrace();
		}
	}

	public void pauseApp()
	{
    // nothing to do
	}

	public void destroyApp(boolean unconditional)
	{
    // nothing to do
	}

	public void commandAction(Command c, Displayable s)
	{
    String url = null;

    // SelMenu sends List.SELECT_COMMAND here when FIRE is pressed while a provider is highlighted.
    // The index 0, 1 or 2 picks the matching URL, and any other index, such as the initial -1,
    // leaves url null.
    if (c == selectCommand || c == List.SELECT_COMMAND)
    {
      // launch appropriate browser based on currently selected provider
      switch(selectorMenu.getIMSelIndex())
      {
        case 0: url = aolUrl;      break;
        case 1: url = msnUrl;      break;
        case 2: url = yahooUrl;    break;
      }

			if (url != null)
			{
				try
				{
					com.sprintpcs.util.System.setExitURI(url);
				}
				catch(Exception e)
				{
					System.out.print("Error in trying to launch browser!");
					e.printStackTrace();
				}
			}

			// The MIDlet ends whether or not an exit URI was set.
			destroyApp(false);
			notifyDestroyed();
		}
		else if(c == moreInfoCommand || c == moreCommand)
		{
			moreInfo.setCommandListener(this);
			display.setCurrent(moreInfo);
		}
		else if(c == cancelCommand || c == SelMenu.backKeyCommand)
		{
			// Cancel, and the back key that SelMenu passes on as its static backKeyCommand, end
			// the MIDlet without setting an exit URI.
			destroyApp(false);
			notifyDestroyed();
		}
		else if(c == backCommand)
		{
			selectorMenu.setCommandListener(this);
			display.setCurrent(selectorMenu);
		}
  }

  /**
   * SelMenu calls this on the first highlight. Cancel is removed and re-added so it is added after
   * Go and More, and moreCommand is swapped for moreInfoCommand, which commandAction handles the
   * same way.
   */
  public void addSelectSK()
  {
  	selectorMenu.removeCommand(moreCommand);
  	selectorMenu.removeCommand(cancelCommand);
  	selectorMenu.addCommand(selectCommand);
  	selectorMenu.addCommand(moreInfoCommand);
  	selectorMenu.addCommand(cancelCommand);
  }
}
