/*
 * Probes once for each optional device capability and hands out a shared helper for it, or null
 * when the device lacks it. A capability counts as present when a marker platform class loads by
 * name, and the helper is then created reflectively from its class name. Each getter is
 * synchronized and pairs its cached field with a checked flag, so a probe that found nothing is
 * not repeated.
 */
package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

public abstract class DeviceFeatures {

    /**
     * The private constructor and the abstract modifier leave only the static methods usable.
     */
    private DeviceFeatures() {}

    /**
     * Any Throwable, such as ClassNotFoundException or a linkage error, counts as the class being
     * unavailable.
     */
    public static boolean isClassAvailable(String name)
    {
        try
        {
            Class c = Class.forName(name);
            if (c == null)
            {
                return false;
            }
        }
        catch (Throwable t)
        {
            return false;
        }
        return true;
    }

    /**
     * Returns a new instance made through the public no-argument constructor, or null if the class
     * cannot be loaded or instantiated for any reason.
     */
    public static Object instantiate(String name)
    {
        try
        {
            Class c = Class.forName(name);
            if (c == null)
            {
                return null;
            }
            return c.newInstance();
        }
        catch (Throwable t)
        {
            return null;
        }
    }

    public static synchronized SmsFeature getSmsSender()
    {
        // Unlike the other getters, this one runs no probe: the Wireless Messaging sender is
        // always built on the first call.
        if (smsSender == null && smsSenderChecked == false)
        {
            smsSenderChecked = true;
            smsSender = new SmsFeature() {
                public final boolean send(String message, String recipient)
                {
                    MessageConnection conn = null;
                    try
                    {
                        conn = (MessageConnection) Connector.open("sms://" + recipient);
                        TextMessage msg = (TextMessage) conn.newMessage(MessageConnection.TEXT_MESSAGE);

                        msg.setAddress("sms://" + recipient);
                        msg.setPayloadText(message);

                        conn.send(msg);
                        conn.close();

                        // Success is reported only after send and close have both returned.
                        ReportLog.reportSmsSuccess(message, recipient, "Generic");
                        return true;
                    }
                    catch (Exception e)
                    {
                        // On any failure the connection is closed if it was opened, errors from
                        // that close are ignored, the failure is logged, and false is returned.
                        if (conn != null)
                        {
                            try
                            {
                                conn.close();
                            }
                            catch (Exception ce)
                            {
                            }
                        }
                        ReportLog.reportSmsException(message, recipient, "Generic");
                    }
                    return false;
                }
            };
        }
        return smsSender;
    }

    public static synchronized BacklightControl getBacklight()
    {
        if (backlight == null && backlightChecked == false)
        {
            backlightChecked = true;
            if (isClassAvailable("com.sprintpcs.util.Location"))
            {
                backlight = (BacklightControl) instantiate("unnamed.BacklightControl");
                // Falls back to a second implementation class when the first cannot be created.
                if (backlight == null) {
                    backlight = (BacklightControl) instantiate("device.BacklightSprintMobiEnabled");
                }
            }
        }
        return backlight;
    }

    public static synchronized FullscreenControl getFullscreen()
    {
        if (fullscreen == null && fullscreenChecked == false)
        {
            fullscreenChecked = true;
            if (isClassAvailable("com.sprintpcs.util.Location"))
            {
                fullscreen = (FullscreenControl) instantiate("unnamed.FullscreenControl");
            }
        }
        return fullscreen;
    }

    public static synchronized NetworkStateHelper getNetwork()
    {
        if (network == null && networkChecked == false)
        {
            networkChecked = true;
            String p;
            // The first matching platform decides the implementation; when neither marker class
            // loads, network stays null.
            if (isClassAvailable("com.sprintpcs.lcdui.ExternalCanvas"))
            {
                p = "unnamed.NetworkStateHelper";
                network = (NetworkStateHelper) instantiate(p);
            }
            else if (isClassAvailable("com.nokia.mid.commdb.IAPTable"))
            {
                p = "device.NetworkNokia";
                network = (NetworkStateHelper) instantiate(p);
            }
        }
        return network;
    }

    public static synchronized SystemControl getSystem()
    {
        if (system == null && systemChecked == false)
        {
            systemChecked = true;
            if (isClassAvailable("com.sprintpcs.util.Muglet"))
            {
                system = (SystemControl) instantiate("unnamed.SystemControl");
            }
        }
        return system;
    }

    public static synchronized ExitUriControl getExitUri()
    {
        if (exitUri == null && exitUriChecked == false)
        {
            exitUriChecked = true;
            if (isClassAvailable("com.sprintpcs.util.Location"))
            {
                exitUri = (ExitUriControl) instantiate("unnamed.ExitUriControl");
            }
        }
        return exitUri;
    }

    /**
     * Each checked flag is set before its probe runs, so a probe happens at most once even when
     * its result is null.
     */
    private static SmsFeature smsSender;
    private static boolean smsSenderChecked;
    private static BacklightControl backlight;
    private static boolean backlightChecked;
    private static FullscreenControl fullscreen;
    private static boolean fullscreenChecked;
    private static NetworkStateHelper network;
    private static boolean networkChecked;
    private static SystemControl system;
    private static boolean systemChecked;
    private static ExitUriControl exitUri;
    private static boolean exitUriChecked;

}
