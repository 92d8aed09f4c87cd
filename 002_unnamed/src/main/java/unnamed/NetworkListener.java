package unnamed;

/**
 * Told by NetworkLoader how a queued request went: its reply, an error after the last retry, its
 * progress in percent, and that a restart dropped it.
 */
public interface NetworkListener
{
    boolean onResponse(String name, byte[] data);

    void onNetworkError(String message);

    void onProgress(int percent);

    void onComplete();
}
