/*
 * Constructing an instance reads the MIDlet-Version property and makes this the shared current
 * instance, replacing any earlier one.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * The running version, from the JAD's MIDlet-Version.
 */
public final class VersionInfo
{
    public static VersionInfo current;
    public String version;
    private int build = 0;

    public VersionInfo(MIDlet midlet)
    {
        current = this;
        version = midlet.getAppProperty("MIDlet-Version");
    }

    public final int buildNumber()
    {
        // Always 0, because build is private and nothing in this class assigns it after its
        // initializer.
        return build;
    }
}
