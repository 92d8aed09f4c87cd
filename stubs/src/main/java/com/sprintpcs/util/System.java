/*
 * Stand-in for the Sprint handset API class com.sprintpcs.util.System, which MicroEmulator lacks.
 * The phone opens the exit URI once the MIDlet has ended; here it is recorded, so that a run or a
 * test can read it, and printed.
 */
package com.sprintpcs.util;

public class System {

    private static String exitURI;

    public static void setExitURI(String uri) {
        exitURI = uri;
        java.lang.System.out.println("setExitURI " + uri);
    }

    /** The last exit URI a MIDlet set, or null. */
    public static String getExitURI() {
        return exitURI;
    }
}
