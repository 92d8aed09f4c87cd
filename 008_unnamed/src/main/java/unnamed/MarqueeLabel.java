/*
 * A label that draws a background image and then, clipped to a rectangle given by the TX
 * attribute, a foreground image that moves 2 pixels sideways on each paint and bounces between two
 * limits. The start image is used while moving right and the end image while moving left. The
 * caller's clip is saved before the clipped drawing and restored after it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MarqueeLabel extends Widget {
	private String imageName ;
	private String imageNameStart;
	private String imageNameEnd;
	/**
	 * Scroll area as x, y, width and height, relative to the label.
	 */
	private int[] bounds;
	private int scrollDistance;
	private int scrollX;
	
	private boolean movingRight;

	public MarqueeLabel (){
		super();
		bounds = new int[4];
		scrollX = 0;
		movingRight = true;
	}

	/**
	 * Successive calls set the background, then the start image, then the end image; any later
	 * call replaces the end image.
	 */
	public final void setImageName(String imageName) {
		if (null == this.imageName) {
			this.imageName = imageName;
		} else if (null == imageNameStart) {
			imageNameStart = imageName;
		} else {
			imageNameEnd = imageName;
		}
	}
	
	/**
	 * TX holds four comma-separated clip bounds followed by the scroll distance.
	 */
	public final void setAttribute(String key, String value) {	
		// "10,5,100,20,30" gives bounds {10,5,100,20} and scrollDistance 30, and scrollX starts at
		// -20. With fewer than four commas, the remaining bounds keep their values and the rest of
		// the string is read as the distance.
		if (key.equals("TX")) {
			int start = 0;
			int end = value.indexOf(",");

			for (int x = 0; x < 4 && 0 <= end; x++) {
				bounds[x] = Integer.parseInt(value.substring(start, end));
				start = end + 1;
				end = value.indexOf(",",start);
			}
			
			scrollDistance = Integer.parseInt(value.substring(start));
			scrollX = bounds[0] - scrollDistance;
		} else {
			super.setAttribute(key, value);
		}
	}
	
	public final void resetScroll() {
		scrollX = bounds[0] - scrollDistance;
	}

	public final boolean paintChildren(Graphics g, boolean force){
		Image image;
		int clipX, clipY, clipWidth, clipHeight;
		
		image = loadImage(imageName);
		
		if (null != image)
			g.drawImage(image, x + offsetX, y + offsetY, Graphics.LEFT | Graphics.TOP);
		
		// The direction is checked before each step. With those bounds, the image turns back after
		// reaching 112 and again after reaching -22.
		if (scrollX > bounds[0] + bounds[2])
			movingRight = false;
		else if(scrollX < bounds[0] - scrollDistance)
			movingRight = true;

		clipX = g.getClipX();
		clipY = g.getClipY();
		clipWidth = g.getClipWidth();
		clipHeight = g.getClipHeight();

		g.setClip(x + offsetX + bounds[0], y + offsetY + bounds[1], bounds[2], bounds[3]);

		if (movingRight)
		{
			scrollX += 2;
			image = loadImage(imageNameStart);
		}
		else
		{
			scrollX -= 2;
			image = loadImage(imageNameEnd);
		}

		if (null != image)
			g.drawImage(image, x + offsetX + scrollX, y + offsetY + bounds[1], Graphics.LEFT | Graphics.TOP);
		else {
			// Without an image, a grey bar runs from the area's left edge to scrollX; MIDP draws
			// nothing when the width is 0 or less.
			g.setColor(0x999999);
			g.fillRect(x + offsetX + bounds[0], y + offsetY + bounds[1], scrollX - bounds[0], bounds[3]);
		}
		
		g.setClip(clipX, clipY, clipWidth, clipHeight);

		// Returns force unchanged, whatever was drawn.
		return force;
	}
}
