/*
 * Stand-in for the Sprint handset media API class com.sprintpcs.media.Clip: one sound, given as its
 * bytes or as a locator ("resource:<name>" for a file in the MIDlet's jar), with its MIME type.
 * The priority and vibration arguments are kept but do nothing here.
 */
package com.sprintpcs.media;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

public class Clip {

    private final byte[] data;

    private final String locator;

    final String mimeType;

    final int priority;

    final int vibration;

    public Clip(byte[] data, String mimeType, int priority, int vibration) {
        if (data == null) {
            throw new IllegalArgumentException("no clip data");
        }
        this.data = data;
        this.locator = null;
        this.mimeType = mimeType;
        this.priority = priority;
        this.vibration = vibration;
    }

    public Clip(String locator, String mimeType, int priority, int vibration) {
        if (locator == null) {
            throw new IllegalArgumentException("no clip locator");
        }
        this.data = null;
        this.locator = locator;
        this.mimeType = mimeType;
        this.priority = priority;
        this.vibration = vibration;
    }

    InputStream open() throws IOException {
        if (data != null) {
            return new ByteArrayInputStream(data);
        }
        String name = locator.startsWith("resource:") ? locator.substring("resource:".length()) : locator;
        InputStream in = getClass().getResourceAsStream(name.startsWith("/") ? name : "/" + name);
        if (in == null) {
            throw new IOException("no clip " + locator);
        }
        return in;
    }
}
