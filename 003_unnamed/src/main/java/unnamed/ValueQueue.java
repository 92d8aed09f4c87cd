/*
 * Holds three static first-in, first-out queues of images, longs and ints shared across the
 * program; init must run before any push, since it creates the vectors. Each pop first drops the
 * oldest entries until at most timeoutWindow remain, then removes and returns the oldest one. An
 * empty queue yields null, Long.MAX_VALUE or 0 instead.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class ValueQueue
{
	private static Vector images;
	private static Vector longs;
	private static Vector ints;
	public static void init() {
		images = new Vector();
		longs  = new Vector();
		ints   = new Vector();
	}

	public static void pushLong(long l)  { longs.addElement(new Long(l)); }
	public static void pushInt(int i)    { ints.addElement(new Integer(i)); }
	public static void pushImage(Image i){ images.addElement(i); }

	public static Image popImage(int timeoutWindow) {
		Image out = null;
		try {
			// For example, with five images and a window of 2, the three oldest are dropped, the
			// fourth is returned and one remains; a window of 0 empties the queue and returns
			// null.
			while (images.size() > timeoutWindow) {
				images.removeElementAt(0);
			}
			if (images.size() > 0) {
				out = (Image) images.firstElement();
				images.removeElementAt(0);
			}
		}
		catch (Exception e) { }
		return out;
	}

	public static long popLong(int timeoutWindow) {
		Long curr = new Long(Long.MAX_VALUE);
		try {
			if (longs.size() > 0) {
				// With a window of 0, every entry is dropped and firstElement then throws. The
				// catch turns that into the default Long.MAX_VALUE.
				while (longs.size() > timeoutWindow) {
					longs.removeElementAt(0);
				}
				curr = (Long) longs.firstElement();
				longs.removeElementAt(0);
			}
		}
		catch (Exception e) { }
		return curr.longValue();
	}

	public static int popInt(int timeoutWindow) {
		Integer curr = new Integer(0);
		try {
			if (ints.size() > 0) {
				// As with longs, a window of 0 drops every entry and the default 0 is returned.
				while (ints.size() > timeoutWindow) {
					ints.removeElementAt(0);
				}
				curr = (Integer) ints.firstElement();
				ints.removeElementAt(0);
			}
		}
		catch (Exception e) { }
		return curr.intValue();
	}

	// Returns the oldest queued long without removing it.
	public static long peekLong() {
		Long curr = new Long(Long.MAX_VALUE);
		try {
			if (longs.size() > 0) {
				curr = (Long) longs.firstElement();
			}
		} catch (Exception e) { }
		return curr.longValue();
	}

	/**
	 * Empties all three queues but keeps the vectors, so no new init is needed.
	 */
	public static void clearAll() {
		images.removeAllElements();
		longs.removeAllElements();
		ints.removeAllElements();
	}
};

// vim:et:ts=3:sw=3:nosi:ai
