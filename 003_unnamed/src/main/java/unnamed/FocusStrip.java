/*
 * Implements a strip of FocusGrid items kept in a flat list, where index names the one item that
 * receives activation, keys, releases and painting. LEFT and RIGHT step index: the old item is
 * deactivated and an L or R CMD is sent to the widget with id LRID before the new item is
 * activated. Exceptions from the current item are caught and treated as handled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

// Focus Grid that uses a strip layout instead
public final class FocusStrip extends FocusGrid {
	/**
	 * index is the current item; size counts the items added, and the moves keep index within
	 * 0..size-1.
	 */
	public int index=0, size=0;
	public Vector items;
	
	public FocusStrip() {
		items = new Vector();
	}
	public final Tile getFocusedChild(boolean x) {
		if(!x) {
			return this;
		}
		else {
			try {
				if(size > 0) {
					return ((FocusGrid)items.elementAt(index)).getFocusedChild(true);
				}
			}
			catch(Exception e) {
				return null;
			}
			return this;
		}
	}
	/**
	 * CMD moves index one step within bounds, without notifying or activating anything. FSN steps
	 * right data times, stopping at the last item and notifying each move, then reactivates the
	 * new item if the old one was selected.
	 */
	public final void handleCommand(String command, String data) {
		if(command.equals("CMD")) {
			if(data.equals("R") || data.equals("D")) {
				if(index < (size-1))
					index++;
			}
			else if(data.equals("L") || data.equals("U")) {
				if(index > 0)
					index--;
			}
			markDirty(true);
		}
		else if(command.equals("FSN")) {
			int cmd_index = Integer.parseInt(data);
			boolean active = size > 0 && ((FocusGrid)items.elementAt(index)).isReady();
			for(int i = 0; i < cmd_index; i++ ) {
				if(index >= (size-1))
					break;
				sendMove("R");
				index++;
			}
			if(active)
				setActive(true);
		}
		else
			super.handleCommand(command, data);
	}
	private void sendMove(String cmd) {
		Widget Lrid = Widget.findWidget("LRID");
		if(Lrid != null) {
			Lrid.handleCommand("CMD", cmd);
		}
		setActive(false);
		markDirty(true);
	}
	public final boolean setActive(boolean x) {
		boolean res = true;
		try {
			if(size > 0)
				res = ((FocusGrid)items.elementAt(index)).setActive(x);
		}
		catch(Exception e) {
			res = true;
		}
		markDirty(false);
		return res;
	}
	public final void addChild(Tile child) {
		if(index < 0)
			index = 0;
		items.addElement(child);
		size++;
	}
	/**
	 * With no items every key counts as handled. At either end the arrow falls through to the
	 * current item.
	 */
	public final boolean canAccept(int key) {
		boolean res = false;
		int key_action = BaseCanvas.instance.keyActionFor(key);
		if(size == 0)
			return true;
		switch(key_action) {
		case Canvas.LEFT:
			if(index <= 0)
				break;
			sendMove("L");
			index--;
			setActive(true);
			return true;
		case Canvas.RIGHT:
			if(index >= (size-1))
				break;
			sendMove("R");
			index++;
			setActive(true);
			return true;
		}
		try {
			if(size > 0) {
				res = ((FocusGrid)items.elementAt(index)).canAccept(key);
			}
		}
		catch(Exception e) {
			res = true;
		}
		markDirty(true);
		return res;
	}
	public final boolean onKeyRelease(int key) {
		boolean res = true;
		try {
			if(size > 0) 
				res = ((FocusGrid)items.elementAt(index)).onKeyRelease(key);
		}
		catch(Exception e) {
			res = true;
		}
		return res;
	}
	/**
	 * Paints only the current item; returns true when the strip is empty or when painting throws.
	 */
	public final boolean paint(Graphics g, boolean dirty) {
		dirtyFlag = false;
		try {
			if(size > 0)
				return ((FocusGrid)items.elementAt(index)).paint(g, dirty);
		}
		catch(Exception e) {
			return true;
		}
		return true;
	}
}
