/*
 * Stand-in for the Sprint handset API interface com.sprintpcs.util.SystemEventListener: receives
 * the device events (flip, new muglet, settings) that com.sprintpcs.util.System hands on.
 */
package com.sprintpcs.util;

public interface SystemEventListener {

    void systemEvent(String key, String value);
}
