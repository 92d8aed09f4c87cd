/*
 * Callback reporting either a resulting block or the exception that failed.
 */
package unnamed;

public interface AuthCallback {
   void onSuccess(Block block);

   void onError(Exception e);
}
