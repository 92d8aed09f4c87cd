/*
 * Keeps a list of pages and hands selection, key presses, key releases and painting to the one
 * page at pageIndex, casting it to GridPanel each time. The LEFT and RIGHT game actions, the CMD
 * attribute and the FSN attribute move pageIndex, always staying within 0 to pageCount - 1. Key
 * and FSN moves first send the same direction to the widget registered as "LRID" and deselect the
 * old page, then step pageIndex and select the new page. An exception from a page, such as a
 * failed cast, is caught and replaced by a fixed result.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * Pages live in items, not in the inherited rows. Only the page at pageIndex gets key presses, releases
 * and painting.
 */
public final class CarouselPanel extends GridPanel{
	/**
	 * Pages in the order they were added; each one is cast to GridPanel when it is used.
	 */
	public Vector items;
	public int pageIndex;
	/**
	 * Kept equal to items.size(); only addItem increases it.
	 */
	public int pageCount;
	
	public  CarouselPanel () {
		items = new Vector();
		pageIndex = 0;
		pageCount = 0;
	}
	
	/**
	 * With childSel false the carousel returns itself. Otherwise it returns the current page's
	 * deep selection, or null if reaching the page throws.
	 */
	public final Selectable getSelectedItem(boolean childSel) {
		Selectable ret = this;

		if (!childSel)
			return this;

		try {
			if (pageCount > 0)
				ret = 
					((GridPanel) items.elementAt(pageIndex)).getSelectedItem(true);
		} catch (Exception e) {
			return null;
		}
		return ret;
	}
	
	public final void setAttribute(String key, String value) {
		if (key.equals("CMD")) {
			// Moves one page with no overflow: with pageCount 3, "R" at pageIndex 2 is ignored.
			// Unlike key moves, it neither notifies LRID nor changes which page is selected.
			if (value.equals("R") && pageIndex < pageCount - 1)
				pageIndex++;
			else if (value.equals("L") && pageIndex > 0)
				pageIndex--;

			requestRepaint(true);

			return;
		} else if (key.equals("FSN")) {
			// Advances up to sn pages and stops early at the last one: "5" with pageIndex 0 and
			// pageCount 3 moves twice. A value that is not a number throws NumberFormatException.
			int sn = Integer.parseInt(value);
			for (int i = 0; i < sn; i++) {
				if (pageIndex >= pageCount - 1)
					return;
				
		        // sendCommand deselects the old page before pageIndex changes, and
		        // setSelected(true) then selects the new page.
		        sendCommand("R");
		        pageIndex++;
		        setSelected(true);
			}
			
			return;
		}

		super.setAttribute(key, value);
	}
	
	/**
	 * Passes the direction to the widget registered as "LRID" if one exists, then deselects the
	 * current page.
	 */
	private void sendCommand(String command) {
		Widget wdg;

		wdg = Widget.find("LRID");
		if (null != wdg)
			wdg.setAttribute("CMD", command);

	    setSelected(false);
	    requestRepaint(true);
	}
	
	/**
	 * Returns true when there are no pages or when the page call throws.
	 */
	public final boolean setSelected(boolean b) {	
		boolean ret;
		ret = true;
		try {
			if (pageCount > 0)
				ret = ((GridPanel) items.elementAt(pageIndex)).setSelected(b);
		} catch (Exception e) {
			ret = true;
		} 
		
		requestRepaint(false);
		return ret;
	}	
	
	public final void addItem(Selectable item) {
		if (pageIndex < 0)
			pageIndex = 0;
		
		items.addElement(item);	
		pageCount++;
	}
	
	public final boolean handleKey(int b) {
		boolean handled;
		handled = false;
		int ga = MainCanvas.toGameAction(b);
		
		// With no pages, every key is reported as handled.
		if (pageCount == 0) 
			return true;
		
		// Page switching takes the key only when a neighbouring page exists. At either end, LEFT
		// or RIGHT falls through to the current page's own handling.
		switch (ga) {
		case Canvas.LEFT:
			if (pageIndex > 0) {
		        sendCommand("L");
		        pageIndex--;
		   	 	setSelected(true);
		   	 	return true;	        
			}
			break;
		case Canvas.RIGHT:
			if (pageIndex < pageCount - 1) {
		        sendCommand("R");
		        pageIndex++;
		   	 	setSelected(true);
		   	 	return true;
			}
			break;
		}
		
		try { 
			if (pageCount > 0)		
				handled = ((GridPanel) items.elementAt(pageIndex)).handleKey(b);
		} catch (Exception e) {
			handled = true;
		} 
		
		requestRepaint(true);
		return handled;
	}
	
	public final boolean handleKeyRelease(int b) {
		boolean handled;
		handled = true;
		
		try { 
			if (pageCount > 0)
				handled = ((GridPanel) items.elementAt(pageIndex)).handleKeyRelease(b);
		} catch (Exception e) {
			handled = true;
		} 
		
		return handled;
	}
	
	/**
	 * Clears dirty and paints only the current page; the carousel draws nothing of its own.
	 */
	public final boolean paintChildren(Graphics g, boolean force) {
		dirty = false;
 
		try { 
			if (pageCount > 0)			
				return ((GridPanel) items.elementAt(pageIndex)).paintChildren(g, force);
			else
				return true;
		} catch (Exception e) {
			return true;
		} 
	}
}
