/*
 * Runs callbacks on the UI thread, each wrapped in a UiDispatcher task. Immediate posts go to
 * Display.callSerially, or to a single worker thread when display dispatch is off; delayed posts
 * go first to a shared Timer. init must run before posting, and after shutdown post and
 * postDelayed return false. Every static entry point is synchronized on the class.
 */
package unnamed;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Display;

/**
 * A TimerTask-backed dispatcher that runs callbacks on the UI thread.
 */
public class UiDispatcher extends TimerTask {
    private static Timer timer = null;
    private static Display display = null;
    private static WorkerThread serialDispatcher = null;
    /**
     * Chooses, in init, between Display.callSerially and the worker thread.
     */
    private static boolean useDisplayDispatch = true;

    private final Runnable task;
    /**
     * 0 runs the task now; 1 marks a timer-fired task that must move to the UI thread first.
     */
    private int kind;
    public static Class ownerClass;

    /**
     * Initializes the dispatcher with the given display.
     */
    public static synchronized void init(Display newDisplay) {
        if (timer == null) {
            timer = new Timer();
        }

        if (useDisplayDispatch) {
            if (ownerClass == null) {
                ownerClass = UiDispatcher.class;
            }
            display = newDisplay;
            serialDispatcher = null;
        } else {
            if (ownerClass == null) {
                ownerClass = UiDispatcher.class;
            }
            display = null;
            if (serialDispatcher == null) {
                // The worker runs queued Runnables one at a time under its own lock, in queue
                // order.
                serialDispatcher = new WorkerThread() {
                    public final Object lock = new Object();

                    public final void process(Object work) {
                        synchronized (lock) {
                            if (work instanceof Runnable) {
                                ((Runnable) work).run();
                            }
                        }
                    }
                };
                serialDispatcher.start();
            }
        }
    }

    /**
     * Cancels any pending timers and tears down dispatch state.
     */
    public static synchronized void shutdown() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        if (serialDispatcher != null) {
            serialDispatcher.stop();
            serialDispatcher = null;
        }
        display = null;
    }

    /**
     * Dispatches a runnable on the UI thread.
     */
    public static synchronized boolean post(Runnable task) {
        if (display != null) {
            display.callSerially(new UiDispatcher(task, 0));
            return true;
        }
        if (serialDispatcher != null) {
            serialDispatcher.enqueue(new UiDispatcher(task, 0));
            return true;
        }
        return false;
    }

    /**
     * Dispatches a runnable on the UI thread after a delay.
     */
    public static synchronized boolean postDelayed(Runnable task, long delayMs) {
        if (delayMs <= 0L) {
            return post(task);
        }
        // Before init or after shutdown there is no timer, so the delayed task is not scheduled.
        if (timer == null) {
            return false;
        }
        timer.schedule(new UiDispatcher(task, 1), delayMs);
        return true;
    }

    private UiDispatcher(Runnable task, int kind) {
        this.task = task;
        this.kind = kind;
    }

    public void run() {
        switch (kind) {
            case 0:
                try {
                    task.run();
                } catch (Throwable ignored) {
                }
                break;
            case 1:
                // The timer thread is not the UI thread, so the task switches to kind 0 and
                // requeues itself. If shutdown already cleared both targets, the task is dropped.
                kind = 0;
                if (display != null) {
                    display.callSerially(this);
                } else if (serialDispatcher != null) {
                    serialDispatcher.enqueue(this);
                }
                break;
        }
    }

    /**
     * Resolves a class by name and wraps failures.
     */
    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
