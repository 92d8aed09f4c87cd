/*
 * Stand-in for the Sprint handset API class com.sprintpcs.util.System, which MicroEmulator lacks.
 * - setExitURI: the phone opens the exit URI once the MIDlet has ended; here it is recorded, so that
 *   a run or a test can read it (getExitURI), and printed.
 * - getSystemState / getProtectedProperty: the device states and properties come from the Java
 *   system property of the same name (e.g. -Dsprint.device.network=EVDO), or from the last
 *   setSystemSetting or fired event for that key; null when none is set.
 * - addSystemListener / fireSystemEvent: listeners get the events that a run or a test fires. With
 *   -Dsprint.events=stdin a run fires one per line typed on standard input, as key=value.
 */
package com.sprintpcs.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Hashtable;
import java.util.Vector;

public class System {

    private static String exitURI;

    private static final Hashtable states = new Hashtable();

    private static final Vector listeners = new Vector();

    private static boolean readingInput;

    public static void setExitURI(String uri) {
        exitURI = uri;
        java.lang.System.out.println("setExitURI " + uri);
    }

    /** The last exit URI a MIDlet set, or null. */
    public static String getExitURI() {
        return exitURI;
    }

    public static String getSystemState(String key) {
        String value = (String) states.get(key);
        return value != null ? value : java.lang.System.getProperty(key);
    }

    public static String getProtectedProperty(String key) {
        return java.lang.System.getProperty(key);
    }

    public static void setSystemSetting(String key, String value) {
        states.put(key, value);
        java.lang.System.out.println("setSystemSetting " + key + "=" + value);
    }

    public static void addSystemListener(SystemEventListener listener) {
        listeners.addElement(listener);
        if ("stdin".equals(java.lang.System.getProperty("sprint.events")) && !readingInput) {
            readingInput = true;
            Thread reader = new Thread() {
                public void run() {
                    try {
                        BufferedReader in = new BufferedReader(new InputStreamReader(java.lang.System.in));
                        for (String line; (line = in.readLine()) != null; ) {
                            int eq = line.indexOf('=');
                            if (eq > 0) {
                                fireSystemEvent(line.substring(0, eq).trim(), line.substring(eq + 1).trim());
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            };
            reader.setDaemon(true);
            reader.start();
        }
    }

    /** Records the new state and hands the event to every listener, as the phone does. */
    public static void fireSystemEvent(String key, String value) {
        states.put(key, value);
        java.lang.System.out.println("systemEvent " + key + "=" + value);
        for (int i = 0; i < listeners.size(); i++) {
            ((SystemEventListener) listeners.elementAt(i)).systemEvent(key, value);
        }
    }
}
