/*
 * Draws a football scoreboard: two team bars in the outer thirds with a logo or name and a score,
 * and a middle column with clock, quarter, ball position, a possession icon, timeouts and
 * down-and-distance. setAttribute and setImageName fill in its text, colors, URLs and image names.
 * layout turns the size and font into cached coordinates, and paint rebuilds them only when
 * laidOut is false, which setSize and a font change force. LEFT and RIGHT keys set activeTeam,
 * which picks the highlighted bar and the URL that onKeyUp opens.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class DownDistanceView extends ScoreView
{
	public String secondUrl;
	public String firstUrl;
	public String ballImageName;
	public String leftImageName;
	public String rightImageName;
	public String downText;
	public String toGoText;
	public String ballOnText;
	
	/**
	 * Names must match exactly, and unknown names are ignored. AWAY fills team slot 1 and HOME
	 * fills slot 0, the slots paint draws in the left and right bars.
	 */
	public final void setAttribute(String name, String value)
	{
		if (name.equals("AWAY"))
			setTeam(value, (byte)1);
		else if (name.equals("HOME"))
			setTeam(value, (byte)0);
		else if (name.equals("Q"))
			super.quarter = value;
		else if (name.equals("TIME"))
			super.clock = value;
		else if (name.equals("BO"))
			ballOnText = value;
		else if (name.equals("DOWN"))
			downText = value;
		else if (name.equals("TOGO"))
			toGoText = value;
		else if (name.equals("ACOL"))
		{
			// A value containing 0x is read as hex from after the prefix, so "0x00FF00" gives
			// 65280; otherwise it is read as decimal. Malformed text, or hex above 7FFFFFFF,
			// throws NumberFormatException to the caller.
			int colorIndex = value.indexOf("0x");
			if (colorIndex < 0)
				awayColor = Integer.parseInt(value);
			else
				awayColor = Integer.parseInt(value.substring(colorIndex + 2), 16);
		}
		else if (name.equals("HCOL"))
		{
			int colorIndex = value.indexOf("0x");
			if (colorIndex < 0)
				homeColor = Integer.parseInt(value);
			else
				homeColor = Integer.parseInt(value.substring(colorIndex + 2), 16);
		}
		else if (name.equals("UR"))
		{
			// The first UR value becomes firstUrl, and every later one overwrites secondUrl.
			if (this.firstUrl == null)
				this.firstUrl = value;
			else
				this.secondUrl = value;
		}
		else if (name.equals("FNTNM"))
		{
			super.font = MainCanvas.getStyleByName(value);
			// A new font changes the row heights, so the next paint must lay out again.
			super.laidOut = false;
		}
	}
	
	/**
	 * Opens firstUrl when activeTeam is 0 and secondUrl when it is 1. It returns true even when no
	 * URL is set, so the key still counts as handled.
	 */
	public final boolean onKeyUp(int index)
	{
		String url;
		if (activeTeam == 0)
		{
			if (null == firstUrl)
				return true;
			url = firstUrl;
		}
		else
		{
			if (null == secondUrl)
				return true;
			url = secondUrl;
		}
		MainCanvas.loadUrl(url);
		return true;
	}
	
	public final boolean handleKey(int keyCode)
	{
		boolean result = false;
		// RIGHT selects team 1 and LEFT selects team 0. Each reports handled and repaints
		// only when the selection actually changes; other actions go to the base view.
		switch (MainCanvas.toGameAction(keyCode))
		{
			case Canvas.RIGHT:
				if (activeTeam == 0)
				{
					activeTeam = 1;
					dirty = true;
					result = true;
				}
				break;
			case Canvas.LEFT:
				if (activeTeam == 1)
				{
					activeTeam = 0;
					dirty = true;
					result = true;
				}
				break;
			default:
				result = super.handleKey(keyCode);
		}
		return result;
	}
	
	public final void setSize(int width, int height)
	{
		super.setSize(width, height);
		// The cached coordinates depend on width and height, so they are recomputed on the next
		// paint.
		super.laidOut = false;
	}
	/**
	 * Names are assigned by call order: the first call sets leftImageName, the second sets
	 * rightImageName, and every later call replaces ballImageName.
	 */
	public final void setImageName(String teamName)
	{
		if (null == leftImageName)
		{
			leftImageName = teamName;
			return;
		}
		if (rightImageName == null)
		{
			rightImageName = teamName;
			return;
		}
		ballImageName = teamName;
	}
	
	public final void paint(Graphics graphics)
	{
		// A null bar image falls back to the team name, and a null ballImage skips the possession
		// icon.
		Image leftImage = loadImage(leftImageName);
		Image rightImage = loadImage(rightImageName);
		Image ballImage = loadImage(ballImageName);
		int midX;
		if (!super.laidOut)
			layout();
		// Clears the whole view to black before the bars and the middle column are drawn over it.
		graphics.setColor(0);
		graphics.fillRect(super.offsetX + this.x, super.offsetY + super.y, super.width, super.height);
		
		graphics.setColor(awayColor);
		// Each bar is split in half, upper half in the team color and lower half darker. The lower
		// height is height - height / 2, so odd heights leave no gap: 41 gives 20 and
		// 21.
		graphics.fillRect(super.offsetX + this.x, super.offsetY + super.y, super.width / 3, super.height / 2);
		graphics.setColor(DisplayUtils.darker(awayColor));
		graphics.fillRect(super.offsetX + this.x, super.offsetY + super.y + super.height / 2, super.width / 3, super.height - super.height / 2);
		if (rightImage != null)
		{
			// An image taller than half the bar hangs from the top, one padding down, with anchor
			// TOP|HCENTER (17). A shorter one is centered a quarter of the way down with
			// HCENTER|VCENTER (3).
			if (rightImage.getHeight() > super.height / 2)
				graphics.drawImage(rightImage, super.offsetX + this.x + imageOffset, super.padding + super.offsetY + super.y, 17);
			else
				graphics.drawImage(rightImage, super.offsetX + this.x + imageOffset, super.offsetY + super.y + super.height / 4, 3);
		}
		else
			this.font.drawString(graphics, teamNames[1], imageOffset + super.offsetX + this.x, timeoutY, 17);
		// The small font gets the large score font, shifted 5 pixels below ballOnY; any other font
		// gets the huge score font at ballOnY.
		if (this.font == MainCanvas.smallWhiteFont)
			MainCanvas.largeWhiteFont.drawString(graphics, teamScores[1], super.offsetX + this.x + imageOffset, ballOnY + 5, 3);
		else
			MainCanvas.hugeWhiteFont.drawString(graphics, teamScores[1], super.offsetX + this.x + imageOffset, ballOnY, 3);
		// The border is highlighted only while the view is focused and this bar's team is active;
		// activeTeam 0 highlights this left bar.
		if (super.focused && activeTeam == 0)
			graphics.setColor(-4474112);
		else
			graphics.setColor(-6710887);
		graphics.drawRect(super.offsetX + this.x, super.offsetY + super.y, super.width / 3 - 1, super.height - 1);
		
		graphics.setColor(homeColor);
		// rightBarX already includes offsetX and x from layout().
		graphics.fillRect(rightBarX, super.offsetY + super.y, super.width / 3, super.height / 2);
		graphics.setColor(DisplayUtils.darker(homeColor));
		graphics.fillRect(rightBarX, super.offsetY + super.y + super.height / 2, super.width / 3, super.height - super.height / 2);
		if (leftImage != null)
			graphics.drawImage(leftImage, rightBarX + imageOffset, super.padding + super.offsetY + super.y, 17);
		else
			this.font.drawString(graphics, teamNames[0], rightBarX + imageOffset, timeoutY, 17);
		if (this.font == MainCanvas.smallWhiteFont)
			MainCanvas.largeWhiteFont.drawString(graphics, teamScores[0], rightBarX + imageOffset, ballOnY + 5, 3);
		else
			MainCanvas.hugeWhiteFont.drawString(graphics, teamScores[0], rightBarX + imageOffset, ballOnY, 3);
		
		if (super.focused && activeTeam == 1)
			graphics.setColor(-4474112);
		else
			graphics.setColor(-6710887);
		graphics.drawRect(rightBarX, super.offsetY + super.y, super.width / 3 - 1, super.height - 1);
		
		// midX is the horizontal center of the view and the HCENTER anchor for all middle-column
		// text.
		midX = (super.width / 2) + this.x + super.offsetX;
		int boxY = super.offsetY + super.y;
		graphics.setColor(-12566464);
		// Fills the gap between the two bars for one header row, boxHeight tall.
		graphics.fillRect(leftBarX + 1, boxY, rightBarX - leftBarX - 1, boxHeight);
		
		graphics.setColor(~0);
		// The small font puts clock and quarter on one line, dropping a quarter that is empty or a
		// single space. Other fonts put the quarter on its own line in yellowFont.
		if (this.font == MainCanvas.smallWhiteFont)
		{
			if (super.quarter.length() > 0 && (!super.quarter.equals(" ")))
				this.font.drawString(graphics, super.clock + " " + super.quarter, midX, boxY + super.padding, 17);
			else
				this.font.drawString(graphics, super.clock, midX, boxY + super.padding, 17);
			boxY += boxHeight + super.padding;
		}
		else
		{
			this.font.drawString(graphics, super.clock, midX, boxY + super.padding, 17);
			boxY += boxHeight + super.padding;
			MainCanvas.yellowFont.drawString(graphics, super.quarter, midX, boxY, 17);
			boxY += MainCanvas.yellowFont.height + super.padding;
		}
		// This is the height left from the current row to the view bottom, less one, because
		// drawRect covers height plus one pixels.
		int height = (super.height - (boxY - super.y - super.offsetY)) - 1;
		
		graphics.setColor(-12566464);
		graphics.fillRect(leftBarX + 2 * super.padding, boxY, (rightBarX - leftBarX) - 4 * super.padding,
				this.font.height + 1 * super.padding);
		graphics.setColor(-65536);
		graphics.drawRect(leftBarX + 2 * super.padding, boxY, (rightBarX - leftBarX) - 4 * super.padding,
				height);
		
		this.font.drawString(graphics, "Ball On:", midX, boxY + 1 * super.padding, 17);
		// Advances past the label by the whiteFont height plus three paddings.
		boxY += MainCanvas.whiteFont.height + 3 * super.padding;
		
		if (this.font == MainCanvas.smallWhiteFont && ballImage != null)
		{
			this.font.drawString(graphics, ballOnText, midX, boxY + super.padding, 3);
			// the ball is drawn on the side of the team whose flags are set
			if ((possessionFlags[0] & (1 | 4)) != 0)
			{
				// When bit 1 or 4 is set for slot 0, the ball sits at the right bar's inner edge,
				// anchored VCENTER|RIGHT (10); for slot 1 it sits at the left bar's edge, anchored
				// VCENTER|LEFT (6).
				int x = (rightBarX - 2 * super.padding);
				graphics.drawImage(ballImage, x, boxY + super.padding, 10);
			}
			else if ((possessionFlags[1] & (1 | 4)) != 0)
			{
				int x = leftBarX + 2 * super.padding;
				graphics.drawImage(ballImage, x, boxY + super.padding, 6);
			}
		}
		else
			this.font.drawString(graphics, ballOnText, midX, boxY + super.padding, 17);
		if (this.font == MainCanvas.smallWhiteFont)
			boxY += MainCanvas.whiteFont.height;
		else
			boxY += (super.padding + MainCanvas.whiteFont.height);
		graphics.setColor(-65536);
		graphics.drawLine(leftBarX + 2 * super.padding, boxY, rightBarX - 2 * super.padding, boxY);
		// With whiteFont the ball goes below the red line, anchored TOP|RIGHT (24) or TOP|LEFT
		// (20). The rows below move down by its height plus three paddings even when neither slot
		// has the flags.
		if (this.font == MainCanvas.whiteFont && ballImage != null)
		{
			if ((possessionFlags[0] & (1 | 4)) != 0)
				graphics.drawImage(ballImage, rightBarX - 2 * super.padding, boxY + super.padding, 24);
			else if ((possessionFlags[1] & (1 | 4)) != 0)
				graphics.drawImage(ballImage, leftBarX + 2 * super.padding, boxY + super.padding, 20);
			boxY += ballImage.getHeight() + 3 * super.padding;
		}
		// Timeout boxes appear only for fonts other than the small one, with the left box in
		// awayColor and the right box in homeColor.
		if (this.font != MainCanvas.smallWhiteFont)
		{
			graphics.setColor(awayColor);
			// Each box is as wide as "33" in the current font, from layout, and starts one padding
			// above boxY so the count drawn at boxY sits inside.
			graphics.fillRect(leftBarX + 3 * super.padding, (boxY - super.padding), timeoutBoxWidth,
					this.font.height + super.padding);
			graphics.setColor(-6710887);
			graphics.drawRect(leftBarX + 3 * super.padding, (boxY - super.padding), timeoutBoxWidth,
					this.font.height + super.padding);
			
			graphics.setColor(homeColor);
			graphics.fillRect((rightBarX - 3 * super.padding) - timeoutBoxWidth, (boxY - super.padding),
					timeoutBoxWidth, this.font.height + super.padding);
			graphics.setColor(-6710887);
			graphics.drawRect((rightBarX - 3 * super.padding) - timeoutBoxWidth, (boxY - super.padding),
					timeoutBoxWidth, this.font.height + super.padding);
			
			// Slot 1's count is left-aligned two paddings inside the left box, slot 0's is
			// right-aligned one padding inside the right box, and TOL is centered between them.
			this.font.drawString(graphics, Integer.toString(timeoutsLeft[1]), leftBarX + 5 * super.padding, boxY,
					16 | 4);
			this.font.drawString(graphics, "TOL", midX, boxY, 17);
			this.font.drawString(graphics, Integer.toString(timeoutsLeft[0]), (rightBarX - 4 * super.padding),
					boxY, 8 | 16);
		}
		// The down text, its ordinal suffix and toGoText are drawn BOTTOM|HCENTER. whiteFont keeps
		// one padding above the view bottom, while other fonts sit on the bottom edge.
		if (this.font == MainCanvas.whiteFont)
			this.font.drawString(
					graphics,
					downText + DisplayUtils.ordinalSuffix(downText) + " and " + toGoText,
					midX,
					super.y + super.offsetY + super.height - super.padding,
					32 | 1);
		else
			this.font.drawString(
					graphics,
					downText + DisplayUtils.ordinalSuffix(downText) + " and " + toGoText,
					midX,
					super.y + super.offsetY + super.height,
					32 | 1);
		// Marks the view as painted; handleKey sets dirty again when the selection changes.
		super.dirty = false;
	}
	
	/**
	 * With width 240 and zero offsets: leftBarX 80, rightBarX 160, imageOffset 40 (the center
	 * of a third-width bar). padding is always 2.
	 */
	public final void layout()
	{
		// A view with no font chosen falls back to whiteFont before any height is read.
		if (this.font == null)
			this.font = MainCanvas.whiteFont;
		super.padding = 2;
		
		rightBarX = super.width - super.width / 3 + super.offsetX + this.x;
		leftBarX = super.width / 3 + super.offsetX + this.x;
		boxHeight = this.font.height + 2 * super.padding;
		imageOffset = super.width / 6;
		timeoutBoxWidth = this.font.stringWidth("33");
		timeoutY = super.offsetY + super.y + 2 * super.padding;
		// ballOnY lies half the huge font's height plus one padding above the view bottom, and the
		// scores are centered on it.
		ballOnY = super.offsetY
				+ super.y
				+ super.height
				- ((MainCanvas.hugeWhiteFont.height / 2) + super.padding);
		super.laidOut = true;
	}
	
	/**
	 * Both bar edges are absolute x values that already include offsetX and x. rightBarX is the
	 * right bar's left edge, leftBarX is the left bar's right edge, and only layout sets them.
	 */
	public int rightBarX;
	public int leftBarX;
	public int imageOffset;
	public int ballOnY;
	public int timeoutY;
	public int boxHeight;
	/**
	 * Holds 0 or 1 and is changed only by LEFT and RIGHT in handleKey.
	 */
	public int activeTeam = 0;
	/**
	 * Both colors are 0, black, until ACOL or HCOL arrives.
	 */
	public int awayColor = 0;
	public int homeColor = 0;
	public int timeoutBoxWidth;
	
	/**
	 * The empty strings let paint concatenate the down text before any attribute arrives, and
	 * laidOut false forces layout on the first paint.
	 */
	public DownDistanceView()
	{
		downText = "";
		ballOnText = "";
		toGoText = "";
		this.leftImageName = null;
		this.rightImageName = null;
		this.ballImageName = null;
		this.secondUrl = null;
		this.firstUrl = null;
		super.laidOut = false;
	}
	
}
