/*
 * Passes an exit URI to the platform and ignores any exception it throws.
 */
package unnamed;

public class ExitUriControl {

    public final void setExitUri(final String value)
    {
        try
        {
            com.sprintpcs.util.System.setExitURI(value);
        }
        catch (Exception e)
        {}
    }

}
