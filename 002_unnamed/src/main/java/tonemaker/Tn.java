/*
 * Acts as the MIDlet that runs the tone maker. The constructor loads images and fonts, then
 * creates the shared ScreenState model and the payment helper. startApp reads the application
 * properties into static settings and shows the splash screen on first launch; on a resume it
 * restores whichever screen was current. Screens change through setScreen, which keeps the static
 * currentScreen in step with the Display, and the alert helpers build ToneMakerCanvas message
 * screens that know where to go next. handleCommand turns text commands such as RMIX: or PYMT:
 * into navigation, remix loading and micropayment calls, while small values like play counts and
 * the customer id each live in record 1 of their own record store, guarded by ScreenState.lock.
 */
package tonemaker;

import com.sprintpcs.media.Clip;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.pim.Contact;
import javax.microedition.pim.ContactList;
import javax.microedition.pim.PIM;
import javax.microedition.pim.PIMException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

import unnamed.ListCanvas;
import unnamed.PingTask;
import unnamed.SoundPlayer;
import unnamed.SplashScreen;
import unnamed.UrlEncoder;
import unnamed.Request;
import unnamed.MicroPayment;
import unnamed.BaseCanvas;
import unnamed.StyleScreen;
import unnamed.TextRenderer;
import unnamed.PhoneSelectScreen;
import unnamed.NetworkLoader;
import unnamed.ToneEditorScreen;
import unnamed.ToneMakerCanvas;
import unnamed.ToneTitleScreen;
import unnamed.SettingsScreen;
import unnamed.DownloadProgressScreen;
import unnamed.ScreenState;

public class Tn extends MIDlet{

  public static boolean debugMP = false;
  public static boolean verboseLog = false;
  public static String micropaymentLog = "";
  /**
   * failedCharges and successfulCharges are incremented only at the end of doCharge2; the early
   * return for an already bought item skips both counters.
   */
  public int toneIndex = 0, mixIndex=0,
      failedCharges=0, successfulCharges=0;
  //--------------------------------------------------------------
  public static boolean exitUriSet=false;
  /**
   * Read from the platformRequestBroken property; together with isDemo it decides whether
   * requestPlatformExit calls platformRequest or only sets an exit URI.
   */
  public static boolean platformRequestBroken=false;
  /**
   * Handed to the first ToneMakerCanvas through pageData and reloaded into it on later visits; the
   * RELD command clears it.
   */
  public byte mainMenuData[]=null;
  public static boolean isDemo = false;
  public static int pingInterval = 0;
  public static boolean mpRetryEnabled = false;
  public static boolean pauseSupported = false;
  public static boolean altSkin = false;
  public static boolean recordPromptShown = false;
  public static boolean noKeepAlive = false;
  public static boolean simulatedMode = false;
  public static boolean yesKeepAlive = false;
  public static boolean swapSoftkeys = true;
  /**
   * Stays at 1 unless the numNetRetries property holds a nonzero number.
   */
  public static int numNetRetries = 1;
  public static int lastError = 0;
  public static String lastMessage = "";
  public static byte[] savedTone = null;
  public static String pendingToneMimeType = null;
  public static String toneMimeType = null;
  public static String toneUri = null;
  public static String pendingToneUri = null;
  /**
   * RELD resets slot 1 to -1 along with the loaded-music flag.
   */
  public int[] channelSlots={-1,-1,-1,-1};
  public static int timeoutMs=45000;

  public static Image tempoImage25 = null,
      tempoImage75 = null,
      tempoImage100 = null;

//--------------------------------------------------------------------------------------

  public static Image
      musicLoadingWhite=null, musicLoadingYellow=null,
      emptyScreenImage=null, menuTopImage=null, menuBottomImage=null,
      musicStyleMenuTop=null, clickLeftOrRightHint=null,
      styleImage= null, jamModeDpadImage=null,optionsMenuImage=null,
      miniDpadImage=null, recordSpinImage=null, record2Image=null,
      record3Image=null, record4Image=null,
      changeLeadMovie=null, changeDrumsMovie=null,
      changeBassMovie=null, changeRhythmMovie=null, saveMovie=null,
      djLoungeImage=null,
      playButtonImage=null,stopButtonImage=null, selPlayButtonImage=null,selStopButtonImage=null,
      loadingIconImage=null;

//--------------------------------------------------------------------------------------

  public static TextRenderer smallFont = null,tmdjFont;
  public static TextRenderer[] fonts;
  public static boolean mixKeyPressed = false;
  public static long startTime = 0;
  public static Clip audioClip;
  public static Display display = null;
  public static Displayable currentScreen = null;
  /**
   * Shared tone state; built in the constructor after the images, and asked for part lists, tone
   * keys and remix loading.
   */
  public ScreenState toneModel = null;
  public static ToneEditorScreen mixScreen = null;
  public StyleScreen musicScreen = null;
  public DownloadProgressScreen overlayScreen = null;
  //--------------------------------------------
  public static SettingsScreen partListScreen = null;
  public static SplashScreen splashScreen = null;
  public ToneTitleScreen titleScreen = null;

  public static PhoneSelectScreen contactListScreen = null;

  public static String toneFileExtension = ".qcp";
  public static String qcelpMimeType = "audio/vnd.qcelp";
  /**
   * Cleared each time showOverlay displays the progress screen.
   */
  public boolean requestCancelled = false;
  public String urlAppend=  "";
  public String upgradeUrl = "/pwap/upg_tmdj.pwap?";
  /**
   * Created lazily by showToneScreen and cast to ToneMakerCanvas wherever its pageRenderer is
   * used, so it must only ever hold that type.
   */
  public Displayable pageScreen = null;
 public static String defaultToneName = "mytone";
 public static boolean showRequestProgress = false;

  public String customerId = null;
  public String endDate = "someEndDate";

  public String remixSourceName=null;

  /**
   * Cached so that UrlEncoder.isLicensed is asked on each startApp only until it first returns
   * true; demo builds skip the check.
   */
  private boolean licensed = false;

  public static boolean loungeMode = false;
  public int retryCount = 0;



  public static void log(String str){
	  System.out.println(str);
	  
  }

  /**
   * Builds the payment helper that doCharge2 depends on; the constructor calls it last.
   */
  public final void initMicroPayment() {
    microPayment = new MicroPayment(this);
  }

  /**
   * Any IOException or other exception from loadImages is turned into an error screen, and
   * construction then carries on. In the IOException branch display is assigned first so that
   * screen can be shown. startApp treats a non-null display as a resume.
   */
  public Tn(){
    try{
      loadImages();
    }catch(IOException ioe){
      display = Display.getDisplay(this);
     showError("Load resource error!");
    }catch(Exception e){
      showError("Exception error!");
    }
    // Created after the images so that the model and the screens it builds find the static images
    // already set.
    toneModel = new ScreenState(this);
    SoundPlayer.midlet = this;
    initMicroPayment();
  }


  /**
   * Creates each editing screen only once; later calls keep the existing instances.
   */
  public final void initScreens(){
    if(mixScreen==null){
      mixScreen = new ToneEditorScreen(this);
    }
    if(musicScreen==null){
      musicScreen = new StyleScreen(this);
    }
  }

  /**
   * Runs at the start of every handleCommand. Once the splash screen has requested exit, its two
   * images are dropped to free memory. The editing screens are built on first use, followed by a
   * collection pass, and then the pinger is started.
   */
  public final void resetScreens(){
    if(splashScreen!=null){
      if(splashScreen.exitRequested){
        splashScreen.splashImage = null;
        splashScreen.logoImage = null;
      }
    }
    if(mixScreen==null){
      initScreens();
      System.gc();
    }
    startPinger();
  }

  public PingTask pinger = null;

  /**
   * Starts a PingTask only when pingInterval is positive and none exists yet, so repeated calls
   * from resetScreens never create a second one.
   */
  public final void startPinger(){
    if(pingInterval>0)
      if(pinger==null)
        pinger = new PingTask(this);
  }


  /**
   * Clears the shown screen and the static currentScreen before reporting destruction to the
   * platform.
   */
  public void destroyApp(boolean unconditional) {
    display.setCurrent(null);
    currentScreen = null;
    notifyDestroyed();
  }

  /**
   * Stops playback and restarts the network loader, ignoring loader errors. If the part list is
   * showing, its current selection is parked in pendingIndex so startApp can reopen it at the same
   * row.
   */
  public void pauseApp(){
    SoundPlayer.stop();
    try{
      NetworkLoader.restart();
    }catch(Exception e){

    }
    if((partListScreen!=null) && (currentScreen==partListScreen)){
      partListScreen.pendingIndex = partListScreen.selected;
    }
  }

  /**
   * Nothing at all is shown while the app is unlicensed; the licence test uses isDemo as it stands
   * before the properties below are read.
   */
  public void startApp(){
    if(!isDemo){
      if(!licensed){
        licensed = UrlEncoder.isLicensed();
      }
    }else{
      licensed = true;
    }

    if(licensed){
    	
    	
      // A null display marks the first launch, when all application properties are read once into
      // the static settings.
      if(display==null){
  		String urlAppendProp;
        urlAppendProp = getAppProperty("URLAppend");
        
        String p_isDemo = getAppProperty("isDemo");
        if (p_isDemo!=null) {
        	// Any nonzero number means demo. A non-numeric value makes Integer.parseInt throw, and
        	// that exception leaves startApp; the same holds for every numeric property below.
        	isDemo = Integer.parseInt(p_isDemo)!=0 ? true : false;
        }

        if(isDemo){

          // Demo builds prefix the extra parameters with a preview flag; for example, a property
          // value of "&X=1" becomes "&Preview=1&X=1".
          if(urlAppendProp!=null)
            urlAppend ="&Preview=1"+urlAppendProp;
        }
        else{
          if(urlAppendProp!=null)
            urlAppend = urlAppendProp;
        }

        if(!isDemo)
          endDate = UrlEncoder.getEndDate(this);

        String p_swapSoftkeys = getAppProperty("swapSoftkeys");
        if(p_swapSoftkeys!=null)
        {
          swapSoftkeys = Integer.parseInt(p_swapSoftkeys)!=0;
        }

        String customLabel = getAppProperty("optionsTitle");
        if(customLabel != null){
          BaseCanvas.advancedLabel =customLabel;
        }

        String altServerName = getAppProperty("serverName");
        if(altServerName != null){
          NetworkLoader.serverHost = altServerName;
        }

        String p_recordX = getAppProperty("recordX");
        if(p_recordX != null){
          ListCanvas.recordX = Integer.parseInt(p_recordX);
        }

        String p_recordY = getAppProperty("recordY");
        if(p_recordY != null){
          ListCanvas.recordY = Integer.parseInt(p_recordY);
        }

        String p_rhythmY = getAppProperty("rhythmY");
        if(p_rhythmY != null){
          ListCanvas.rhythmY = Integer.parseInt(p_rhythmY);
        }

        String p_platformBroken = getAppProperty("platformRequestBroken");
        if(p_platformBroken !=null){
          platformRequestBroken = Integer.parseInt(p_platformBroken)!=0;
        }

        String p_noKeepAlive = getAppProperty("noKeepAlive");
        if(p_noKeepAlive !=null){
          int p= Integer.parseInt(p_noKeepAlive);
          if(p!=0)
            noKeepAlive = true;
        }

        String p_debugmp = getAppProperty("debugMP");
        if(p_debugmp!=null){
          if(Integer.parseInt(p_debugmp)!=0){
            debugMP = true;
          }
        }

        String p_yesKeepAlive = getAppProperty("yesKeepAlive");
        if(p_yesKeepAlive !=null){
          int p= Integer.parseInt(p_yesKeepAlive );
          if(p!=0)
            yesKeepAlive = true;
        }

        String p_net_retries = getAppProperty("numNetRetries");
        if(p_net_retries !=null){
          int p = Integer.parseInt(p_net_retries );
          // A value of "0" is ignored, so at least the default single retry remains.
          if(p!=0)
            numNetRetries = Integer.parseInt(p_net_retries );
        }


        // Only demo builds may replace the upgrade address that openPwapPage uses.
        if(isDemo){
          String p_vending_machine_url = getAppProperty("VENDING_MACHINE");
          if(p_vending_machine_url!=null)
            upgradeUrl = p_vending_machine_url;
        }

        // The splash screen is created before the display is fetched, and becomes both the tracked
        // and the shown screen.
        splashScreen = new SplashScreen(this);
        display = Display.getDisplay(this);

        currentScreen = splashScreen;
        display.setCurrent(splashScreen); //Mark a <code>Screen</code> to be the current screen.
      }else{
        // On resume, the mix screen goes through showMixScreen so its play delay restarts. A part
        // list with pendingIndex -1 has no saved row, so the app navigates by the model state
        // instead; otherwise the list is rebuilt at the saved row and the mark is reset to -1.
        if(currentScreen!=null){
          if(currentScreen == splashScreen){
            currentScreen = splashScreen;
            display.setCurrent(splashScreen); //Mark a <code>Screen</code> to be the current screen.
          }else if(currentScreen == mixScreen){
            showMixScreen();
          }else if(currentScreen == partListScreen){
            if(partListScreen.pendingIndex == -1){
              goToState(toneModel.getState());
            }else{
              showPartList(partListScreen.pendingIndex);
             partListScreen.pendingIndex=-1;
            }
          }else{
            display.setCurrent(currentScreen); //Mark a <code>Screen</code> to be the current screen.
            // pauseApp restarted the loader, so a request that was in flight behind the progress
            // screen is queued again from currentRequest; errors are ignored.
            if(currentScreen==overlayScreen){
              if(currentRequest!=null){
                try{
                  NetworkLoader.enqueue(true, currentRequest.name, currentRequest.params,
                    currentRequest.listener, this);
                }catch(Exception e){
                }
              }
            }
            if(currentScreen==pageScreen){
              ((ToneMakerCanvas)pageScreen).pageRenderer.cancelLoad();
            }
          }

        }else{
          // The display exists but no screen was recorded, so the app starts over at a new splash
          // screen.
          splashScreen = new SplashScreen(this);
          display = Display.getDisplay(this);
          currentScreen = splashScreen;
          display.setCurrent(splashScreen); //Mark a <code>Screen</code> to be the current screen.
        }
      }
    }

  }

  public final void quit(){
    SoundPlayer.stop();
    destroyApp(false); //This will call destroyApp() of MIDlet
  }

  // -----------------------------------------------------------------------------------------
  public  final void  showGenericError(){
    // Passing a null URL means no notice is shown afterwards.
    requestPlatformExit(null,null,null);
  }

  /**
   * platformRequest is used only outside demo mode and when it is not marked broken; otherwise the
   * exit URI is set, unless exitUriSet is true, and the step counts as a success. With a non-null
   * URL, success shows the given text and label as an exit notice; failure shows a notice naming
   * the URL. Any exception ends in an error screen.
   */
  public final void  requestPlatformExit(String url, String text, String label){
    try{
      boolean success = false;
      boolean newSuccess = false;
      boolean openPLatformForSuccess = false;

      if(!isDemo && !platformRequestBroken)
        openPLatformForSuccess = true;

      if(openPLatformForSuccess){
        try{
          newSuccess = platformRequest(url);
          success = newSuccess;
        }
        catch(Exception e){
        }
      }else{
        if(!exitUriSet){
          com.sprintpcs.util.System.setExitURI(url);
        }
        success = true;
      }
      if(url!=null){
        if(success)
          showNotice(text, label);
        else{
          if(url!=null){
            showNotice("ToneMaker should exit automatically to '"+url+"'", label);
          }
        }
      }
    }
    catch(Exception e){
      showError("Sorry, there has been an error: "+e.getMessage() + "  Press OK to exit ToneMaker");
    }
  }

  //.................................................
  public final void goToState(String state){
    openPwapPage(state);
  }

  public final void openPwapPage(String state){

    if(isDemo){
      boolean httpUpgradeUrl=true;

      if(!upgradeUrl.startsWith("http")){
        upgradeUrl = "http://" + NetworkLoader.serverHost+"/"+upgradeUrl;
        httpUpgradeUrl=false;
      }
      if(upgradeUrl.indexOf(".pwap")!=-1){
        if(!httpUpgradeUrl)
          upgradeUrl = upgradeUrl + "&State="+ state;
        openUrlOnTone(upgradeUrl);
      }else
        requestPlatformExit(upgradeUrl, ToneMakerCanvas.thanksMessage,null) ;
    }
  }
  //.................................................
  public final Display getDisplay() {
    return Display.getDisplay(this);
  }
  //.................................................
  public final void setScreen(Displayable d){
    currentScreen = d;
    getDisplay().setCurrent(d);
  }

  /**
   * Keyed by the tone key plus "_plays". A missing record writes "0", so the first call stores 0
   * and the next stores 1. A stored non-numeric value makes Integer.parseInt throw.
   */
  public final void incrementPlays(){
    String key = toneModel.toneKey()+"_plays";
    String playsStr = readRecord(key);
    int plays = 0;
    if(playsStr!=null){
      plays = Integer.parseInt(playsStr);
      plays++;
    }
    writeRecord(key, ""+plays);
  }

  /**
   * Returns 0 when no count is stored for the current tone.
   */
  public final int getPlayCount(){
    String key = toneModel.toneKey()+"_plays";
    String playsStr = readRecord(key);
    if(playsStr==null)
 return 0;
    return Integer.parseInt(playsStr);
  }

  /**
   * Opens the store without creating it and reads record 1 as text in the platform's default
   * encoding, under the same lock as writeRecord. The store is always closed in the finally block.
   * When no data came back, the method falls through, tries to delete the store by name, ignores
   * every failure, and returns null.
   */
  public static String readRecord  (String fileName) {
    RecordStore rs=null;
    synchronized(ScreenState.lock){
      byte dat[] = null;
      try {
        rs = RecordStore.openRecordStore(fileName, false);
        if(rs!=null){
          dat = rs.getRecord(1);
        }
      } catch(RecordStoreNotFoundException e){
      }
      catch (RecordStoreException f){
      }catch (Exception e){
      }finally{
        try{
          if (rs!=null) rs.closeRecordStore();
        }catch(RecordStoreException f){}
        catch(Exception e){}
      }
      if(dat!=null){
        String val = new String (dat);
        return val;
      }
    }
    // nothing could be read, so the store is dropped
    try{
      rs.deleteRecordStore(fileName);
    }catch(RecordStoreNotFoundException e){
    }catch(RecordStoreException f){
    }catch (Exception e){
    }
    return null;
  }

  /**
   * Creates the store when it is missing. An empty store gets its first record; otherwise record 1
   * is overwritten, so each store holds a single value. All errors are swallowed, so callers
   * cannot tell whether the write happened.
   */
  public static void writeRecord (String fileName, String value) {
    RecordStore rs=null;
    synchronized(ScreenState.lock){
      try{
        rs = RecordStore.openRecordStore(fileName, true);
        if( (rs!=null) && (rs.getNumRecords()==0)) {
          rs.addRecord(value.getBytes(),0,value.getBytes().length);
        }else if(rs!=null){
          rs.setRecord(1,value.getBytes(),0,value.getBytes().length);
        }
      }catch(RecordStoreException f){
      }catch (Exception e){
      }finally{
        try{
          if(rs!=null){
            rs.closeRecordStore();
          }
        }catch(RecordStoreException f){

        }catch(Exception e){
          
        }
      }
    }
  }
  //-------------------------------CUST ID
  public final String getCustomerId(){
    if(customerId!=null)
      return customerId;
    String val = readRecord("C");
    if(val!=null)
      customerId=val;
    return customerId;
  }

  /**
   * Updates the cache and the persistent store "C" together, keeping getCustomerId consistent.
   */
  public final void setCustomerId(String id){
    customerId = id;
    writeRecord("C",id);
  }
  //-------------------------------------
  public final void showTitleScreen() {
    // A new title screen is built on every call.
    titleScreen = new ToneTitleScreen(this);
    setScreen(titleScreen);
  }
  //-------------------------------------

  ///////////////////////////////////////////////////////////////////////////

    public final void showToneScreen() {
      SoundPlayer.stop();
      if( pageScreen == null ){
        pageData = mainMenuData;
        pageScreen = new ToneMakerCanvas( this );
      }
      else{
        ((ToneMakerCanvas)pageScreen).pageRenderer.load(
            mainMenuData, NetworkLoader.mainMenuPath);
      }
      setScreen(pageScreen);
    }

  public byte[] pageData=null;

  ///////////////////////////////////////////////////////////////////////////

  public final void openUrlOnTone(String url){

    // The tone screen is shown before its renderer starts loading the URL.
    showToneScreen();
    ((ToneMakerCanvas)pageScreen).pageRenderer.loadUrl(url);

  }
  //-------------------------------------

  public final void showMixMode() {
    // Entering style selection always clears the remix source. Without loaded music, an error
    // screen is shown instead.
    remixSourceName = null;
    if(ScreenState.musicLoaded){
      musicScreen.refreshItems();
      setScreen(musicScreen);
    }
    else {
      showError("MISSING MUSIC CONTENT!");
    }
  }
  //-------------------------------------------------
  public final void showMixScreen(){
    // The play delay is restarted before the screen is displayed, as startApp does on resume.
    mixScreen.restartPlayDelay();
    setScreen(mixScreen);
  }
  //----------------------OVERLAY----------------------------
  public final void showOverlay() {
    // A progress screen that is already showing is reused. Otherwise a new one records the screen
    // currently displayed and whether music has already loaded.
    if((currentScreen == overlayScreen) && (overlayScreen!=null)){
      // the progress screen already showing is reused
    }else{
      if(!ScreenState.musicLoaded)
        overlayScreen = new DownloadProgressScreen(this, display.getCurrent(), false);
      else
        overlayScreen = new DownloadProgressScreen(this, display.getCurrent(), true);
    }
    requestCancelled = false;
    setScreen(overlayScreen);
  }

  public final void updateOverlay(int val){
    // Ignored until the first showOverlay has created a progress screen.
    if(overlayScreen!=null)
      overlayScreen.setProgress(val);
  }
  //----------------------

  public final void showPartList(int index){
    // Built fresh on each call, starting at the given row, from the model's current title and
    // items.
    partListScreen = new SettingsScreen(this,
                              toneModel.getPartListTitle(),
                              toneModel.getPartListItems(),
                              index);
    setScreen(partListScreen);
  }

  //-------------------------------CONTACTS------------------------------------

  public final void loadContacts(){
    // Makes two passes over the read-only contact list. The first counts contacts that have a
    // mobile-tagged number, to size the array; the second fills it with "Name: number". Failures
    // show an alert, and the selection screen is still built, with names left null if the array
    // was never allocated. The list is closed in the finally block.
    String names[] = null;
    PIM pim = PIM.getInstance();
    ContactList addrl = null;
    try {
      addrl = (ContactList) pim.openPIMList( PIM.CONTACT_LIST, PIM.READ_ONLY);

      try {
        Enumeration ite2 = addrl.items();
        int count_phone=0;
        while( ite2.hasMoreElements() ) {
          Contact contact = (Contact)ite2.nextElement();
          String mobileNum = null;
          int size2=contact.countValues(Contact.TEL );
          // Stops at the first telephone entry carrying the mobile attribute; other numbers of
          // that contact are ignored.
          for (int j=0;(mobileNum == null && j<size2); j++){
            int attr=contact.getAttributes(Contact.TEL, j);
        	  if ( (attr & Contact.ATTR_MOBILE ) != 0){
      					mobileNum=contact.getString(Contact.TEL, j);
          }
          }
          if (mobileNum != null)
            count_phone++;
        }

        names = new String[count_phone];
        count_phone=0;
        ite2 = addrl.items();
        while( ite2.hasMoreElements() ) {

          Contact contact = (Contact)ite2.nextElement();

          String fullName = "";
          // Contacts without a formatted name appear as ": number".
          if(contact.countValues(Contact.FORMATTED_NAME)>0)
            fullName = contact.getString(Contact.FORMATTED_NAME,0);
          String categoryName = null;
          categoryName = fullName;

          String phoneNumber = null;
          int size2=contact.countValues(Contact.TEL );

          for (int j=0;(phoneNumber == null && j<size2); j++){
  
            int attr=contact.getAttributes(Contact.TEL, j);
            if ( (attr & Contact.ATTR_MOBILE ) != 0){
              phoneNumber=contact.getString(Contact.TEL, j);
            }
          }

          if (phoneNumber != null){
            String displayname = categoryName+ ": " + phoneNumber;
            names[count_phone++] = displayname;

          }
        }
      }
      catch( PIMException pimEx ) {
        showAlert("PIMExcep:", pimEx.toString());
      } catch( SecurityException secEx ) {
        showAlert("SecExcep:", secEx.toString());
      }
    }
    catch( Exception ex) {
      showAlert("Exception:", ex.toString());
    }
    finally {
      if(addrl!=null){
        try{
          addrl.close();
        }catch(PIMException e){
        }
      }
    }

    contactListScreen = new PhoneSelectScreen(this,"PIMName", names,
                                        0);
    setScreen(contactListScreen);
  }

    // returns the mobile number of the index-th contact that has one
    public final String getContactNumber(int index){
    // Uses the same rule as loadContacts, the first mobile-tagged number of each contact, so a row
    // index from that list maps back to a number when the list enumerates in the same order. For
    // example, index 2 skips two contacts that have mobile numbers and returns the third one's.
    // Returns null when fewer exist or when an error alert was shown.
    String displayname = null;
    PIM pim = PIM.getInstance();
    ContactList addrl = null;

    try {
       addrl = (ContactList) pim.openPIMList( PIM.CONTACT_LIST, PIM.READ_ONLY);

      try {
        addrl.items();

        Enumeration ite2 = addrl.items();
        while( ite2.hasMoreElements() ){
          Contact contact = (Contact)ite2.nextElement();

          String phoneNumber = null;
          int size2=contact.countValues(Contact.TEL );
          for (int j=0;(phoneNumber == null && j<size2); j++){
            int attr=contact.getAttributes(Contact.TEL, j);
      	    if ( (attr & Contact.ATTR_MOBILE ) != 0){
      		    phoneNumber = contact.getString(Contact.TEL, j);
            }
          }

          if (phoneNumber != null){
             if(index==0)
            {
              displayname = phoneNumber;
              break;
            }
            index--;
          }
        }
      }
      catch( PIMException pimEx ) {
        showAlert("PIMExcep:", pimEx.toString());
      } catch( SecurityException secEx ) {
        showAlert("SecExcep:", secEx.toString());
      }
    }
    catch( Exception ex) {
      showAlert("Exception:", ex.toString());
    }
    finally {
      if(addrl!=null){
        try{
          addrl.close();
        }catch(PIMException e){
        }
      }
    }
    return displayname;
  }

  

    /**
     * Error titles are fixed as "Error"; the message screen returns to the screen current when it
     * was raised.
     */
    public final void showError(String msg){
      showAlert("Error", msg);
    }

    public final void showAlert(String alertTitle, String msg) {
      // Both the next screen and the return screen are the screen that was showing when the alert
      // was raised.
      ToneMakerCanvas dps = new ToneMakerCanvas(this, msg, currentScreen, currentScreen);
      dps.message= alertTitle;
      setScreen(dps);
  }


  public final void showAlertOn(String alertTitle, String msg, Displayable nextScreen) {
    // The alert continues to nextScreen, and its return screen is the screen currently shown.
    ToneMakerCanvas dps = new ToneMakerCanvas(this, msg, nextScreen, currentScreen);
    dps.message= alertTitle;
    setScreen(dps);
  }

  public final Displayable showAlertAndReturn(String alertTitle, String msg,
           Displayable nextScreen, Displayable returnScreen) {
    // The canvas is returned so callers can keep a handle on it; handleCommand uses this to go on
    // to the mix screen with the page screen as the return screen.
    ToneMakerCanvas dps = new ToneMakerCanvas(this, msg, nextScreen, returnScreen);
    dps.message= alertTitle;
    setScreen(dps);
    return dps;
  }

  /**
   * Marked as an exit notice. It is shown through the static display rather than setScreen, so it
   * relies on startApp having set display. A null title keeps the canvas default.
   */
  public final void showNotice(String msg, String title){
      SoundPlayer.stop();
      ToneMakerCanvas dps = new ToneMakerCanvas(this, msg, currentScreen, currentScreen);
			currentScreen = dps;
      dps.exitNotice = true;
      if(title!=null)
        dps.message= title;
      display.setCurrent(dps);
  }

 

  public static Image loadImage(String path){
    try{
      // Every image comes from the same resource folder. A missing or unreadable image is logged
      // and returned as null instead of thrown, so each caller must tolerate null images.
      String filename = "/TM_IPOD/"+path;
      return Image.createImage(filename);
    }catch(Exception e){
    	log("error loading image '"+path+"'");
    }
    return null;
  }

  ///////////////////////////////////////////////////////////////////////////

  public final void loadImages() throws IOException{
    emptyScreenImage = loadImage("EmptyScreen.png");
    jamModeDpadImage = loadImage("JamMode_DPAD.png");
    miniDpadImage = loadImage("Mini_DPAD.png");
    musicStyleMenuTop = loadImage("musicstyle_menutop.png");
    clickLeftOrRightHint = loadImage("clickleftorrighttochangestyle.png");
    styleImage = loadImage("style.png");
    optionsMenuImage = loadImage("options_menu.png");

    playButtonImage = loadImage("playbtn.png");
    stopButtonImage = loadImage("stopbtn.png");
    selPlayButtonImage = loadImage("sel_playbtn.png");
    selStopButtonImage = loadImage("sel_stopbtn.png");

     smallFont = TextRenderer.loadTinted("genetica_10",16776960);
    TextRenderer t2 = TextRenderer.load("genetica_10");

    tmdjFont = TextRenderer.load("TMDJ_Font");

    if(tmdjFont==null || smallFont==null || t2==null)
      showError("Couldn't load fonts");

    fonts = new TextRenderer[]{ smallFont,t2,tmdjFont };

    playButtonImage = loadImage("playbtn.png");
    stopButtonImage = loadImage("stopbtn.png");

    recordSpinImage = loadImage("record_spin.png");
    record2Image = loadImage("record_2.png");
    record3Image = loadImage("record_3.png");
    record4Image = loadImage("record_4.png");

    changeLeadMovie = loadImage("changelead_movie.png");
    changeDrumsMovie = loadImage("changedrums_movie.png");
    changeBassMovie = loadImage("changebass_movie.png");
    changeRhythmMovie = loadImage("changerhythm_movie.png");
    loadingIconImage = loadImage("Loading_Icon.png");

    saveMovie = loadImage("save_movie.png");

    menuTopImage = loadImage("MenuTop.png");

    menuBottomImage = loadImage("MenuBottom.png");
    djLoungeImage = loadImage("DJ_Lounge.png");

    // The record spin animation uses fewer frames when later frames are missing: without frame 4
    // it uses 3; without frame 3 it uses 2, which wins when both are missing.
    if(record4Image==null)
      ListCanvas.frameCount = 3;
    if(record3Image==null)
      ListCanvas.frameCount = 2;

    musicLoadingWhite = loadImage("musicloading_white.png");
    musicLoadingYellow = loadImage("musicloading_yellow.png");

    tempoImage25 = loadImage("Tempo_25.png");
    tempoImage75 = loadImage("Tempo_75.png");
    tempoImage100 = loadImage("Tempo_100.png");
  }

  private int screenHeight=0;
  private int screenWidth=0;

  /**
   * Keeps only the first value passed; later calls are ignored once the field is nonzero.
   */
  public final void setScreenHeight(int height){
    if(screenHeight==0)
      screenHeight = height;
  }

  public final void setScreenWidth(int width){
    if(screenWidth==0)
      screenWidth = width;
  }

  public final void quitNow(){
   quit();
  }
  public Request currentRequest = null;
  public MicroPayment microPayment = null;
  public static boolean ready = false;

  public final boolean doCharge2(int chargeCode, String amountCents, String chargeText, String successUrl){
    // stepNum records how far the purchase got (2 before the status query, 3 after it, 6 once a
    // result was read) and is reported in the error text.
    int stepNum = 0;
    boolean success = false;
    try{
      stepNum = 2;
      if(debugMP || verboseLog)
    	micropaymentLog += "Calling checkChargeStatus() with chargeCode "+chargeCode+".   ";
      // The status query comes first. A null reply, a missing msgType, an "error" type or a
      // missing result is each turned into an exception, handled by the catch below.
      Hashtable status = microPayment.checkChargeStatus(chargeCode);
      if(debugMP || verboseLog)
    	  micropaymentLog += "CheckChargeStatus() returned:   "+status+".   ";
      if(status == null) throw new Exception("checkChargeStatus returned NULL");
      status.get("methodKey");
      String msgType = (String)status.get("msgType");
      stepNum =3;
      if(msgType == null){
        throw new Exception("checkChargeStatus response didn't define msgType");
      }
      else if("error".equals(msgType)){
        throw new Exception("checkChargeStatus returned Error:" + (String)status.get("description") );
      }
      else{
        if(status.get("result")==null)
          throw new Exception("checkChargeStatus missing 'result' element (msgType="+msgType+") (full hash='"+status+"'");
        Boolean result = (Boolean)status.get("result");
        stepNum =6;
        // A true result means the item was already bought, so the success URL opens without
        // charging again and the method returns before the counters are updated.
        if(result.booleanValue()==true){
          success = true;
          openUrlOnTone(successUrl);
          if(debugMP || verboseLog){
        	  micropaymentLog += "Skipping doCharge() cuz recently bought!   ";
          }
 return success;
        }
        if(debugMP || verboseLog){
          micropaymentLog += "Calling charge() with chargeCode  "+chargeCode+"  price  "+amountCents+"  label  "+chargeText+"  ";
        }
        // An "error" reply shows a no-charge message and leaves success false; any other reply
        // counts as paid and opens the success URL.
        Hashtable htchgResp = microPayment.charge(chargeCode,amountCents,chargeText);
        if(debugMP || verboseLog)
            micropaymentLog += "charge() returned:   "+htchgResp+"   ";
        htchgResp.get("methodKey");
        msgType = (String)htchgResp.get("msgType");
        if("error".equals(msgType)){
          showError("Micropayment Error.  You have not been charged.  Error:" +  (String)htchgResp.get("description") );
        }
        else {
          success = true;
          openUrlOnTone(successUrl);
        }

      }
    }
    catch(Exception e){

      if(debugMP || verboseLog)
        micropaymentLog += "Exception:   "+e.toString()+"  MPState "+stepNum+".  ";

      // Any exception lands here, shows the retry warning with the message and stepNum, and the
      // purchase counts as failed.
      showError("An error prevented your purchase being completed.  WARNING: you may be charged and not receive the remix!  You must press OK and keep retrying until the you get the 'Success' message.  You will only be charged once no matter how many times you try.  However, if you stop trying before getting the 'Success' message, you may be charged and not receive the remix.  If this happens, please contact customer support (support@vendor.example)  \n\nError code returned: '"+e.getMessage()+"' MPState: "+stepNum);
    }
    if(success)
      successfulCharges++;
    else
      failedCharges++;
    return success;
  }


  public final void handleCommand(String command) {
    // resetScreens runs before every command, so screens and the pinger exist before any branch
    // uses them.
    resetScreens();

    if (command.equals("MAIN")) {
      showToneScreen();
    }else if (command.equals("MIX_MODE")) {
      SoundPlayer.stop();
      showMixMode();
    } else if (command.startsWith("ALRT:")){
      // Expects "ALRT:title:message"; without a second colon, indexOf returns -1 and substring
      // throws.
      String error = command.substring(5);
      int delim=error.indexOf(':', 0);
      showAlert(error.substring(0, delim), error.substring(delim+1));
    } else if (command.startsWith("RMIX:") || command.startsWith("LMIX:")) {
      // Expects "code;cents;text;name;url;source", with the source optional. For example,
      // "RMIX:12;99;Buy;t1;u;Ann" yields code "12", amount "99", text "Buy", name "t1", URL "u"
      // and source "Ann". A missing separator makes substring throw.
      String params = command.substring(5);
      int delim=params.indexOf(';', 0);
      String chargeCodeStr = params.substring(0, delim);
      int delim2 = params.indexOf(';', delim+1);
      String amountCentsStr = params.substring(delim+1, delim2);
      int delim3 = params.indexOf(';', delim2+1);
      String chargeText = params.substring(delim2+1, delim3);
      int delim4 = params.indexOf(';', delim3+1);
      String toneName = params.substring(delim3+1, delim4);
      int delim5 = params.indexOf(';', delim4+1);
      String contentUrl = params.substring(delim4+1, delim5);

      String sourceName = "from lounge";
      // The source keeps its default when nothing, or just one character, follows the fifth
      // separator.
      if(delim5<params.length()-1)
        sourceName = params.substring(delim5+1);

      // 0: every part was loaded, 4: no part could be loaded, else some parts are missing
      int result;
      if((result=toneModel.loadRemix(chargeCodeStr, amountCentsStr, chargeText,
          toneName, contentUrl))==0){
        // RMIX shows the remix source as status; LMIX builds the normal status and clears the
        // source.
        showMixScreen();
        if(command.startsWith("RMIX:")){
          mixScreen.statusText = "REMIXING: "+sourceName;
          remixSourceName = sourceName;
        }else{
          mixScreen.buildStatusText();
          remixSourceName = null;
        }
        mixScreen.refreshTracks();
      }else if(result!=4){
        showMixScreen();
        remixSourceName = sourceName;
        if(command.startsWith("RMIX:")){
          mixScreen.statusText = "REMIXING: "+sourceName;
          remixSourceName = sourceName;
        }else{
          mixScreen.buildStatusText();
          remixSourceName = null;
        }
        mixScreen.refreshTracks();

        // A partial load still opens the mix screen, then shows a notice that continues to the mix
        // screen and returns to the page screen.
        showAlertAndReturn("Notice","Some of the musical parts from this saved Music Tone could not be loaded for remixing. Most likely, this Tone used a musical part which is no longer available.  The Music Tone will be loaded for remixing, missing parts will be silent.", mixScreen, pageScreen);
      }else{
        showAlert("Notice", "This Music Tone could not be loaded for remixing. Most likely, the tone used only musical parts which are no longer available.");
      }
    }else if (command.equals("RELD")) {
      // Preview playback stops first, then music state and menu data are dropped, the splash
      // screen is asked to sign up again and the progress screen takes over.
      if(pageScreen!=null){
        ((ToneMakerCanvas)pageScreen).pageRenderer.stopPreview();
      }
      ScreenState.musicLoaded = false;
      channelSlots[1] = -1;
      mainMenuData=null;
      splashScreen.requestSignup();

      showOverlay();

    } else if (command.equals("QUIT")) {
      quitNow();
    }else if (command.startsWith("PYMT:")) {
      // Expects "code;cents;text;successUrl". Everything after the third separator is the URL, so
      // it may itself contain ';'. The code must be an integer for parseInt.
      String params = command.substring(5);
      int delim=params.indexOf(';', 0);
      String chargeCodeStr = params.substring(0, delim);
      int delim2 = params.indexOf(';', delim+1);
      String amountCentsStr = params.substring(delim+1, delim2);
      int delim3 = params.indexOf(';', delim2+1);
      String chargeText = params.substring(delim2+1, delim3);
      String successUrl = params.substring(delim3+1);

      doCharge2(Integer.parseInt(chargeCodeStr), amountCentsStr, chargeText, successUrl);
    } else if (command.equals("CNCL")) {
      // Returns early while an encoding request is in progress; neither path takes any further
      // action in this method.
      if(UrlEncoder.inProgress)
        return;
    } else if (command.equals("MJAM")) {
      // Resets the model to no tone before style selection; any failure from setTone is ignored.
      try{
        toneModel.setTone(-1);
      } catch(Exception ignored){ }
      SoundPlayer.stop();
      remixSourceName = null;
      showMixMode();
    } else if (command.equals("MIXS")) {
      SoundPlayer.stop();
      remixSourceName = null;
      showMixScreen();
    }
  }

}
