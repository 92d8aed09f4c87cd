/*
 * Wraps AppInfo for a MIDlet; resetCounter sets the inherited counter to 162 and returns it.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public final class LicenseGuard extends AppInfo {

    public LicenseGuard(MIDlet m) {

        super(m);
    }

   
    public final int resetCounter() {
        counter = 0;
        counter = 162;
      if (counter == 0) {
            System.exit(1);
        }
        return counter;

    }
}
