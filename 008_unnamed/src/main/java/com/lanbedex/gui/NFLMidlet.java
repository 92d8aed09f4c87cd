package com.lanbedex.gui;

import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public class NFLMidlet extends MIDlet
{
    public static NFLMidlet appMIDlet;
    public static Image imgSplash;
    public void startApp() {}
    public void pauseApp() {}
    public void destroyApp(boolean unconditional) {}
    public void quitApp() {}
}
