/*
 * Switches the platform's fullscreen media mode on or off and remembers the requested state for
 * isFullscreen.
 */
package unnamed;

public class FullscreenControl {

    public final boolean setFullscreen(final boolean state)
    {
        try
        {
            final String value = (state) ? "ON" : "OFF";

            // Recorded before the platform call, so isFullscreen reports the request even when the
            // call throws and false is returned.
            fullscreenOn = state;

            com.sprintpcs.util.System.setSystemSetting("com.sprint.media.fullscreenmode", value);

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

    public final boolean isFullscreen()
    {
        return fullscreenOn;
    }

    private boolean fullscreenOn = false;

}
