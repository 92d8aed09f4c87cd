/*
 * Drives an on-canvas video area and its playback state. Layout fields arrive as AV* commands
 * through handleCommand and are applied when setVideoControl places a VideoControl on the canvas,
 * so those commands must come first. paintSelf loads icons once and runs onStart when a command
 * flagged a pending update. FIRE toggles pause on fullscreen RTSP, or starts and stops the static
 * instance. parseTrack turns timing pairs into a start time and a posted timed record. The static
 * url, liveUrl and rtspStream are shared by every instance.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.control.VideoControl;

public class VideoPlayer extends FocusGrid {
   public static VideoPlayer instance;
   public VideoControl videoControl;
   public boolean hasVideo;
   public boolean playing;
   public boolean pendingUpdate;
   public boolean ended;
   public boolean initialized;
   /**
    * Set by setUrl; it selects pause-on-FIRE, whether length is stored under MCA, and whether
    * setStartTime accepts non-positive times.
    */
   public static boolean rtspStream;
   public static String url="";
   public static String liveUrl="";
   public String title;
   public String protocol;
   public boolean resumeOnExit;
   public boolean hasNavigation;
   public boolean navigationPending;
   public String pendingUrl;
   /**
    * Wall-clock millis at which the current pause began, written and read by togglePause.
    */
   public long elapsed;
   /**
    * Running sum in millis of all completed pauses.
    */
   public long pausedTotal;
   public boolean paused = false;

   /**
    * -1 means unknown or unparsable; parseTrack and seekIfRtsp overwrite it.
    */
   public long contentLength;
   public int state;
   public boolean visible2;
   public long startTime;
   public long duration;

   /**
    * Layout in pixels, set by AV* commands; scr* is the video rectangle, defaulting to 176x144 at
    * (0,33).
    */
   public int bgX;
   public int bgY;
   public int scrX;
   public int scrY;
   public int scrW;
   public int scrH;
   public int pbX;
   public int pbY;
   public int pbW;
   public int btnX;
   public int btnY;

   public Image background;
   public Image playIcon;
   public Image stopIcon;
   public Image pauseIcon;
   public boolean seekPending;
   public boolean pendingStop;
   public String streamType;
   public boolean fullscreen;

   public void onStart()
   {
   }

   public void onStop()
   {
   }

   public final void addChild(Tile svgRect)
   {
   }

   /**
    * The RTSP test is a case-sensitive prefix check, so an upper-case scheme leaves rtspStream
    * false.
    */
   public static void setUrl(String str)
   {
      url = str;
      rtspStream = url.startsWith("rtsp");
   }

   public static void setLiveUrl(String str)
   {
      liveUrl = str;
   }

   public VideoPlayer()
   {
      this.videoControl = null;
      this.hasVideo = false;
      this.playing = false;
      this.pendingUpdate = false;
      this.ended = false;
      this.initialized = false;
      this.title = "";
      this.protocol = "";
      this.resumeOnExit = false;
      this.contentLength = -1L;
      this.state = 0;
      this.visible2 = true;
      this.bgX = 0;
      this.bgY = 0;
      this.scrX = 0;
      this.scrY = 33;
      this.scrW = 176;
      this.scrH = 144;
      this.pbX = 0;
      this.pbY = 0;
      this.pbW = 70;
      this.btnX = 0;
      this.btnY = 0;
      this.background = null;
      this.playIcon = null;
      this.stopIcon = null;
      this.pauseIcon = null;
      this.seekPending = false;
      this.pendingStop = false;
      this.streamType = "";
      this.paused = false;
      this.fullscreen = true;
      this.startTime = 0L;
      this.duration = 0L;
         // The first player becomes the static instance; later ones replace it only while
         // BaseCanvas.inGame is false.
         if(instance == null || !BaseCanvas.inGame)
         {
            instance = this;
         }
   }

   /**
    * Numeric values that fail to parse throw inside the try and are dropped, leaving the field
    * unchanged. AVPOZ acts only on "F", which turns fullscreen off. AVMURL and AVLIVE are ignored,
    * and AVVID marks a video present and not ended. Any other name sets pendingUpdate, which the
    * next paintSelf consumes by calling onStart.
    */
   public void handleCommand(String cmdName, String cmdValue)
   {
      try
      {
         if(cmdName.equals("AVPOZ"))
         {
            if(!cmdValue.equals("F"))
               return;

            this.fullscreen = false;
         }
         else if(cmdName.equals("AVBGX"))
         {
            this.bgX = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVBGY"))
         {
            this.bgY = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVBGW"))
         {
            Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVSCRX"))
         {
            this.scrX = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVSCRY"))
         {
            this.scrY = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVSCRW"))
         {
            this.scrW = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVSCRH"))
         {
            this.scrH = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVBTNX"))
         {
            this.btnX = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVBTNY"))
         {
            this.btnY = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVPBX"))
         {
            this.pbX = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVPBY"))
         {
            this.pbY = Integer.valueOf(cmdValue);
         }
         else if(cmdName.equals("AVPBW"))
         {
            this.pbW = Integer.valueOf(cmdValue);
         }
         else if(!cmdName.equals("AVMURL"))
         {
            if(cmdName.equals("AVVID"))
            {
               this.hasVideo = true;
               this.ended = false;
            }
            else if(!cmdName.equals("AVLIVE"))
            {
               this.pendingUpdate = true;
            }
         }
      }
      catch(Exception e)
      {
         return;
      }

   }

   /**
    * action is assigned inside the first test, so the else-if compares the already mapped key;
    * non-FIRE keys go to the superclass.
    */
   public boolean canAccept(int keyCode)
   {
      int action = 0;
      boolean handled = false;
      // FIRE while playing a fullscreen RTSP stream toggles pause. Otherwise it starts or
      // stops the static instance, which may not be this object.
      if((action = BaseCanvas.instance.keyActionFor(keyCode)) == Canvas.FIRE && this.playing
            && this.fullscreen && rtspStream)
      {
         this.togglePause();
        this.markDirty(false);
         return true;
      }
      else if(action == Canvas.FIRE)
      {
         if(this.playing)
         {
            instance.onStop();
         }
         else
         {
            instance.onStart();
         }

         handled = true;
         this.onFire(keyCode);
       this.markDirty(true);
         
      }
      else
         handled = super.canAccept(keyCode);
      return handled;
   }

   public final boolean onFire(int keyCode)
   {
      super.onFire(keyCode);
      this.markDirty(false);
      return true;
   }

   /**
    * A resume requested while playing shows the loading panel once and clears the request, the
    * same step paintSelf runs after a pending update.
    */
   public final boolean onSoftKey(int keyCode)
   {
      super.onSoftKey(keyCode);
      this.markDirty(false);
      if(this.resumeOnExit && this.playing)
      {
         BaseCanvas.instance.showLoadingPanel();
         this.resumeOnExit = false;
      }

      return true;
   }

   /**
    * Exceptions are swallowed and initialized is still set, so paintSelf attempts the load only
    * once; an exception midway leaves later icon fields null.
    */
   public void loadImages()
   {
      try
      {
         this.findImage(Config.PRODUCT_CODE_PLU);
         this.findImage(Config.PRODUCT_CODE_PLD);
         this.findImage(Config.PRODUCT_CODE_STU);
         this.findImage(Config.PRODUCT_CODE_STD);
         this.background = this.findImage(Config.PRODUCT_CODE_BG);
         this.findImage(Config.PRODUCT_CODE_PB);
         this.findImage(Config.PRODUCT_CODE_PBFL);
         this.stopIcon = this.findImage("AVST");
         this.playIcon = this.findImage("AVPL");
         this.pauseIcon = this.findImage("AVPA");
      }
      catch(Exception e)
      {
      }

      this.initialized = true;
   }

   public final void touch()
   {
      System.currentTimeMillis();
      this.markDirty(false);
   }

   public final void refresh()
   {
      this.markDirty(false);
   }

   /**
    * Draws nothing itself: it does the one-time image load, runs a pending onStart and clears the
    * dirty flag.
    */
   public void paintSelf(Graphics graphics)
   {
      if(!this.initialized)
         this.loadImages();

      if(this.pendingUpdate)
      {
         this.onStart();
         this.pendingUpdate = false;
         if(this.resumeOnExit && this.playing)
         {
            BaseCanvas.instance.showLoadingPanel();
            this.resumeOnExit = false;
         }
      }

      this.dirtyFlag = false;
   }

   /**
    * Times are treated as seconds and scaled by 1000. Example: BT=100, CT=160, RT=30 gives ctTime
    * 145, a start time 45 s before now, and a record timestamp 45 s after now (30 + 15). Pairs are
    * read in enumeration order, so a CT seen before BT is clamped against btTime still 0.
    */
   public final void parseTrack(PairListResource resource)
   {
      long btTime = 0L;
      long ctTime =0L;
      long rtTime = 0L;
      boolean hasTime = false;
      // 15 seconds, taken off the current time and added to the record's timestamp.
      long bufferOffset = 15L;
      Enumeration enumeration = resource.pairs.elements();

      while(enumeration.hasMoreElements())
      {
         KeyValuePair keyValuePair = (KeyValuePair)enumeration.nextElement();
         String key = keyValuePair.getKey();
         String value = keyValuePair.getValue();
         if (key.equals("length"))
         {
            try
            {
               // Under core tag MCA a non-RTSP length is parsed but not stored, so contentLength
               // keeps its prior value; a parse failure anywhere sets -1.
               if(ServerConfig.coreTag.equals("MCA"))
               {
                  if(!rtspStream)
                  {
                     Integer.parseInt(value.trim());
                  }
                  else
                  {
                     this.contentLength = Integer.parseInt(value.trim());
                  }
               }
               else
               {
                  this.contentLength = Integer.parseInt(value.trim());
               }
            }
            catch(Exception ex)
            {
               this.contentLength = -1L;
            }
         }
         else if(key.equals("BT"))
         {
            hasTime = true;
            btTime = parseTime(value, System.currentTimeMillis());
         }
         else if(key.equals("ET"))
         {
            hasTime = true;
            parseTime(value, System.currentTimeMillis());
         }
         else if(key.equals("CT"))
         {
            hasTime = true;
            ctTime = parseTime(value, btTime);
            // CT is pulled back by the buffer but never below BT; an unparsable CT defaults to BT.
            if(ctTime - bufferOffset < btTime)
               ctTime = btTime;
            else
               ctTime = ctTime - bufferOffset;

         }
         else if(key.equals("RT"))
         {
            hasTime = true;
            rtTime = parseTime(value, 30L);
         }
         else if(key.equals("DT"))
         {
            hasTime = true;
            parseTime(value, 0L);
         }
         else if(key.equals("album") || key.equals("artist") || key.equals("title") || key.equals("isrc"))
         {
            ;
         }
      }

      // Only when some time key appeared is the start time set and the record posted with code 3.
      if(hasTime)
      {
         long currentTime = System.currentTimeMillis();
         this.setStartTime(currentTime - (ctTime - btTime) * 1000L);
         DataRecord rec = new DataRecord(4);
         rec.timestamp = currentTime + rtTime * 1000L + bufferOffset * 1000L;
         MessageRouter.post(3, rec);
      }

      System.currentTimeMillis();
      // The pair list is released, so a second call with the same resource would fail on the null
      // pairs.
      resource.pairs = null;
   }

   /**
    * Any parse failure, including null or surrounding spaces since nothing is trimmed, returns
    * defaultValue.
    */
   public static long parseTime(String timeString, long defaultValue)
   {
      long result = 0L;

      try
      {
         result = Long.parseLong(timeString);
      }
      catch(Exception e)
      {
         result = defaultValue;
      }

      return result;
   }

   /**
    * Tests the protocol field, not the static rtspStream flag; zero or negative times are ignored.
    */
   public final void seekIfRtsp(long milliSeconds)
   {
      if(this.protocol.equals("rtsp") && milliSeconds > 0L)
      {
         this.contentLength = milliSeconds;
         this.markDirty(false);
      }

   }

   /**
    * Placement uses the scr* fields as they stand, so AVSCR* commands must arrive before this
    * call. A null control is ignored, and placement errors are swallowed with the video still made
    * visible.
    */
   public void setVideoControl(VideoControl ctrl)
   {
      if (ctrl==null)
      {
         return;
      }
      
      this.videoControl = ctrl;
      
      // The video is drawn onto the canvas.
      this.videoControl.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, BaseCanvas.instance);
      try {  
         this.videoControl.setDisplayLocation(this.scrX, this.scrY);
         this.videoControl.setDisplaySize(this.scrW, this.scrH);
      } catch (Exception e) {
      }
      this.videoControl.setVisible(true);
      
      
   }

   public final void hideVideo()
   {
      if(this.videoControl != null)
      {
         this.videoControl.setVisible(false);
      }

   }

   
   /**
    * On RTSP streams a non-positive time is ignored, keeping the previous start time.
    */
   public final void setStartTime(long time)
   {
      if(rtspStream && time <= 0)
         return;
      this.startTime = time;
   }

   /**
    * Resuming adds the pause length to pausedTotal: paused at 10000 ms and resumed at 13000 ms
    * adds 3000. Pausing records the start in elapsed. Both directions post NumberNode(20) urgently
    * with code 1, then force a full repaint.
    */
   public void togglePause()
   {
      if(paused)
      {
         setPausedTotal(getPausedTotal() + (System.currentTimeMillis() - getElapsed()));
         MessageRouter.postUrgent(1, new NumberNode(20));
      }
      else
      {
         setElapsed(System.currentTimeMillis());
         MessageRouter.postUrgent(1, new NumberNode(20));
      }
      paused = (paused ? false : true);
      BaseCanvas.fullRepaint=true;
   }

   public void setElapsed(long tmp)
   {
      elapsed = tmp;
   }

   public long getElapsed()
   {
      return elapsed;
   }

   public void setPausedTotal(long tmp)
   {
      pausedTotal = tmp;
   }

   public long getPausedTotal()
   {
      return pausedTotal;
   }

}
