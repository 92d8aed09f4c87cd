/*
 * Callback that MemoryMonitor calls while free memory is under 100000 bytes.
 */
package unnamed;

public interface LowMemoryListener {
    void onLowMemory();
}
