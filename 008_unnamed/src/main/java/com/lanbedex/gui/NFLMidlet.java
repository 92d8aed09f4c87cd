package com.lanbedex.gui;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

import unnamed.AppConfig;
import unnamed.MainCanvas;
import unnamed.VersionInfo;

/**
 * Starts the application: the splash image, the version, the server address from the JAD
 * (DOMAIN_NAME, PATH_NAME, PAGE_NAME), then the main canvas, which loads the first page.
 */
public class NFLMidlet extends MIDlet
{
    public static NFLMidlet appMIDlet = null;
    public static Image imgSplash;
    private MainCanvas screen = null;

    public NFLMidlet()
    {
        appMIDlet = this;
    }

    /**
     * Called when the application starts, and again after a pause.
     */
    public void startApp()
    {
        if (null == screen)
        {
            try
            {
                imgSplash = Image.createImage("/splash.png");
            }
            catch (Exception e)
            {
                imgSplash = null;
            }
            new VersionInfo(this);
            AppConfig.baseUrl = "http://" + getAppProperty("DOMAIN_NAME") + getAppProperty("PATH_NAME");
            AppConfig.pathPrefix = getAppProperty("PAGE_NAME");
            screen = new MainCanvas(null);
        }
        else
        {
            MainCanvas.onResume();
        }
        Display.getDisplay(this).setCurrent(screen);
    }

    public void pauseApp()
    {
        MainCanvas.onPause();
    }

    public void destroyApp(boolean unconditional)
    {
        MainCanvas.onPause();
    }

    public void quitApp()
    {
        destroyApp(true);
        notifyDestroyed();
    }
}
