/*
 * Runs periodic work on one java.util.Timer that fires HeartBeatTask every heartBeatMs
 * milliseconds. The constructor must run before the static methods, since it creates the entries
 * table and the timer they use. heartBeat holds the timer's lock and takes one of two paths. It
 * either calls BaseCanvas.onTimer every beat and ticks each TimedItem in entries, or, while
 * current is set and not paused, calls onTimer only when current's tick returns true. pause stops
 * entry ticks but not onTimer; stop, restart and setInterval cancel or replace the timer.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;

public final class TimerManager
{
	/**
	 * Copied from Config once at class initialization and replaced by setInterval; each beat ticks
	 * items by this amount.
	 */
	public static int heartBeatMs = Config.heartBeatMs;
	public static Hashtable entries;
	public static Timer timer;
	public static boolean paused;
	public static TimedItem current;

	public TimerManager()
	{
		entries = new Hashtable();
		paused = false;
		current = null;
		timer = new Timer();
		timer.scheduleAtFixedRate(new HeartBeatTask(), Config.heartBeatMs, Config.heartBeatMs);
	}

	public static void heartBeat()
	{
		synchronized (timer)
		{
			if ((null == current) || (false != paused))
			{
				try
				{
					if (!BaseCanvas.destroyed)
					{
						BaseCanvas.onTimer();
					}
				}
				catch (Exception e)
				{
					System.out.println(new StringBuffer().append("2TimerMgr.heartBeat() - ").append(e.toString()).toString());
				}
				if ((false == paused) && (entries != null))
				{
					for (Enumeration keys = entries.keys(); keys.hasMoreElements();)
					{
						try
						{
							Object key = keys.nextElement();
							TimedItem entry = (TimedItem)entries.get(key);
							if (entry != null)
								if (entry.tick(heartBeatMs))
								{
									// A finished entry is removed before its widget's onActivate
									// runs. An exception from one entry is swallowed, so the rest
									// still tick.
									entries.remove(key);
									if ((entry != null) && (null != entry.item))
										entry.item.onActivate();
								}
						}
						catch (Exception e)
						{
						}
					}

				}

			}
			else
			{
				if (current.tick(heartBeatMs))
				{
					try
					{
						if (!BaseCanvas.destroyed)
						{
							BaseCanvas.onTimer();
						}
					}
					catch (Exception e)
					{
						System.out.println(new StringBuffer().append("1TimerMgr.heartBeat() - ").append(e.toString()).toString());
					}
					if (null != current)
						current.remaining = 1500;

				}
			}
		}
	}

	public static void setCurrent(int remaining)
	{
		if (null == current)
			current = new TimedItem(null, 0, remaining, false);
		else
			current.remaining = remaining;
	}

	public static void stop()
	{
		timer.cancel();
		timer = null;
	}

	public static void restart()
	{
		timer = new Timer();
		timer.scheduleAtFixedRate(new HeartBeatTask(), heartBeatMs, heartBeatMs);
	}

	public static void pause()
	{
		paused = true;
	}

	public static void resume()
	{
		if (paused)
		{
			paused = false;
		}
	}

	public static void clearAll()
	{
		entries.clear();
		current = null;
	}

	public static void expireEntries()
	{
		for (Enumeration keys = entries.keys(); keys.hasMoreElements();)
		{
			Object key = keys.nextElement();
			TimedItem entry = (TimedItem)entries.get(key);
			// Non-repeating entries are dropped and their widgets made unselectable, while
			// repeating ones stay; current is cleared either way.
			if (false == entry.repeating)
			{
				entry.item.selectable = false;
				entries.remove(key);
			}
		}
		current = null;
	}

	public static void addEntry(Widget item, int duration, int activateTime, boolean repeatable)
	{
		TimedItem entry = new TimedItem(item, duration, activateTime, repeatable);
		entries.put(item, entry);
	}

	public static void removeEntry(Widget item)
	{
		current = null;
		if (entries.containsKey(item))
			entries.remove(item);
	}

	public static void setInterval(int interval)
	{
		// A Timer's period cannot change, so the old timer is cancelled and a new one is scheduled
		// at the new interval.
		current = null;
		timer.cancel();
		timer = new Timer();
		heartBeatMs = interval;
		timer.scheduleAtFixedRate(new HeartBeatTask(), heartBeatMs, heartBeatMs);
	}
}
