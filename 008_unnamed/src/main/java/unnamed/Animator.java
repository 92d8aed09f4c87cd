package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The application heartbeat. Every beat ticks MainCanvas and counts down the widget timers, which
 * call the widget's onTimer with their slot when they run out. While a delay is set (clip frames,
 * alerts) the canvas ticks only when the delay runs out. All state is static; the constructor
 * starts the timer.
 */
public final class Animator
{
    private static int beatMs = 80;
    private static Hashtable entries;
    private static Timer timer;
    private static boolean busy;
    private static Entry current;

    /**
     * A widget timer: calls onTimer(slot) once remaining has run down.
     */
    private static final class Entry
    {
        Widget widget;
        int slot;
        int remaining;
        boolean repeating;

        Entry(Widget widget, int slot, int remaining, boolean repeating)
        {
            this.widget = widget;
            this.slot = slot;
            this.remaining = remaining;
            this.repeating = repeating;
        }

        boolean tick(int delta)
        {
            remaining -= delta;
            return remaining <= 0;
        }
    }

    public Animator()
    {
        entries = new Hashtable();
        busy = false;
        current = null;
        resume();
    }

    private static void heartBeat()
    {
        synchronized (entries)
        {
            if (null != current && !busy)
            {
                if (current.tick(beatMs))
                {
                    try
                    {
                        MainCanvas.tick();
                    }
                    catch (Exception e)
                    {
                        System.out.println("Animator.heartBeat() - " + e.toString());
                    }
                    // re-armed until the next delay or setDelay replaces it
                    if (null != current)
                        current.remaining = 1500;
                }
                return;
            }

            try
            {
                MainCanvas.tick();
            }
            catch (Exception e)
            {
                System.out.println("Animator.heartBeat() - " + e.toString());
            }

            // widget timers stand still while a menu or dialog keeps the application busy
            if (busy)
                return;
            for (Enumeration keys = entries.keys(); keys.hasMoreElements();)
            {
                try
                {
                    Object key = keys.nextElement();
                    Entry entry = (Entry) entries.get(key);
                    if (null != entry && entry.tick(beatMs))
                    {
                        // removed before the callback, so a callback that schedules again keeps its
                        // new entry
                        entries.remove(key);
                        entry.widget.onTimer(entry.slot);
                    }
                }
                catch (Exception e)
                {
                }
            }
        }
    }

    /**
     * Stops the heartbeat (the application is paused).
     */
    public static void pause()
    {
        if (null != timer)
            timer.cancel();
        timer = null;
    }

    /**
     * Starts the heartbeat again at the current beat.
     */
    public static void resume()
    {
        pause();
        timer = new Timer();
        timer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                heartBeat();
            }
        }, beatMs, beatMs);
    }

    public static void startBusy()
    {
        busy = true;
    }

    public static void stopBusy()
    {
        busy = false;
    }

    /**
     * Sets the beat in milliseconds and drops any delay.
     */
    public static void setDelay(int ms)
    {
        current = null;
        beatMs = ms;
        resume();
    }

    /**
     * The canvas ticks next after ms milliseconds, then every 1500 ms, until setDelay.
     */
    public static void delay(int ms)
    {
        if (null == current)
            current = new Entry(null, 0, ms, false);
        else
            current.remaining = ms;
    }

    /**
     * A page is left: its one-shot widget timers are dropped and those widgets stop taking focus.
     */
    public static void beginTransition()
    {
        for (Enumeration keys = entries.keys(); keys.hasMoreElements();)
        {
            Object key = keys.nextElement();
            Entry entry = (Entry) entries.get(key);
            if (null != entry && !entry.repeating)
            {
                ((Selectable) entry.widget).selectable = false;
                entries.remove(key);
            }
        }
        current = null;
    }

    public static void reset()
    {
        entries.clear();
        current = null;
    }

    /**
     * Calls widget.onTimer(slot) after ms milliseconds. A widget has one timer: scheduling again
     * replaces it.
     */
    public static void schedule(Widget widget, int slot, int ms, boolean repeating)
    {
        entries.put(widget, new Entry(widget, slot, ms, repeating));
    }

    public static void stop(Widget widget)
    {
        current = null;
        entries.remove(widget);
    }
}
