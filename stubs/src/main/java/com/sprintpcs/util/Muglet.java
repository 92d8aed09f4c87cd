/*
 * Stand-in for the Sprint handset API class com.sprintpcs.util.Muglet: the URI the MIDlet was
 * launched with. The phone gives one only when a link started the MIDlet; here that is the Java
 * system property sprint.muglet.uri (and sprint.muglet.referrer for the referring page), or the
 * last value a run or a test gave that key as a device event (see System), and getMuglet answers
 * null while it is unset.
 */
package com.sprintpcs.util;

public class Muglet {

    private final String uri;

    private final String referringURI;

    private Muglet(String uri, String referringURI) {
        this.uri = uri;
        this.referringURI = referringURI;
    }

    public static Muglet getMuglet() {
        String uri = System.getSystemState("sprint.muglet.uri");
        return uri == null ? null : new Muglet(uri, java.lang.System.getProperty("sprint.muglet.referrer"));
    }

    public String getURI() {
        return uri;
    }

    public String getReferringURI() {
        return referringURI;
    }
}
