/*
 * Draws an image as a widget. It shows the focus image when the box is selected or keepFocus and
 * that path is non-blank, and it paints the tile background when findImage returns null. fillMode
 * 0 places one image at the anchor point, mode 2 tiles it across the box, and other modes draw
 * only the border. A disabled box returns true from fire and soft-key events without passing them
 * to the superclass.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageBox extends ActionItem
{
	public String imagePath;
	public String altImagePath=null;
	public int fillMode;
	
	public ImageBox()
	{
		anchor=0;
	}

	public final void setImageId(String path)
	{
		imagePath=path;
	}
	public final void setFocusImageId(String path)
	{
		altImagePath=path;
	}
	public final void setImageMode(int mode)
	{
		fillMode=mode;	
	}

	public final void handleCommand(String cmd, String value)
	{
		if (cmd.equals("IMMD"))
		{
			fillMode =Integer.parseInt(value);
		}
		else if (cmd.equals("NIID"))
		{
			findImage(imagePath);
			findImage(value);
			imagePath=value;
			findImage(value);
		}
		else
		{
			super.handleCommand(cmd,value);
		}
	}

	public final boolean onFire(int flags)
	{
		if (!enabled)
			return true;
		else
			return super.onFire(flags);
	}

	public final boolean onSoftKey(int key)
	{
		if (!enabled)
			return true;
		else
			return super.onSoftKey(key);
	}

	public final void paintSelf(Graphics g)
	{
		Image img=findImage((!(selected||keepFocus) || altImagePath==null || altImagePath.trim().equals(""))?
				imagePath:altImagePath);
		int imgX=x+offsetX,imgY=y+offsetY;
		int imgW=width,imgH=height;
		if (null==img)
		{
			paintBackground(g);
		}
		else
		{
			switch (fillMode)
			{
			case 0:
				if (anchor != -1)
				{
					imgX=x+offsetX;
					imgY=y+offsetY;
					if (0<(anchor & Graphics.LEFT))
					{
						imgX+=padding;
					}
					else if (0<(anchor & Graphics.HCENTER))
					{
						imgX+=width/2;
					}
					else if (0<(anchor & Graphics.RIGHT))
					{
						imgX+=width-padding;
					}
					if (0<(anchor & Graphics.TOP))
					{
						imgY+=padding;
					}
					else if (0<(anchor & Graphics.VCENTER))
					{
						imgY+=height/2;
					}
					else if (0<(anchor & Graphics.BOTTOM))
					{
						imgY+=height-padding;
					}
					g.drawImage(img,imgX,imgY,anchor);
					// For centred anchors, the drawn image's top-left corner is worked out again
					// so the border frames the image: a width of 100 puts imgX 50 past the origin,
					// and a 40-wide image moves it back to 30.
					if ((anchor & Graphics.HCENTER)!=0)
						imgX-=img.getWidth()/2;
					if ((anchor & Graphics.VCENTER)!=0)
						imgY-=img.getHeight()/2;
				}
				else
				{
					g.drawImage(img,imgX,imgY,Graphics.TOP|Graphics.LEFT);
				}
				// The border in mode 0 takes the image's own size, while mode 2 and other modes
				// keep the full box size.
				imgW=img.getWidth();
				imgH=img.getHeight();
				break;
			case 2:
				int w=img.getWidth();
				int h=img.getHeight();
				// Copies are laid from the top-left in steps of the image size until the row and
				// column starts pass the box's height and width.
				for (int i=imgY;i<imgY+height;i+=h)
				{
					for (int j=imgX;j<imgX+width;j+=w)
					{
						g.drawImage(img,j,i,Graphics.TOP|Graphics.LEFT);
					}
				}
				break;
			default:
				break;
			}
		}
		drawBorder(g,imgX-1,imgY-1,imgW+1,imgH+1);
		dirtyFlag=false;
	}
	
}
