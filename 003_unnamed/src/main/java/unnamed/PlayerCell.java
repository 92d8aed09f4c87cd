package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// a sports score cell

public final class PlayerCell extends FocusGrid {

	public String firstName, secondName, thirdName=null;	// image names for the cell
	public String names[] = new String[2];					// detected tags
	public String scores[] = new String[2];
	
	public byte flags[] = new byte[2];
	public int tolerances[] = new int[2];
	public String quarter, time, url;				// quarter and time end up in footer
	public int nameX, scoreX, quarterX;
	
	public boolean laidOut;					
	public BitmapFont font;
	
	public PlayerCell() {
		names[0] = names[1] = "";
		scores[0] = scores[1] = "";
		quarter="";
		time="00:00";
		flags[0] = flags[1] = 0;
		tolerances[0] = tolerances[1] = 0;
		laidOut = false;
	}
	
	/**
	 * Names fill in order: normal background, red-zone background, then status indicator. Further
	 * names overwrite the third.
	 */
	public final void setImageId(String img) {
		if (null == firstName)
			firstName = img;
		else if (null == secondName)
			secondName = img;
		else
			thirdName = img; // status indicator image
	}
	
	public final void paintSelf(Graphics g) {

		// Layout runs lazily on the first paint, once the default font and final size are known.
		if (!laidOut) {
			layout();
		}
		
		// paint the background image
		int y = super.y+offsetY;
		String pictureName;

		Image bgImage = findImage(thirdName);
		if (null != firstName) {

			if (0 < ((flags[0] & 0x01) | (flags[1] & 0x01))) {
				// a red zone on either side: use secondary name
				pictureName = secondName;
			} else {
				// use primary name
				pictureName = firstName;
			}

			Image image = findImage(pictureName);
			if (null != image) {
				int minX = super.x+this.offsetX;
				int minY = super.y+this.offsetY;
			    int width = image.getWidth();
			    int height = image.getHeight();
			    int maxX = minX + super.width;
			    int maxY = minY + super.height;
				// Tiles the image from the padded origin. For example, a 40-wide image in a
				// 100-wide cell is drawn at offsets 0, 40 and 80, and the last tile runs past the
				// edge.
				for (int rowY = minY; rowY < maxY; rowY += height) {
					for (int x = minX; x < maxX; x += width) {
						g.drawImage(image, x, rowY, Graphics.LEFT | Graphics.TOP);
					}
				}
			}
		}
		// gap is also the top margin above the first line.
		y += gap;
		
		// output first line (away)
		g.setColor(0xFFFFFF);
		// Index 1 is away and index 0 is home. The indicator shows for ball (0x04) or red zone
		// (0x01).
		if (0 != ((flags[1] & 0x04) | (flags[1] & 0x01))
			&& null != bgImage) {
			// draw the status indicator beside the score
			g.drawImage(bgImage, centerX(bgImage.getWidth()), y,
					Graphics.LEFT | Graphics.TOP);
		}

		font.drawString(g, names[1], nameX, y, Graphics.LEFT | Graphics.TOP);
		(((flags[1] & 0x02) != 0) ? BaseCanvas.yellowFont : font).drawString(g, scores[1], scoreX, y, Graphics.TOP | Graphics.RIGHT);

		y += font.height + gap;	// newline
	

		/// output 2nd line (home)
		if (0 != ((flags[0] & 0x04) | (flags[0] & 0x01))
			&& null != bgImage){
			// draw the status indicator beside the score
			g.drawImage(bgImage, centerX(bgImage.getWidth()), y, Graphics.LEFT | Graphics.TOP);
		}

		font.drawString(g, names[0], nameX, y, Graphics.LEFT | Graphics.TOP);
		(((flags[0] & 0x02) != 0) ? BaseCanvas.yellowFont : font).drawString(g, scores[0], scoreX, y, Graphics.TOP | Graphics.RIGHT);
		y += font.height + gap;

		// Footer
		font.drawString(g, time, nameX, y, Graphics.LEFT | Graphics.TOP);
		font.drawString(g, quarter, quarterX, y, Graphics.LEFT | Graphics.TOP);
		// Width and height less 1 keep the outline inside the cell.
		drawBorder(g, this.offsetX + x, this.offsetY + super.y, this.width-1, this.height-1);
		dirtyFlag = false;
	}

	/**
	 * Property names are matched case-sensitively; unknown ones are ignored.
	 */
	public final void handleCommand(String property, String value) {
		// pull out tags: AWAY/HOME and stuff
		if (property.equals("AWAY")) {
			parseTeam(value, (byte)1);
			
		} else
			if (property.equals("HOME")) {
			parseTeam(value, (byte)0);
		} else
		if (property.equals("Q")) {
			quarter = value;
		} else
		if (property.equals("TIME")) {
			time = value;
		} else
		if (property.equals("UR")) {
			//url that it goes to
			url = value;
		} else
		if (property.equals("BZCOL")) {
			// the colour is parsed but not applied
			int index = value.indexOf("0x");
			// "0xFF00" is parsed as hex "FF00"; a malformed value throws NumberFormatException to
			// the caller.
			if (0 <= index) {
				Integer.parseInt(value.substring(index + 2), 16);
			} else {
				Integer.parseInt(value);
			}
		} else
		if (property.equals("RZCOL")) {
			// the colour is parsed but not applied
			int index = value.indexOf("0x");
			if (0 <= index) {
				Integer.parseInt(value.substring(index + 2), 16);
			} else {
				Integer.parseInt(value);
			}
		}
	}
	/**
	 * Tags with empty content are skipped, and unknown tags are ignored.
	 */
	private void parseTeam(String teamHTML, byte which) {
		StringSlice s = new StringSlice(teamHTML);
		String tagname;
		
		while(null != (tagname = TagParser.readTag(s))) {
			StringSlice str = TagParser.extractBlock(s, tagname);
			String val = str.asString();
			
			if (null == val || val.equals("")) {
				continue;
				
			} else
				if (tagname.equals("NAME")) {
				names[which] = val;
			} else
				if (tagname.equals("SCORE")) {
				scores[which] = val;
				
			} else
				if (tagname.equals("RZ")) { // red zone -- score
				// Only one status bit is kept across both teams, so RZ, SC or BALL clears the
				// other side too.
				clearFlags();
				flags[which] |= 0x01;
			} else
				if (tagname.equals("SC")) { // score
				clearFlags();
				flags[which] |= 0x02;
			} else
				if(tagname.equals("BALL")) {
				clearFlags();
				flags[which] |= 0x04;
			} else
			if (tagname.equals("TOL")) {
				// TOL must be decimal text, or NumberFormatException is thrown.
				Integer v = Integer.valueOf(val);
				tolerances[which] = v;
			}
		}
	}
	private void clearFlags() {
		flags[0] = flags[1] = 0x00;
	}
	/**
	 * The key is always consumed, even when there is no URL.
	 */
	public final boolean onSoftKey(int keycode) {
		if (null != url) 
			BaseCanvas.showPage(url);

		return true; 
	}
	/**
	 * Puts the indicator left of the right-aligned score, leaving room for three digits (four
	 * above 90 pixels) plus gap and 5 pixels.
	 */
	private int centerX(int width) {
		return (this.width > 90) // wide cells leave room for four digits
			? (   scoreX
				- ((font.stringWidth("1222") + gap) + width + 5))
			: (   scoreX
				- ((font.stringWidth("122") + gap) + width + 5));
	}
	private void layout() {
		// setup quarter/time display
		font = BaseCanvas.whiteFont;
		
		// how much space between lines
		int freeHeight = height - (3 * font.height);
		// Three text lines; the leftover height is split into four gaps. For example, height 60
		// and font height 12 give 24 free and a gap of 6.
		gap = (freeHeight >= 0) ? (freeHeight/4) : 0;
		
		// Reserves the width of "WWW" for the quarter and "000" for the time. For example, width
		// 120, widths 30 and 24, gap 2 give freeWidth 62, and a quarter of that is 15.
		int w2 = font.stringWidth("WWW"); 
		quarterX = w2;
		w2 += font.stringWidth("000");
		int freeWidth = width - w2 - gap*2;
		if (freeWidth < 0) freeWidth = 0;
		// name & quarter are 25% from respective edges
		quarterX += freeWidth/4 + offsetX +x;
		nameX = freeWidth/4 + offsetX+x + gap;
		int inLine = width + offsetX+x - freeWidth/4 - gap;
		scoreX = inLine;
								
		laidOut = true;
	}
}
