/*
 * Reads the MIDlet-Version property into a shared static instance; if the lookup throws, the
 * instance stays published with a null version.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

public class AppInfo {
   public String version;
   public int counter;
   public static AppInfo instance;

   public AppInfo(MIDlet midlet) {
      this.version = null;
      this.counter = 0;
      try {
         instance = this;
         this.version = midlet.getAppProperty("MIDlet-Version");
      } catch (Throwable t) {}
   }

   public int resetCounter() {
      this.counter = 0;
      return this.counter;
   }
}
