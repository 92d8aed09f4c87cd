package com.lanbedex.gui;

import com.sprintpcs.util.Muglet;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import unnamed.AppConfig;
import unnamed.ServerConfig;
import unnamed.BaseCanvas;
import unnamed.ConfigLoader;
import unnamed.LicenseGuard;
import unnamed.PowerViewScreen;
import unnamed.RecordHelper;
import unnamed.Stats;

/**
 * This class is responsible for setting up the entire application
 * Such as reading from RecordStores, and loading images
 */
public class PVMidlet extends AppMidlet {
	public PowerViewScreen screen;		// pointer to the screen
    private Muglet muglet;				// muglet for this application
    public String domain, path, page;	// different parts of the URI
    public static Image imgSplash;		// splash screen graphic
    public static Image imgSplashFoot;	// footer graphic to show below the splash screen
	
    /**
     * Constructor: set up the configuration defaults
     */
	public PVMidlet() {
		// Configuration is set up once per instance, before the first startApp.
		ConfigLoader.initConfig();
		AppConfig.applyDefaults();
	}

	/**
	 * Called when app first starts or after resume.
	 */
	public void startApp() {
		String startPage = "";

		super.startApp();
		
    	// These are built-in values; any JAD or manifest property below replaces them.
    	domain = ServerConfig.primaryHost;
    	path = ServerConfig.primaryPath;
    	page = ServerConfig.pagePath;
    	
    	try {
    		// If either image fails to load, both are left null, so callers see both images or
    		// neither.
    		imgSplash = Image.createImage("/splashPV.png");
    		imgSplashFoot = Image.createImage("/splashPVFoot.png");
    	} catch (Exception exx) {
    		imgSplash = null;
    		imgSplashFoot = null;
    	}

    	Runtime.getRuntime();
    	
    	LicenseGuard lg = new LicenseGuard(this);

    	ServerConfig.lastErrorCode = lg.resetCounter();
    	// currentPage holds the same code as decimal text, e.g. 3 gives "3".
    	ServerConfig.currentPage = "" + ServerConfig.lastErrorCode;

    	if (getAppProperty("DOMAIN_NAME") != null)
    		domain = getAppProperty("DOMAIN_NAME");
    	
    	if (getAppProperty("PATH_NAME") != null)
    		path = getAppProperty("PATH_NAME");
    	
    	if (getAppProperty("PAGE_NAME") != null)
    		page = getAppProperty("PAGE_NAME");

    	ServerConfig.pagePath = page;
    	ServerConfig.primaryUrl = "http://" + domain + path;

    	boolean storeOk = true;
        RecordStore recs = null;
        try { // try opening a record store
            recs = RecordHelper.openStore();
            // a set flag means the previous run did not finish cleanly, so start from scratch
            if (RecordHelper.getInstance(recs).isUnset(recs)) {
                RecordHelper.getInstance(recs);
            	RecordHelper.deleteStore(recs);
            	recs = RecordHelper.openStore();
            }

            byte[] vStartTime = null;
            byte[] vErrorCount = null;
        	long startTime = 0;
        	long errorCount = 0;

            // Records 3 and 4 hold the stats' start time and error count as decimal text. They are
            // read only when the store already has four records; otherwise both stay 0.
            if (4 <= recs.getNumRecords()) {
                // read the stats
                vStartTime = recs.getRecord(3);
                if (null != vStartTime && vStartTime.length > 0) {
                    // Non-numeric text throws, which lands in the catch below and leaves storeOk
                    // false.
                    startTime = java.lang.Long.parseLong(new String(vStartTime));
                }
                vErrorCount = recs.getRecord(4);
                if (null != vErrorCount && vErrorCount.length > 0) {
                    errorCount = java.lang.Long.parseLong(new String(vErrorCount));
                }
            }

        	// Pad with empty records so IDs 1 to 4 exist for later setRecord calls.
        	while(recs.getNumRecords() < 4) {
                recs.addRecord(null, 0, 0);
            }

            // Record 1 now holds 0, so the next start keeps this store unless the flag is set
            // again.
            RecordHelper.getInstance(recs).writeFlag(false, recs);

        	Stats.restore(startTime, errorCount);
        } catch (Exception e) {
            storeOk = false;
        }
        // close the recordstore in any case
        RecordHelper.closeStore(recs);

        // The start page is taken only when the store was read without error.
        if (storeOk) {
        	// a portal may pass the start page after "?u="
		    muglet = Muglet.getMuglet();
		    String uri;
		    // Everything after the first "?u=" becomes the start page, e.g. "x?u=news" gives
		    // "news".
		    if (muglet != null && (uri = muglet.getURI()).indexOf("?u=") != -1) {
		    	startPage = uri.substring(uri.indexOf("?u=") + 3);
		    }
        }
        display = Display.getDisplay(this);

   	    // firstStart is static, so the screen is built only on the first startApp and reused after
   	    // a pause.
   	    if (firstStart)
   	    	{
   		    try {
   		    	screen = new PowerViewScreen(startPage);
   		    } catch (Exception e) { }

   	    	firstStart = false;
   	    	}

   	    // paused was set by pauseApp; the screen is reset on the way back.
   	    if (paused) { // restore from pause state
   	    	BaseCanvas.resetScreen();
   	    	paused = false;
   	    }

   	    // Now show the screen
		display.setCurrent(screen);
    }
    
	/**
	 * Called when app pauses
	 */
	public void pauseApp() {
		super.pauseApp();
		screen.pauseScreen();
	}

	/**
	 * Called when the app is destroyed
	 */
	public void destroyApp(boolean unconditional) {
		super.destroyApp(unconditional);
		// screen stays null if its construction failed; the exception is printed so destroy still
		// completes.
		try {
			screen.pauseScreen();			
		} catch (NullPointerException npe) {
			npe.printStackTrace();
		}
	}
	
	public void quitApp() {
		super.quitApp();
	}
}
