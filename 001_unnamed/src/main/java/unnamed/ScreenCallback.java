/*
 * Receives either a named result with its ScreenBundle source or an exception.
 */
package unnamed;

public interface ScreenCallback {
    void onResult(ScreenBundle source, String name, Object result);
    void onError(Exception e);
}
