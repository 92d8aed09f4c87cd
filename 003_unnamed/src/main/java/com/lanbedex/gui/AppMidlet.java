package com.lanbedex.gui;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.Stats;

public class AppMidlet extends MIDlet {

	public static AppMidlet appMIDlet = null;		// set to a pointer to ourselves when started
	public static boolean firstStart = true;		// true when starting up for the first time
	
	public boolean paused;
	public Display display;					// pointer to the display
	
	/**
	 * Constructor: set up global vars
	 */
	public AppMidlet() {
		// Set in the constructor so other classes can reach the running MIDlet before startApp
		// runs.
		appMIDlet = this;
		paused = false;
	}

	/**
	 * Called when app first starts or after resume.
	 */
	public void startApp() {
	}	
	
	/**
	 * Called when app pauses
	 */
	public void pauseApp() {
		paused = true;
	}

	/**
	 * Saves the statistics before exiting if any were counted
	 */
	public void destroyApp(boolean unconditional) {
		if (Stats.getCounter() > 0) {
			Stats.save();
		}
	}
	
	public void quitApp() {
		// make a clean exit
		appMIDlet.destroyApp(true);
		appMIDlet.notifyDestroyed();
		// Cleared after notifyDestroyed, so appMIDlet is null once quitApp returns.
		appMIDlet = null;
	}
}
