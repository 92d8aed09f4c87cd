/*
 * Draws the picker screen and tracks which of three providers is highlighted, turning key presses
 * into highlight moves or into calls to the parent MIDlet's commandAction. Two fields hold the
 * state: selImageX, the x of the highlight frame, and stringIndex, the provider index the parent
 * reads through getIMSelIndex; both stay -1 until the first direction key. Layout positions come
 * from the parent's property-driven fields. paint centers a background image on the canvas, then
 * draws the frame and a per-index name image over it.
 */
package com.oz.mid.appl.misc;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

public class SelMenu
 extends Canvas
{
  private Image mainImage;
  /**
   * This is static, so it holds the parent of the most recently built SelMenu; paint and
   * keyPressed read layout fields through it.
   */
  private static IMSel parent;
  private static short TEXT_COLOR_R = 255;
  private static short TEXT_COLOR_G = 255;
  private static short TEXT_COLOR_B = 255;
  private static short SEL_COLOR_R = 255;
  private static short SEL_COLOR_G = 255;
  private static short SEL_COLOR_B = 255;

  private static String providerNamePath = "/icons/provider_name";
  private static String pngSuffix = ".png";

  private static short[] PROV_NAME_X = {0,128,256};
  private static short[] PROV_NAME_WIDTH = {128,128,128};
  
  public static final short STRING_IDX_AOL = 0;
  public static final short STRING_IDX_MSN = 1;
  public static final short STRING_IDX_YAHOO = 2;

  /**
   * getGameActionEx returns these codes for raw keys that have no game action. They sit well above
   * the standard game action values, so they cannot collide with them.
   */
  private static final short SOFTKEY_LEFT = 999;
  private static final short SOFTKEY_RIGHT = 998;
  private static final short SOFTKEY_SELECT = 997;
  private static final short KEY_BACK = 996;

  /**
   * A value of -1 means nothing is highlighted yet. Otherwise it equals one of the parent's
   * PROVIDER_*_X values, which keyPressed compares against to step the highlight.
   */
  private short selImageX;
  public short stringIndex;

  /**
   * This field is static and reassigned by each constructor. IMSel compares the command it
   * receives against it by reference to recognize the back key.
   */
  public static Command backKeyCommand;
  
  public SelMenu(IMSel imSelParent)
  {
    try
    {
			mainImage = Image.createImage("/icons/sel_menu.png");
    	// This empty-label command is never added to a screen; keyPressed only passes it to the
    	// parent as an identity token.
    	backKeyCommand = new Command("", Command.SCREEN, 1);
    }
    catch(Exception e)
    {
			System.out.print("Error in creating SelMenu!");
			e.printStackTrace();
    }
     
	  parent = imSelParent;
		selImageX = -1;
		stringIndex = -1;
	}

  public void paint(Graphics g)
  {
		// compute the dimension that the image is centered around
		int x_center = mainImage.getWidth()/2;

  	// fill background with a black rectangle
		g.setColor(0, 0, 0);
 		// After clearing, the origin moves to the top-left of the centered background, so later
 		// coordinates are relative to the image. For a 176-pixel-wide canvas and a 128-pixel
 		// image, the shift is (176-128)/2 = 24.
 		g.fillRect(0,0,getWidth(),getHeight());

  	// translate graphics to be centered around the background
		g.translate((getWidth()-mainImage.getWidth())/2,
			(getHeight()-mainImage.getHeight())/2);

  	// display the graphics centered horizontally and vertically
		g.drawImage(mainImage, 0, 0,
			Graphics.TOP+Graphics.LEFT);

    // set the text color
		g.setColor(TEXT_COLOR_R, TEXT_COLOR_G, TEXT_COLOR_B);

		// set the font
		Font selMenuFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		g.setFont(selMenuFont);

		// handle drawing the text and the selection rectangle
		if(selImageX != -1)
		{
	    // The frame and name are drawn only once a provider is highlighted, so the first screen
	    // shows just the background.
	    g.setColor(SEL_COLOR_R, SEL_COLOR_G, SEL_COLOR_B);
	    drawSelectionRect(g, selImageX, parent.PROVIDER_IMAGE_VERT_OFFSET,
				parent.PROVIDER_IMAGE_WIDTH, parent.PROVIDER_IMAGE_HEIGHT);

			// x_center is half the image width, which after the translation is the image's
			// horizontal middle.
			drawProviderName(g, stringIndex, x_center);
		}
	}

	// get the currently selected IM provider index
	public short getIMSelIndex()
	{
		return(stringIndex);
	}

	// draw the selection rectangle
	protected void drawSelectionRect(Graphics aGraphics, int aX,
		int aY, int aWidth, int aHeight)
	{
   	// draw a rectangle around the current selection
    for(int selOfs=0; selOfs < parent.SELECTOR_WIDTH; selOfs++)
    {
			// Each pass draws one rectangle grown by selOfs on every side. A SELECTOR_WIDTH of 3
			// gives offsets 0, 1 and 2, making a 3-pixel frame that grows outward from the given
			// bounds; a width of 0 or less draws nothing.
			aGraphics.drawRect(aX-selOfs,aY-selOfs,aWidth+(2*selOfs),
				aHeight+(2*selOfs));
		}
	}

	// draw the provider name
	protected void drawProviderName(Graphics graphic, short index, int x_center)
	{
    Image nameImg;

		try
		{
			// The path is built from the index, so index 1 loads /icons/provider_name1.png. The
			// image is loaded again on every paint, and a missing file is logged and skipped.
			nameImg = Image.createImage(new StringBuffer(
			 providerNamePath).append(Integer.toString(index)).append(pngSuffix).toString());

  	  graphic.drawImage(nameImg, x_center,
			 parent.STR_PROVIDER_Y_BASE , Graphics.TOP+Graphics.HCENTER);
		}
		catch(Exception e)
		{
			System.out.print("Error in creating image!");
			e.printStackTrace();
		}
	}

  // handles keystrokes
  protected void keyPressed(int keyCode)
  {
  	// The first key only picks a starting provider: up or down picks the middle one, left the
  	// first, right the third. FIRE is ignored here. addSelectSK runs only in this branch, so the
  	// soft keys change once per canvas.
  	if(selImageX == -1)
  	{
  		// nothing selected yet: pick the first provider
  		switch(getGameActionEx(this,keyCode))
  		{
				case UP:
				case DOWN:
					stringIndex = STRING_IDX_MSN;
					selImageX = parent.PROVIDER_MSN_X;
					parent.addSelectSK();
				  break;
				case LEFT:
					stringIndex = STRING_IDX_AOL;
					selImageX = parent.PROVIDER_AOL_X;
					parent.addSelectSK();
				  break;
				case RIGHT:
					stringIndex = STRING_IDX_YAHOO;
					selImageX = parent.PROVIDER_YAHOO_X;
					parent.addSelectSK();
				  break;
				case KEY_BACK:
				  parent.commandAction(backKeyCommand,null);
    	}
  	}
  	else
  	{
  	  switch(getGameActionEx(this,keyCode))
  	  {
				// Up and left step back through the three positions and wrap around, so from the
				// first provider's x they move to the third.
				case UP:
				case LEFT:
					if(selImageX == parent.PROVIDER_AOL_X)
					{
						selImageX = parent.PROVIDER_YAHOO_X;
						stringIndex = STRING_IDX_YAHOO;
				  }
					else if(selImageX == parent.PROVIDER_MSN_X)
					{
						selImageX = parent.PROVIDER_AOL_X;
						stringIndex = STRING_IDX_AOL;
				  }
					else
					{
						selImageX = parent.PROVIDER_MSN_X;
						stringIndex = STRING_IDX_MSN;
				  }
				  break;
				// Right and down step forward and wrap from the third back to the first. Any x
				// that matches neither of the first two is treated as the third.
				case RIGHT:
				case DOWN:
					if(selImageX == parent.PROVIDER_AOL_X)
					{
						selImageX = parent.PROVIDER_MSN_X;
						stringIndex = STRING_IDX_MSN;
				  }
					else if(selImageX == parent.PROVIDER_MSN_X)
					{
						selImageX = parent.PROVIDER_YAHOO_X;
						stringIndex = STRING_IDX_YAHOO;
				  }
					else
					{
						selImageX = parent.PROVIDER_AOL_X;
						stringIndex = STRING_IDX_AOL;
				  }
				  break;
				case FIRE:
					// FIRE confirms the highlight by sending List.SELECT_COMMAND, which
					// commandAction treats the same as Go.
					parent.commandAction(List.SELECT_COMMAND,null);
					break;
				case KEY_BACK:
				  parent.commandAction(backKeyCommand,null);
    	}
  	}
  	
  	// Repaint runs after every key, even one that changed nothing.
  	repaint();
  }

	// enhanced method to handle softkeys, etc.
	// this returns the game action value if a recognized action,
	// otherwise a softkey/back code for the known raw key codes, or 0
	public static int getGameActionEx(Canvas whatCanvas, int aKeyCode)
	{
		int gameAction = UP;
		
		// A nonzero getGameAction result is returned as is. Only keys it does not map fall through
		// to the raw-code switch: for example, raw -6 gives 999 (SOFTKEY_LEFT), and an unknown raw
		// code returns 0.
		if((gameAction = whatCanvas.getGameAction(aKeyCode)) == 0)
		{
			switch(aKeyCode)
			{
				case -6:
					gameAction = SOFTKEY_LEFT;
					break;
				case -7:
					gameAction = SOFTKEY_RIGHT;
					break;
				case -8:
					gameAction = KEY_BACK;
					break;
			}
		}
   
	  return(gameAction);
	}
}
