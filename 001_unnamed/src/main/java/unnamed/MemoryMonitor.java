/*
 * Samples the runtime's free memory once a second through UiDispatcher, logs it, and calls
 * registered listeners when memory is low. start creates the single instance and schedules it, and
 * each run reschedules itself until stop marks that instance stopped. start and stop lock the
 * class object held in ownerClass, while the listener Vector is static and shared.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public class MemoryMonitor implements Runnable {
    private long lastFreeMemory;
    private boolean stopped;
    private static MemoryMonitor instance;
    private static Vector listeners;
    public static Class ownerClass;

    public static void start() {
        Class ownerType;
        if (ownerClass == null) {
            ownerType = MemoryMonitor.class;
            ownerClass = ownerType;
        } else {
            ownerType = ownerClass;
        }
        synchronized (ownerType) {
            if (instance != null) {
                return;
            }
            MemoryMonitor monitor = new MemoryMonitor();
            instance = monitor;
            // Needs UiDispatcher.init to have run first. Without a timer, postDelayed returns
            // false and nothing is scheduled, yet instance stays set, so later start calls return
            // early.
            monitor.scheduleNext();
        }
    }

    public static void stop() {
        Class ownerType;
        if (ownerClass == null) {
            ownerType = MemoryMonitor.class;
            ownerClass = ownerType;
        } else {
            ownerType = ownerClass;
        }
        synchronized (ownerType) {
            if (instance == null) {
                return;
            }
            MemoryMonitor previous = instance;
            // The flag makes the already scheduled run return without rescheduling, which ends the
            // cycle.
            previous.stopped = true;
            instance = null;
        }
    }

    private MemoryMonitor() {
        lastFreeMemory = 0L;
        stopped = false;
    }

    private void scheduleNext() {
        UiDispatcher.postDelayed(this, 1000L);
    }

    public void run() {
        if (stopped) {
            return;
        }
        try {
            Runtime runtime = Runtime.getRuntime();
            long freeMemory = runtime.freeMemory();
            long totalMemory = runtime.totalMemory();

            // A last value of zero marks the first sample, which is logged as init. After that, a
            // sample is logged, and listeners are considered, only when free memory rose since the
            // previous sample.
            if (lastFreeMemory == 0L) {
                logMemory("init", freeMemory, totalMemory);
            } else if (freeMemory > lastFreeMemory) {
                if (freeMemory < 100000L) {
                    notifyLowMemory();
                }
                logMemory("run", freeMemory, totalMemory);
            }

            lastFreeMemory = freeMemory;
        } finally {
            // Rescheduling in finally keeps the cycle alive even if logging or a listener throws.
            scheduleNext();
        }
    }

    private static void logMemory(String phase, long freeMemory, long totalMemory) {
        ReportLog.reportMemory(phase, freeMemory, totalMemory);
    }

    public static void addListener(LowMemoryListener listener) {
        listeners.addElement(listener);
    }

    public static void removeListener(LowMemoryListener listener) {
        listeners.removeElement(listener);
    }

    private void notifyLowMemory() {
        Runtime runtime = Runtime.getRuntime();
        Enumeration listenerList = listeners.elements();
        // Listeners run in registration order. The loop stops once free memory reaches 100000
        // bytes, so later listeners are skipped after earlier ones have freed enough.
        while (runtime.freeMemory() < 100000L && listenerList.hasMoreElements()) {
            ((LowMemoryListener) listenerList.nextElement()).onLowMemory();
        }
    }

    public static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static {
        listeners = new Vector();
        ownerClass = null;
    }
}
