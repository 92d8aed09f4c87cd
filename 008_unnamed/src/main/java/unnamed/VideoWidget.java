/*
 * Shows a media clip control inside a panel: a background image, a play/stop button, the clip
 * title while idle and a progress bar while playing. Layout offsets come from setAttribute, and
 * the clip URL and title come from the static setters. FIRE calls startPlayback or stopPlayback,
 * which hand the URL to MainCanvas according to its protocol; onKeyUp or the next paint then shows
 * loading once. Progress is drawn from the Engine clock, which parseMetadata rebases from a
 * content update's timing attributes, and from durationMs, which parseMetadata or setDuration
 * sets.
 */
package unnamed;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class VideoWidget extends GridPanel {
   public boolean playing = false;
   public boolean pressed = false;
   public boolean toggleRequested = false;
   public boolean initialized = false;
   /**
    * These fields are static, so the URL, title and shown title are shared by every VideoWidget.
    * displayTitle is copied from mediaTitle only when playback starts.
    */
   private static String mediaUrl = "";
   private static String mediaTitle = "";
   private static String displayTitle = "";
   private String protocol = "";
   private boolean streamStarted = false;
   /**
    * Milliseconds. A value above zero draws a filled progress bar, zero draws a bouncing marker,
    * and a negative value draws no progress at all.
    */
   public int durationMs = -1;
   /**
    * Static marker position in screen pixels, where 0 means not yet placed, with its direction in
    * markerForward.
    */
   private static int progressMarker = 0;
   private static boolean markerForward = true;
   public int backgroundX = 0;
   public int backgroundY = 0;
   public int screenY = 33;
   public int screenWidth = 176;
   public int screenHeight = 144;
   public int progressX = 0;
   public int progressY = 0;
   public int progressWidth = 70;
   public int buttonX = 0;
   public int buttonY = 0;
   public Image playUpImage = null;
   public Image playDownImage = null;
   public Image stopUpImage = null;
   public Image stopDownImage = null;
   public Image backgroundImage = null;

   public final void setAttribute(String key, String value) {
      try {
         if (key.equals("AVBGX")) {
            // A value that does not parse throws into the empty catch, leaving the field and
            // toggleRequested unchanged.
            this.backgroundX = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVBGY")) {
            this.backgroundY = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVSCRX")) {
            Integer.valueOf(value).intValue();
            return;
         }

         if (key.equals("AVSCRY")) {
            this.screenY = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVSCRW")) {
            this.screenWidth = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVSCRH")) {
            this.screenHeight = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVBTNX")) {
            this.buttonX = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVBTNY")) {
            this.buttonY = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVPBX")) {
            this.progressX = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVPBY")) {
            this.progressY = Integer.valueOf(value);
            return;
         }

         if (key.equals("AVPBW")) {
            this.progressWidth = Integer.valueOf(value);
            return;
         }

         // Any key not matched above asks the next paint to start playback.
         this.toggleRequested = true;
      } catch (Exception e) {
      }

   }

   /**
    * Child items are ignored, so the widget draws only its own controls.
    */
   public final void addItem(Selectable item) {
   }

   public static void setMediaUrl(String url) {
      mediaUrl = url;
   }

   public static void setMediaTitle(String title) {
      mediaTitle = title;
   }

   /**
    * An "rtsp" URL starts the live clip and an "http" URL the slide clip. Any other URL starts
    * nothing but is still recorded as "http". streamStarted makes the next key-up or paint
    * show loading once.
    */
   private void startPlayback() {
      progressMarker = 0;
      markerForward = true;
      displayTitle = mediaTitle;
      this.playing = true;
      if (mediaUrl.startsWith("rtsp")) {
         MainCanvas.playLiveClip(mediaUrl, null, this);
         this.protocol = "rtsp";
      } else {
         if (mediaUrl.startsWith("http")) {
            MainCanvas.playSlideClip(mediaUrl, null, this);
         }

         this.protocol = "http";
      }

      this.refreshTimer();
      this.streamStarted = true;
   }

   private void stopPlayback() {
      progressMarker = 0;
      markerForward = true;
      this.playing = false;
      // The protocol chosen at start decides which screen stopping returns to. It is then cleared,
      // so setDuration ignores later calls.
      if (this.protocol.equals("rtsp")) {
         MainCanvas.returnHome();
      } else {
         MainCanvas.goHome();
      }
      this.protocol = "";
   }

   /**
    * FIRE toggles playback, then shows the pressed image through onKeyDown. All other
    * keys go to the panel.
    */
   public final boolean handleKey(int keyCode) {
      int action;
      boolean handled;
      if ((action = MainCanvas.toGameAction(keyCode)) == Canvas.FIRE) {
         if (this.playing) {
            this.stopPlayback();
         } else {
            this.startPlayback();
         }

         handled = true;
         this.onKeyDown(keyCode);
         this.requestRepaint(true);
      } else {
         handled = super.handleKey(keyCode);
      }

      return handled;
   }

   public final boolean onKeyDown(int keyCode) {
      this.pressed = true;
      super.onKeyDown(keyCode);
      this.requestRepaint(false);
      return true;
   }

   public final boolean onKeyUp(int keyCode) {
      this.pressed = false;
      super.onKeyUp(keyCode);
      this.requestRepaint(false);
      // Loading is shown only on the key-up that follows a start, because streamStarted is cleared
      // here.
      if (this.streamStarted && this.playing) {
         MainCanvas.showLoading();
         this.streamStarted = false;
      }

      return true;
   }

   /**
    * Runs once, from the first paint. If loadImage returns null for an image, the field stays null
    * and the draw calls' try blocks absorb the failure.
    */
   private void loadImages() {
      this.playUpImage = this.loadImage("AVPLU");
      this.playDownImage = this.loadImage("AVPLD");
      this.stopUpImage = this.loadImage("AVSTU");
      this.stopDownImage = this.loadImage("AVSTD");
      this.backgroundImage = this.loadImage("AVBG");
      this.loadImage("AVPB");
      this.initialized = true;
   }

   private void refreshTimer() {
      this.requestRepaint(false);
   }

   public final void requestRepaint() {
      this.requestRepaint(false);
   }

   public final void paint(Graphics graphics) {
      if (!this.initialized) {
         this.loadImages();
      }

      // A toggle requested through setAttribute has no key-up to follow, so loading is shown here
      // directly.
      if (this.toggleRequested) {
         this.startPlayback();
         this.toggleRequested = false;
         if (this.streamStarted && this.playing) {
            MainCanvas.showLoading();
            this.streamStarted = false;
         }
      }

      int left = this.x + this.offsetX;
      int top = this.y + super.offsetY;

      try {
         // Anchor 20 is the top-left corner in MIDP Graphics. A missing image throws, and the
         // exception is only logged.
         graphics.drawImage(this.backgroundImage, left + this.backgroundX, top + this.backgroundY, 20);
      } catch (Exception e) {
         System.out.println("AVWidget Paint1: " + e.toString());
      }

      if (this.playing) {
         try {
            if (this.pressed) {
               graphics.drawImage(this.stopDownImage, left + this.buttonX, top + this.buttonY, 20);
            } else {
               graphics.drawImage(this.stopUpImage, left + this.buttonX, top + this.buttonY, 20);
            }
         } catch (Exception e) {
            System.out.println("AVWidget Paint2: " + e.toString());
         }
      } else {
         // The prompt sits 40 pixels above the middle. The title lines below it are spaced 10
         // pixels apart, from 20 above the middle to 20 below it.
         MainCanvas.yellowFont.drawString(graphics, "Press play to view clip.", left + super.width / 2, top + super.height / 2 - 40, 3);
         int offset = 0;

         // title over up to five lines, the last one truncated
         for(int line = -2; line < 3; ++line) {
            String lineText;
            if (line == 2) {
               lineText = MainCanvas.whiteFont.truncate(displayTitle.substring(offset), super.width - 30);
            } else {
               lineText = MainCanvas.whiteFont.wrap(displayTitle.substring(offset), super.width - 30);
            }

            MainCanvas.whiteFont.drawString(graphics, lineText, left + 15, top + super.height / 2 + 10 * line, 6);
            // offset moves past the text the wrap kept. Once it reaches the title's end, no more
            // lines are drawn.
            if ((offset += MainCanvas.whiteFont.wrap(displayTitle.substring(offset), super.width - 30).length()) >= displayTitle.length()) {
               break;
            }

            // The next line starts one character back from there, moved forward past any spaces.
            --offset;
            while (offset < displayTitle.length() && displayTitle.charAt(offset) == ' ')
               ++offset;
         }

         try {
            if (this.pressed) {
               graphics.drawImage(this.playDownImage, left + this.buttonX, top + this.buttonY, 20);
            } else {
               graphics.drawImage(this.playUpImage, left + this.buttonX, top + this.buttonY, 20);
            }
         } catch (Exception e) {
            System.out.println("AVWidget Paint3: " + e.toString());
         }
      }

      if (this.highlighted) {
         graphics.setColor(16776960);

         try {
            // The ring is sized to the play image whether or not the clip is playing.
            graphics.drawArc(left + this.buttonX, top + this.buttonY, this.playUpImage.getWidth(), this.playUpImage.getHeight(), 0, 360);
         } catch (Exception e) {
            System.out.println("AVWidget Paint4: " + e.toString());
         }
      }

      if (this.playing) {
         if (this.durationMs > 0) {
            long elapsed;
            // Elapsed play time comes from the Engine clock. A value over ten times the duration
            // is treated as zero, and one over the duration is held at the full length.
            if ((elapsed = System.currentTimeMillis() - Engine.getLastTime() - Engine.getTime() - Engine.getElapsed()) > (long)(10 * this.durationMs)) {
               elapsed = 0L;
            } else if (elapsed > (long)this.durationMs) {
               elapsed = (long)this.durationMs;
            }

            left = left + this.progressX - 1;
            // For a 60000 ms clip with 30000 ms elapsed and a 70-pixel bar, barLength is 30000 *
            // 70 / 60000 = 35.
            int barLength = (int)(elapsed * (long)this.progressWidth / (long)this.durationMs);
            top += this.progressY;
            // Six lines in six colours form a bar six rows tall. The first and last rows are inset
            // two pixels at each end and the next ones in one pixel.
            graphics.setColor(14540253);
            graphics.drawLine(left + 2, top, left + barLength + 0, top);
            graphics.setColor(12303291);
            graphics.drawLine(left + 1, top + 1, left + barLength + 1, top + 1);
            graphics.setColor(10066329);
            graphics.drawLine(left + 0, top + 2, left + barLength + 2, top + 2);
            graphics.setColor(7829367);
            graphics.drawLine(left + 0, top + 3, left + barLength + 2, top + 3);
            graphics.setColor(5592405);
            graphics.drawLine(left + 1, top + 4, left + barLength + 1, top + 4);
            graphics.setColor(3355443);
            graphics.drawLine(left + 2, top + 5, left + barLength + 0, top + 5);
         } else if (this.durationMs == 0) {
            // unknown length: a marker bounces along the bar
            top += this.progressY;
            // The marker starts one pixel left of the bar and moves 4 pixels per paint. It turns
            // back when its right side passes the bar's end or its left side passes the bar's
            // start.
            if (progressMarker == 0) {
               progressMarker = left + this.progressX - 1;
            } else {
               if (markerForward) {
                  progressMarker += 4;
                  if (progressMarker + 8 > left + this.progressX + this.progressWidth) {
                     markerForward = false;
                  }
               } else {
                  progressMarker -= 4;
                  if (progressMarker < left + this.progressX) {
                     markerForward = true;
                  }
               }
            }

            // The marker uses the same six-row shape as the bar, spanning from progressMarker to
            // progressMarker + 8.
            graphics.setColor(14540253);
            graphics.drawLine(progressMarker + 2, top, progressMarker + 6 + 0, top);
            graphics.setColor(12303291);
            graphics.drawLine(progressMarker + 1, top + 1, progressMarker + 6 + 1, top + 1);
            graphics.setColor(10066329);
            graphics.drawLine(progressMarker + 0, top + 2, progressMarker + 6 + 2, top + 2);
            graphics.setColor(7829367);
            graphics.drawLine(progressMarker + 0, top + 3, progressMarker + 6 + 2, top + 3);
            graphics.setColor(5592405);
            graphics.drawLine(progressMarker + 1, top + 4, progressMarker + 6 + 1, top + 4);
            graphics.setColor(3355443);
            graphics.drawLine(progressMarker + 2, top + 5, progressMarker + 6 + 0, top + 5);
         }
      }

      this.dirty = false;
   }

   /**
    * Reads a content update's attributes. length is whole seconds, stored in durationMs as
    * milliseconds, or -1 if it does not parse. BT, ET and CT fall back to the current time, RT to
    * 30 and DT to 0 when they do not parse.
    */
   public final void parseMetadata(ContentUpdate update) {
      long beginTime = 0L;
      long endTime = 0L;
      long currentTime = 0L;
      long refreshDelay = 0L;
      long delayTime = 0L;
      int hasTiming = 0;
      Enumeration attributes = update.attributes.elements();

      while(attributes.hasMoreElements()) {
         Attribute attribute;
         String name = (attribute = (Attribute)attributes.nextElement()).getName();
         String value = attribute.getValue();
         if (name.equals("length")) {
            try {
               this.durationMs = Integer.parseInt(value.trim()) * 1000;
            } catch (Exception e) {
               this.durationMs = -1;
            }
         } else if (name.equals("BT")) {
            hasTiming = 1;
            beginTime = parseTime(value, System.currentTimeMillis());
         } else if (name.equals("ET")) {
            hasTiming = 1;
            endTime = parseTime(value, System.currentTimeMillis());
         } else if (name.equals("CT")) {
            hasTiming = 1;
            currentTime = parseTime(value, System.currentTimeMillis());
         } else if (name.equals("RT")) {
            hasTiming = 1;
            refreshDelay = parseTime(value, 30L);
         } else if (name.equals("DT")) {
            hasTiming = 1;
            delayTime = parseTime(value, 0L);
         }
      }

      // Any timing attribute rebases the engine clock. CT minus BT is taken in seconds of playback
      // already elapsed, and a type 4 request is dispatched RT seconds ahead.
      if (hasTiming != 0) {
         long now;
         Engine.setTimeOffset(now = System.currentTimeMillis());
         // With CT 120 and BT 100, the last time is set 20000 ms before now.
         Engine.setLastTime(now - 1000L * (currentTime - beginTime));
         Record request;
         (request = new Record(4)).timestamp = now + refreshDelay * 1000L;
         Engine.dispatch(3, request);
      }

      update.attributes = null;
   }

   /**
    * Any parse failure, including null or blank text, returns the fallback.
    */
   private static long parseTime(String text, long fallback) {
      long result = 0L;

      try {
         result = Long.parseLong(text);
      } catch (Exception e) {
         result = fallback;
      }

      return result;
   }

   public final void setDuration(int duration) {
      // Only an rtsp clip takes a duration this way, and any other protocol ignores the call.
      // Outside rtsp, durationMs is set only from parseMetadata's length attribute.
      if (this.protocol.equals("rtsp")) {
         this.durationMs = duration;
         this.requestRepaint(false);
      }

   }
}
