/*
 * Turns the display backlight on, or back to its default, by writing a platform system setting;
 * true means the call returned and false means it threw.
 */
package unnamed;

public class BacklightControl {

    public final boolean setBacklight(final boolean state)
    {
        try
        {
            final String value = (state) ? "ON" : "DEFAULT";

            "Attempting to set backlight state to ".concat(value);

            com.sprintpcs.util.System.setSystemSetting("sprint.device.setting.backlight.display", value);

            return true;
        }
        catch (Exception e)
        {
            return false;
        }
    }

}
