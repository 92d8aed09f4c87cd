/*
 * Stand-in for the Sprint handset media API class com.sprintpcs.media.Vibrator. MicroEmulator has
 * no vibrator: the call is printed.
 */
package com.sprintpcs.media;

public class Vibrator {

    public static void vibrate(int millis) {
        java.lang.System.out.println("vibrate " + millis);
    }
}
