/*
 * Queries platform state: whether a Muglet is available, and whether the silence-all device
 * setting is on.
 */
package unnamed;

import com.sprintpcs.util.Muglet;

public class SystemControl {

    /**
     * True only when getMuglet returns an object without throwing.
     */
    public final boolean isMugletPresent()
    {
        Muglet m = null;
        try
        {
            m = Muglet.getMuglet();
        }
        catch (Exception e) {}
        if (m != null)
        {
            return true;
        }
        return false;
    }

    public final boolean isSilenced()
    {
        boolean silence = false;
        String value = null;
        try
        {
            value = com.sprintpcs.util.System.getSystemState("sprint.device.setting.silenceall");

            if (value != null) {
                // Only the exact value "ON" counts; null, any other value or an exception gives
                // false.
                silence = (value.equals("ON"));
            }
        }
        catch (Exception e) {}

        return silence;
    }

}
