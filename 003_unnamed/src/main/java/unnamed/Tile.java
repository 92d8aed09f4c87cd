/*
 * Base for focusable widgets. It paints their background and outline in colours chosen from the
 * enabled, selected and keepFocus state, and it hands the active state between two tiles. A colour
 * field below zero counts as unset and is skipped. Every swap path calls the subclass's setActive
 * only after checking canAct.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Tile extends Widget
{
	public boolean enabled=true;			// Whether this tile can be interacted with
	public boolean selected=false;			// This tile is currently considered "selected"
	public static int scale=1;
	
	/**
	 * Makes first active and second inactive when both can act; the results of setActive are
	 * ignored.
	 */
	public static boolean exchange(Tile first,Tile second)
	{
		if(isLocked())
			return first.trySwapWith(second);
		if(Tile.isLocked())
			return second.trySwapReverse(first);
		if(!first.canAct()||!second.canAct())
			return false;
		first.setActive(true);
		second.setActive(false);
		return true;
	}

	public abstract boolean setActive(boolean active);
	public abstract boolean isReady();
	public abstract boolean canAct();
	public abstract boolean canAccept(int key);
	public abstract boolean onKeyRelease(int key);

	public static boolean isLocked() 
	{
		return false;
	}

	public final void paintBackground(Graphics g)
	{
		paintFill(g,x+offsetX,y+offsetY,width,height);
	}
	public final void paintFill(Graphics g, int x1, int y1, int w1, int h1)
	{
		int fillColor=-1, borderColor=-1;
		// Selected colours apply only to an enabled, focused tile, so an enabled tile without
		// focus falls to the normal colours.
		if(isEnabled() && (selected || keepFocus)){
			if(selectedFillColor >= 0) fillColor=selectedFillColor;
			if(selectedBorderColor >= 0) borderColor=selectedBorderColor;
		}else{
			// A selected or keepFocus tile that is disabled uses the alt colours.
			if(selected || keepFocus){
				if(altFillColor >= 0) fillColor=altFillColor;
				if(altBorderColor >= 0) borderColor=altBorderColor;
			}else{
				if(normalFillColor >= 0) fillColor=normalFillColor;
				if(normalBorderColor >= 0) borderColor=normalBorderColor;
			}
		}
		if(fillColor >= 0 && borderColor >= 0){
			// both colours set: draw a gradient between them, vertical when alignment is "V"
			String x=new StringBuffer().append("000000").append(Integer.toHexString(fillColor)).toString();
			String y=new StringBuffer().append("000000").append(Integer.toHexString(borderColor)).toString();
			int r=Integer.parseInt(x.substring(x.length()-6,x.length()-4),16);
	        int gr=Integer.parseInt(x.substring(x.length()-4,x.length()-2),16);
	        int b=Integer.parseInt(x.substring(x.length()-2,x.length()-0),16);
	        int r2=Integer.parseInt(y.substring(y.length()-6,y.length()-4),16);
	        int gr2=Integer.parseInt(y.substring(y.length()-4,y.length()-2),16);
	        int b2=Integer.parseInt(y.substring(y.length()-2,y.length()-0),16);
	        if(!alignment.equals("V"))
	        {
		        // Integer division moves each channel from the fill colour toward the border
		        // colour without quite reaching it: r=0, r2=255, w1=4 gives 0, 63, 127, 191.
		        for(int i=x1;i<x1+w1;i++){
		        	g.setColor(
		        			r+(r2-r)*(i-x1)/w1, 
		        			gr+(gr2-gr)*(i-x1)/w1, 
		        			b+(b2-b)*(i-x1)/w1);
		        	g.drawLine(i,y1,i,y1+h1-1);	        	
		        }
	        }
	        else
	        {
	        	for(int i=y1;i<y1+h1;i++){
		        	g.setColor(
		        			r+(r2-r)*(i-y1)/h1, 
		        			gr+(gr2-gr)*(i-y1)/h1, 
		        			b+(b2-b)*(i-y1)/h1);
		        	g.drawLine(x1,i,x1+w1-1,i);	        	 
		        }
	        }
		}else if(fillColor >= 0){
			// With only a fill colour the area is filled solidly, rounded when cornerRadius is
			// positive.
			g.setColor(fillColor);
			if(cornerRadius > 0)
				g.fillRoundRect(x1,y1,w1,h1,cornerRadius,cornerRadius);
			else
				g.fillRect(x1,y1,w1,h1);
		}
	}

	public final void paintBorder(Graphics g)
	{
		// The rectangle starts one pixel up and left and spans width+1 pixels, so it surrounds the
		// content area.
		drawBorder(g,x+offsetX-1,y+offsetY-1,width+1,height+1);
	}
	
	public final void drawBorder(Graphics g, int x, int y, int width, int height)
	{
		// The caller's colour is restored at the end.
		int prev=g.getColor();
		int borderColor=-1;
		if(isEnabled() && (selected || keepFocus)){
			if(selectedOutlineColor >= 0) borderColor=selectedOutlineColor;
		}else{
			if(selected || keepFocus){
				if(altOutlineColor >= 0) borderColor=altOutlineColor;
			}else{
				if(normalOutlineColor >= 0) borderColor=normalOutlineColor;
			}
		}
		if(borderColor >= 0){
			g.setColor(borderColor);
			if(cornerRadius > 0)
				g.drawRoundRect(x,y,width,height,cornerRadius,cornerRadius);
			else
				g.drawRect(x,y,width,height);
		}else if(bottomLineColor >= 0){
			// Without an outline colour, an optional underline runs along the bottom edge, inset
			// at both ends.
			g.setColor(bottomLineColor);
			g.drawLine(x+1,y+height,x+width-2,y+height);
		}
		g.setColor(prev);
	}

	public final boolean trySwapWith(Tile tile)
	{
		if(!enabled || !tile.enabled)
			return false;
		if(!canAct()||!tile.canAct())
			return false;
		setActive(true);
		tile.setActive(false);
		return true;
	}

	/**
	 * Mirrors trySwapWith but activates the given tile instead of this one.
	 */
	public final boolean trySwapReverse(Tile tile)
	{
		if(!enabled || !tile.enabled)
			return false;
		if(!canAct()||!tile.canAct())
			return false;
		setActive(false);
		tile.setActive(true);
		return true;
	}
}
