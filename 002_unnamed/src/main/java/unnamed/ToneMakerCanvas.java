/*
 * A canvas that shows either a word-wrapped, scrollable text message or, when built in menu mode,
 * a page drawn by a PageRenderer from app.pageData. Key and command handlers branch on hasMenu, so
 * the same keys either scroll text or move the renderer's focus. It also serves as the network
 * listener: it queues GET and POST requests through NetworkLoader and passes loaded content to the
 * renderer. displayState adds a full-screen streaming mode: 1 starts the stream on the next paint,
 * 2 marks it finished, and any key in either state stops it and returns to 0. A 500 ms timer
 * started in showNotify drives idle checks and repaints, or periodic charge tests when verbose
 * logging is on.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

import tonemaker.Tn;

public final class ToneMakerCanvas extends ListCanvas implements NetworkListener {
   /**
    * Left inset in pixels for wrapText: each line starts at width padding + 1 and must stay under
    * screen width minus (padding + margin).
    */
   public int padding;
   public int margin;
   /**
    * Static, so shared by every instance; a charge test runs when it passes 500, so on the 501st
    * tick after each reset.
    */
   public static int tickCounter = 0;
   /**
    * Index into the six-entry test lists in onTimer; it advances after every 71 tests and wraps
    * back to 0 at 6.
    */
   public static int microPaymentIndex = 0;
   public static int microPaymentRounds = 0;
   public static String thanksMessage = "Thanks for trying out ToneMaker!  Press OK to continue.";
   private boolean firstPaint;
   /**
    * Index of the first text line drawn. In menu mode it becomes a vertical offset of
    * -scrollOffset * lineSpacing pixels for renderPage.
    */
   private int scrollOffset;
   /**
    * Characters cut from the start of each text line, kept in 0..maxLineLength by handleKey and
    * clamped per line to its last character.
    */
   private int horizontalOffset;
   /**
    * Character length of the longest line wrapText produced; it caps horizontalOffset.
    */
   private int maxLineLength;
   private String messageText;
   public Displayable previousScreen;
   public Displayable nextScreen;
   /**
    * When true, wrapText skips the width test and LEFT/RIGHT scroll sideways; when false, words
    * wrap to the screen width and LEFT/RIGHT do nothing.
    */
   private boolean wordWrapEnabled;
   /**
    * Filled by wrapText on the first text-mode paint and never cleared here.
    */
   private Vector textLines;
   public boolean exitNotice;
   /**
    * Set while a TextBox or the contact list is showing, so that the next onAction copies the
    * result into the renderer.
    */
   public boolean awaitingTextInput;
   public boolean awaitingContact;
   public long lastScrollTime;
   public boolean hasMenu;
   public boolean networkAvailable;
   public PageRenderer pageRenderer;
   private int lineSpacing;
   public TextBox textBox;
   /**
    * 0 for normal display, 1 while a stream is playing, 2 once StreamPlayer reports it finished.
    */
   public int displayState;
   /**
    * URL saved by playVideo and handed to StreamPlayer.play from paintScreen.
    */
   public String pendingUrl;

   /**
    * Builds the menu-mode canvas, which is the only shown way hasMenu becomes true.
    */
   public ToneMakerCanvas(Tn parent) {
      // The chained constructor resets hasMenu and pageRenderer, so the menu setup must come
      // after it.
      this(parent, "", null, null);
      this.hasMenu = true;
      if (this.pageRenderer == null) {
         this.pageRenderer = new PageRenderer(this);
      }

   }

   /**
    * Builds a text-message canvas: OK leads to prevScreen and Back leads to nextScreen.
    */
   public ToneMakerCanvas(Tn parent, String message, Displayable prevScreen, Displayable nextScreen) {
      super(parent, null);
      this.padding = 7;
      this.margin = 4;
      this.firstPaint = true;
      this.scrollOffset = 0;
      this.horizontalOffset = 0;
      this.maxLineLength = 0;
      this.messageText = "";
      this.wordWrapEnabled = false;
      this.textLines = new Vector();
      this.exitNotice = false;
      this.awaitingTextInput = false;
      this.awaitingContact = false;
      this.lastScrollTime = 0L;
      this.hasMenu = false;
      this.networkAvailable = false;
      this.pageRenderer = null;
      this.lineSpacing = 10;
      this.textBox = null;
      this.messageText = message;
      this.previousScreen = prevScreen;
      this.nextScreen = nextScreen;
      // Both commands are added here and again in finishDisplayState, because streaming removes
      // them.
      this.addBackCommand();
      this.addOkCommand();
   }

   /**
    * Every showing restarts the timer and lastScrollTime. In menu mode with app.requestCancelled
    * set, it goes to the tone screen (if autoLoad) or the mix screen (if loungeMode) instead of
    * repainting, clearing that flag so the jump happens once.
    */
   public final void showNotify() {
      this.lastScrollTime = System.currentTimeMillis();
      super.startTimer(500);
      this.app.resetScreens();
      if (this.hasMenu && this.pageRenderer.autoLoad && this.app.requestCancelled) {
         this.pageRenderer.autoLoad = false;
         this.app.showToneScreen();
      } else if (this.hasMenu && this.app.requestCancelled && Tn.loungeMode) {
         Tn.loungeMode = false;
         this.app.showMixScreen();
      } else {
         this.repaintDeferred();
      }
   }

   /**
    * Stops the timer and, in menu mode, any preview, so nothing keeps ticking or playing while
    * another screen is up.
    */
   public final void hideNotify() {
      super.cancelTimer();
      if (this.hasMenu) {
         this.pageRenderer.stopPreview();
      }

   }

   public final void onTimer() {
      if (Tn.verboseLog) {
         // periodically runs a test charge, cycling through the price list
         int[] russianChargeTestList = new int[]{8, 7, 6, 5, 4, 3};
         String[] rusPrices = new String[]{"$2.00", "$2.00", "$2.00", "$0.10", "$0.10", "$0.10"};
         ++tickCounter;
         if (tickCounter > 500) {
            tickCounter = 0;
            Tn.log("TESTING MICROPAYMENT");
            // A failed charge posts the micropayment log and counts in toneIndex, while a success
            // counts in mixIndex; lastMessage then reports both tallies.
            if (!this.app.doCharge2(russianChargeTestList[microPaymentIndex], rusPrices[microPaymentIndex], "MP Test Server", NetworkLoader.mainMenuPath)) {
               Hashtable randObj3 = new Hashtable();
               randObj3.put("DebugString", Tn.micropaymentLog);
               // The log is emptied after being copied, so the next failure posts only new
               // entries.
               Tn.micropaymentLog = "";
               this.postRequest("http://dev.server.example:8000/shitIsBroken.php", randObj3);
               ++this.app.toneIndex;
            } else {
               ++this.app.mixIndex;
            }

            Tn.lastMessage = "MP: " + this.app.mixIndex + " | " + this.app.toneIndex + " : " + this.app.successfulCharges + " | " + this.app.failedCharges;
            ++microPaymentRounds;
            if (microPaymentRounds > 70) {
               microPaymentRounds = 0;
               ++microPaymentIndex;
               if (microPaymentIndex >= 6) {
                  microPaymentIndex = 0;
               }
            }
         }

      } else {
         // Skipped once a stream has finished (state 2) and in text mode.
         if (this.pageRenderer != null && this.hasMenu && this.displayState != 2) {
            if (Tn.simulatedMode) {
               // lastScrollTime is refreshed on every tick and in showNotify, so this branch runs
               // only when more than a second passes between consecutive ticks; a non-negative
               // index from stopPreview is then toggled.
               if (System.currentTimeMillis() - this.lastScrollTime > 1000L) {
                  int selIdx = this.pageRenderer.stopPreview();
                  if (selIdx >= 0) {
                     this.pageRenderer.toggleAudio(selIdx);
                  }
               }

               this.lastScrollTime = System.currentTimeMillis();
            }

            this.checkIdle();
            // The page is repainted on a tick only while page data is loaded and the controller
            // still has items or animations to show.
            if (this.pageRenderer != null && this.hasMenu && this.app.pageData != null && (this.pageRenderer.items != null && !this.pageRenderer.items.isEmpty() || this.pageRenderer.animations != null && !this.pageRenderer.animations.isEmpty())) {
               this.repaintDeferred();
            }
         }

      }
   }

   /**
    * Measures with super.font, which the paint code sets to the small system font.
    */
   public final int textWidth(String subline) {
      return super.font.stringWidth(subline);
   }

   /**
    * Row count is snapped to whole lines: height 100 with 13-pixel lines gives 7 rows, or 91
    * pixels, and with menuTopImage set the rows are moved down by (100 - 91) / 2 = 4 pixels.
    */
   private void drawTextLines(int x, int y, int width, int height, int hScrollCap, Graphics g) {
      g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
      super.font = g.getFont();
      int lineHeight = super.font.getHeight();
      int screenWidth = this.getWidth();
      int screenHeight = this.getHeight();
      int listHeightSnapped = lineHeight * (height / lineHeight);
      int listTopY = y;
      if (Tn.menuTopImage != null) {
         listTopY = y + (height - listHeightSnapped) / 2;
      }

      int scrollbarHeight;
      // The scrollbar appears only when lines exceed pageSize. The thumb is height / (lines -
      // pageSize + 1) long: for 30 lines, pageSize 10 and height 105, that is 105 / 21 = 5 pixels,
      // and scrollOffset 20 puts its top at y + 100.
      if (this.textLines.size() > super.pageSize) {
         g.setColor(255, 0, 0);
         g.drawLine(x + width - 2, y, x + width - 2, y + height - 1);
         scrollbarHeight = this.textLines.size() - super.pageSize + 1;
         if (scrollbarHeight < 1) {
            scrollbarHeight = 1;
         }

         int pos = height / scrollbarHeight;
         int posBegin = this.scrollOffset;
         if (posBegin < 0) {
            posBegin = 0;
         }

         if (pos <= 0) {
            pos = 1;
         }

         int beginY = height;
         g.setColor(222, 255, 255);
         g.drawLine(x + width - 1, y + beginY * posBegin / scrollbarHeight, x + width - 1, y + beginY * posBegin / scrollbarHeight + pos);
         g.drawRect(x + width - 2, y, 2, height);
      }

      g.setColor(16777215);
      // Clipping to the snapped rows hides a partial last row.
      g.setClip(x, listTopY, width, listHeightSnapped);
      // From here scrollbarHeight is reused as the row counter for drawing.
      scrollbarHeight = 0;

      // Every line from scrollOffset to the end is drawn, and those below the clip are cut off
      // rather than skipped.
      for(int index = this.scrollOffset; index < this.textLines.size() && index >= 0; ++scrollbarHeight) {
         String arraystring = (String)this.textLines.elementAt(index);
         // An offset past the end shows only the last character of the line; empty lines stay
         // empty.
         String start = arraystring.length() == 0 ? "" : arraystring.substring(this.horizontalOffset > arraystring.length() - 1 ? arraystring.length() - 1 : this.horizontalOffset);
         g.drawString(start, x, listTopY + 1 + scrollbarHeight * super.font.getHeight(), Graphics.TOP | Graphics.LEFT);
         ++index;
      }

   }

   public final int paintScreen(Graphics g) {
      if (this.hasMenu && this.app.pageData != null) {
         // While in state 1, each paint draws the streaming notice, drops the commands, calls
         // StreamPlayer.play and moves to state 2 once it reports finished; only Back is restored.
         if (this.displayState == 1) {
            this.drawStreamingScreen(g);
            this.removeCommands();
            StreamPlayer.width = this.getWidth();
            StreamPlayer.height = this.getHeight();
            StreamPlayer.play(this.pendingUrl, this);
            if (StreamPlayer.isFinished()) {
               this.displayState = 2;
            }

            this.addBackCommand();
            return 0;
         }

         // State 2 draws nothing until a key calls finishDisplayState.
         if (this.displayState == 2) {
            return 0;
         }

         this.pageRenderer.renderPage(g, this.app.pageData, this.scrollOffset * -1 * this.lineSpacing, 0, 0, this.getWidth(), this.getHeight());
         this.drawDebugOverlay(g);
         return 0;
      }

      // Text mode: the top image is drawn centred at y = 85, bottom tiles fill downward, and the
      // message sits over them.
      this.drawBackground(g);
      drawImage(g, Tn.menuTopImage, this.getWidth() / 2, 85, Graphics.TOP | Graphics.HCENTER);
      int newY = Tn.menuTopImage.getHeight();
      int nextY;

      // tile the bottom image down the screen below the top image
      for(int topY = 85; (nextY = topY + newY) + Tn.menuBottomImage.getHeight() < this.getHeight(); topY = nextY, newY = Tn.menuBottomImage.getHeight() - 5) {
         // The first tile sits right under the top image, and each later step is the bottom
         // image's height minus 5, so tiles overlap by 5 pixels. The loop stops before a tile
         // would reach the screen bottom.
         drawImage(g, Tn.menuBottomImage, this.getWidth() / 2, nextY, Graphics.TOP | Graphics.HCENTER);
      }

      // One more tile is pinned flush to the bottom edge to close any gap the loop left.
      drawImage(g, Tn.menuBottomImage, this.getWidth() / 2, this.getHeight() - Tn.menuBottomImage.getHeight(), Graphics.TOP | Graphics.HCENTER);
      this.drawErrorScreen(g);
      Font emailFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      g.setFont(emailFont);
      super.font = g.getFont();
      int lineHeight = emailFont.getHeight();
      // The extra 2 pixels count only in pageSize below; drawTextLines spaces rows by the plain
      // font height.
      lineHeight += 2;
      g.setClip(0, 0, this.getWidth(), this.getHeight());
      // wrapText appends to textLines, so running it only on the first paint keeps lines from
      // being added again on later paints.
      if (this.firstPaint) {
         this.wrapText(0);
         this.firstPaint = false;
      }

      // The widest visible line plus 6 pixels is passed to drawTextLines as hScrollCap.
      int maxTextWidth = 0;
      if (this.textLines == null) {
         return 0;
      }

      for(int xOff = 0; xOff < this.textLines.size(); ++xOff) {
         String line = (String)this.textLines.elementAt(xOff);
         String visiblePart = line.length() == 0 ? "" : line.substring(this.horizontalOffset > line.length() - 1 ? line.length() - 1 : this.horizontalOffset);
         int currentTextWidth = emailFont.stringWidth(visiblePart);
         if (currentTextWidth > maxTextWidth) {
            maxTextWidth = emailFont.stringWidth(visiblePart);
         }
      }

      maxTextWidth += 6;
      // pageSize is rows per screen, e.g. listHeight 120 with 13 + 2 pixel rows gives 8; the
      // scrollbar and DOWN clamping rely on it.
      super.pageSize = super.listHeight / lineHeight;
      this.drawTextLines(super.listX, super.listY, super.listWidth, super.listHeight, maxTextWidth, g);
      this.drawDebugOverlay(g);
      return 0;
   }

   /**
    * Splits messageText at spaces, adding each word plus one space to partialLine, and emits a
    * line at a newline or when the next word would overflow. With padding 7, margin 4 and width
    * 128 the limit is 117 and widthSoFar starts at 8. An empty message yields one line holding a
    * single space.
    */
   private void wrapText(int wrapTarget) {
      String partialLine = "";
      Font textFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
      int lastBreakIndex = 0;
      int screenWidth = this.getWidth();
      int widthSoFar = this.padding + 1;
      boolean doBreak = false;

      do {
         int currentIndex;
         if ((currentIndex = this.messageText.indexOf(' ', lastBreakIndex)) == -1) {
            currentIndex = this.messageText.length();
            doBreak = true;
         }

         String thisLine = this.messageText.substring(lastBreakIndex, currentIndex);
         // The appended space keeps each word's gap, and a newline is searched for inside the
         // piece.
         int newlineIndex = (thisLine = thisLine + " ").indexOf('\n');
         // A newline ends the current line here. lastBreakIndex moves just past it, so the text
         // after it is read again in the next pass, and doBreak is cleared because the message end
         // was not really reached.
         if (newlineIndex >= 0) {
            thisLine = thisLine.substring(0, newlineIndex);
            if (this.padding + 1 + textFont.stringWidth(partialLine) + textFont.stringWidth(thisLine) < screenWidth - (this.padding + this.margin)) {
               this.textLines.addElement(new String(partialLine + thisLine));
            } else {
               this.textLines.addElement(new String(partialLine));
               this.textLines.addElement(new String(thisLine));
            }

            partialLine = "";
            widthSoFar = this.padding + 1;
            lastBreakIndex += newlineIndex + 1;
            doBreak = false;
         } else {
            if (this.wordWrapEnabled) {
               if (thisLine.indexOf('\n') != -1 && widthSoFar != this.padding + 1) {
                  this.textLines.addElement(new String(partialLine));
                  if (partialLine.length() > this.maxLineLength) {
                     this.maxLineLength = partialLine.length();
                  }

                  partialLine = "";
                  widthSoFar = this.padding + 1;
               }
            } else {
               String trimmedWord = thisLine;
               // The trailing space is left out of the width test, so a word that fits without its
               // space stays on the line.
               if (thisLine.length() > 1 && trimmedWord.endsWith(" ")) {
                  trimmedWord = trimmedWord.substring(0, trimmedWord.length() - 1);
               }

               // On overflow the current line is emitted and the word starts the next one; words
               // are never split.
               if (widthSoFar + textFont.stringWidth(trimmedWord) > screenWidth - (this.padding + this.margin)) {
                  this.textLines.addElement(new String(partialLine));
                  if (partialLine.length() > this.maxLineLength) {
                     this.maxLineLength = partialLine.length();
                  }

                  partialLine = "";
                  widthSoFar = this.padding + 1;
               } else if (thisLine.indexOf('\n') != -1 && widthSoFar != this.padding + 1) {
                  this.textLines.addElement(new String(partialLine));
                  if (partialLine.length() > this.maxLineLength) {
                     this.maxLineLength = partialLine.length();
                  }

                  partialLine = "";
                  widthSoFar = this.padding + 1;
               }
            }

            // Skips the space that ended this word.
            lastBreakIndex = currentIndex + 1;
            partialLine = partialLine + thisLine.replace('\n', ' ');
            widthSoFar += textFont.stringWidth(thisLine.replace('\n', ' '));
         }
      } while(!doBreak);

      // The last partial line is always emitted, even when empty.
      this.textLines.addElement(new String(partialLine));
      if (partialLine.length() > this.maxLineLength) {
         this.maxLineLength = partialLine.length();
      }

   }

   /**
    * retryCount records which command was taken: 1 for OK, -1 for Back, 0 for Help. In menu mode
    * OK completes a pending text entry or contact pick, otherwise it activates the focused item.
    * In text mode it quits on an exit notice, or else goes to previousScreen when
    * BaseCanvas.isSupported() allows it.
    */
   public final void onAction() {
      this.app.retryCount = 1;
      if (this.hasMenu) {
         if (this.awaitingTextInput) {
            this.awaitingTextInput = false;
            this.pageRenderer.setFieldValue(this.textBox.getString());
            this.app.setScreen(this);
         } else if (this.awaitingContact) {
            this.awaitingContact = false;
            this.pageRenderer.setFieldText(Tn.contactListScreen.selectedNumber);
            this.app.setScreen(this);
         } else {
            this.pageRenderer.activateFocused();
         }
      } else if (this.exitNotice) {
         this.app.quit();
      } else {
         boolean ready = true;
         if (this.nextScreen != null && this.nextScreen instanceof BaseCanvas) {
            ready = BaseCanvas.isSupported();
         }

         if (ready) {
            // A splash screen gets firstShowPending set before it is shown.
            if (this.previousScreen instanceof SplashScreen) {
               ((SplashScreen)this.previousScreen).firstShowPending = true;
            }

            // The splash screen is set first and previousScreen second, so previousScreen is the one
            // left showing.
            this.app.setScreen(Tn.splashScreen);
            this.app.setScreen(this.previousScreen);
         }
      }

   }

   public final void onBack() {
      this.app.retryCount = -1;
      this.returnToPreviousScreen();
   }

   public final void onHelp() {
      if (Tn.isDemo && Tn.ready) {
         this.app.quit();
      } else {
         this.app.retryCount = 0;
         this.returnToPreviousScreen();
      }
   }

   /**
    * Acts only in the streaming states: it stops the player, returns to state 0 and restores the
    * commands that paintScreen removed.
    */
   private void finishDisplayState() {
      if (this.displayState == 2 || this.displayState == 1) {
         StreamPlayer.stop();
         this.displayState = 0;
         this.addOkCommand();
         this.addBackCommand();
         this.repaintDeferred();
      }

   }

   /**
    * Order matters: an active stream is closed first; otherwise menu mode opens the home page,
    * falling back to the tone screen when openHomePage returns false, and text mode moves to
    * nextScreen.
    */
   private void returnToPreviousScreen() {
      // An exit notice calls showGenericError first, and the rest of the back handling still runs.
      if (this.exitNotice) {
         this.app.showGenericError();
      }

      if (this.displayState == 2 || this.displayState == 1) {
         this.finishDisplayState();
      } else if (this.hasMenu) {
         if (!this.pageRenderer.openHomePage()) {
            this.app.showToneScreen();
         }
      } else {
         boolean ready = true;
         if (this.nextScreen != null && this.nextScreen instanceof BaseCanvas) {
            // When nextScreen is a BaseCanvas that is not ready, Back does nothing.
            ready = BaseCanvas.isReady();
         }

         if (ready) {
            if (this.nextScreen instanceof SplashScreen) {
               ((SplashScreen)this.nextScreen).firstShowPending = true;
            }

            this.app.setScreen(this.nextScreen);
         }
      }

   }

   /**
    * Returns 1 when the key was handled and 0 to let it pass on. In either streaming state any key
    * just ends the stream.
    */
   public final int handleKey(int key) {
      int action;
      // Key code 35 is KEY_POUND.
      if (Tn.debugMP && key == 35) {
         this.app.showError(Tn.micropaymentLog);
      }

      if (this.displayState != 2 && this.displayState != 1) {
         // Digits 1 to 9 (0 is excluded by the strict >) focus and activate item key - KEY_NUM0,
         // so KEY_NUM3 picks item 3.
         if (key > Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9 && this.pageRenderer != null) {
            this.pageRenderer.focusAndActivate(key - Canvas.KEY_NUM0);
            return 1;
         } else if (key != -8 && key != 255 && key != 'P') {
            switch(action = this.getGameAction(key)) {
            case Canvas.UP:
               if (this.hasMenu) {
                  this.beginBusy();
                  this.pageRenderer.focusPrevious();
                  this.endBusy();
                  return 1;
               }

               // Text scrolls three lines per press, stopping at the top.
               this.scrollOffset -= 3;
               if (this.scrollOffset < 0) {
                  this.scrollOffset = 0;
               }

               this.repaintDeferred();
               break;
            case Canvas.LEFT:
               if (this.hasMenu) {
                  this.beginBusy();
                  this.pageRenderer.focusPreviousFast();
                  this.endBusy();
                  return 1;
               }

               if (!this.wordWrapEnabled) {
                  return 1;
               }

               --this.horizontalOffset;
               if (this.horizontalOffset < 0) {
                  this.horizontalOffset = 0;
               }

               this.repaintDeferred();
               break;
            case Canvas.RIGHT:
               if (this.hasMenu) {
                  this.beginBusy();
                  this.pageRenderer.focusNextFast();
                  this.endBusy();
                  return 1;
               }

               if (!this.wordWrapEnabled) {
                  return 1;
               }

               ++this.horizontalOffset;
               if (this.horizontalOffset > this.maxLineLength) {
                  this.horizontalOffset = this.maxLineLength;
               }

               this.repaintDeferred();
               break;
            case Canvas.DOWN:
               if (this.hasMenu) {
                  this.beginBusy();
                  this.pageRenderer.focusNext();
                  this.repaintDeferred();
                  this.endBusy();
                  return 1;
               }

               if (this.textLines.size() <= super.pageSize) {
                  return 1;
               }

               // Scrolls three lines but keeps the last page full: with 25 lines and pageSize 10,
               // offset 12 becomes 15, and a further press gives 18, which is clamped back to 15.
               this.scrollOffset += 3;
               if (this.textLines.size() > super.pageSize && this.textLines.size() - this.scrollOffset < super.pageSize) {
                  this.scrollOffset = this.textLines.size() - super.pageSize;
               }

               this.repaintDeferred();
               break;
            case Canvas.FIRE:
               if (this.hasMenu) {
                  this.pageRenderer.activateFocused();
               } else {
                  this.onAction();
               }
               break;
            default:
               return 0;
            }

            return 1;
         } else {
            this.onBack();
            this.repaintDeferred();
            return 1;
         }
      } else {
         this.finishDisplayState();
         return 1;
      }
   }

   /**
    * In text mode the content is ignored and the response is reported as handled.
    */
   public final boolean onResponse(String url, byte[] content) {
      return this.hasMenu ? this.pageRenderer.onContentLoaded(url, content) : true;
   }

   public final void onNetworkError(String url) {
      // Keeps calling onCancel until Tn.currentScreen is no longer the overlay screen.
      while(Tn.currentScreen == this.app.overlayScreen) {
         this.app.overlayScreen.onCancel();
      }

      // networkAvailable is true only after a startRequest without ignoreCache, so the error shows
      // for ignoreCache requests and before any request.
      if (!this.networkAvailable) {
         this.app.showError("PWAP SPECIFIC NET ERROR: Network not available: " + url + " " + "Press OK to return to ToneMaker.");
      }

      this.pageRenderer.cancelLoad();
   }

   public final void onComplete() {
      this.pageRenderer.abortLoad();
   }

   public final void onProgress(int percent) {
   }

   /**
    * Queues a request with an empty parameter table; the first enqueue argument is true here and
    * false in postRequest. It returns false only when enqueue throws.
    */
   public final boolean startRequest(String url, boolean ignoreCache) {
      try {
         Hashtable e = new Hashtable();
         // An ignoreCache request also clears requestCancelled, which stops showNotify from jumping to
         // the tone or mix screen.
         if (ignoreCache) {
            Tn.showRequestProgress = true;
            this.app.requestCancelled = false;
            this.networkAvailable = false;
         } else {
            Tn.showRequestProgress = false;
            this.networkAvailable = true;
         }

         NetworkLoader.enqueue(true, url, e, this, this.app);
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Restarts NetworkLoader and ignores any exception it throws.
    */
   public final void cancelRequest() {
      try {
         NetworkLoader.restart();
      } catch (Exception ex) {
      }

   }

   /**
    * Always shows request progress and clears requestCancelled before queuing the parameters.
    */
   public final boolean postRequest(String url, Hashtable params) {
      try {
         Tn.showRequestProgress = true;
         this.app.requestCancelled = false;
         NetworkLoader.enqueue(false, url, params, this, this.app);
         return true;
      } catch (Exception ex) {
         return false;
      }
   }

   /**
    * Sound playback is enabled before every remote play, and the call always reports success.
    */
   public final boolean playSound(String url, String mimeType) {
      SoundPlayer.setEnabled(true);
      SoundPlayer.playRemote(this.app, url, mimeType);
      return true;
   }

   public final void stopSound() {
      SoundPlayer.stop();
   }

   public final void refreshDisplay() {
      this.repaintDeferred();
   }

   /**
    * Storing the bytes in app.pageData is what switches a menu-mode paintScreen from text to
    * rendered page.
    */
   public final void showPage(byte[] pageData) {
      this.app.pageData = pageData;
      this.app.setScreen(this);
      this.refreshDisplay();
   }

   public final void runCommand(byte[] commandBytes) {
      // The bytes are decoded with the platform default charset.
      String command = new String(commandBytes);
      this.app.handleCommand(command);
   }

   /**
    * A prefix such as ";32;#Age" gives a limit of 32 and the message "#Age", then NUMERIC with
    * prompt "Age". Among #, @ and *, a later marker replaces an earlier one, while & adds
    * NON_PREDICTIVE. Without markers the constraint stays 0 (ANY) and the limit 256.
    */
   public final void showTextBox(String msg1, String defaultText) {
      int c = 0;
      int limit = 256;
      String message = msg1;
      // optional ";<maxSize>;" prefix, then one-character input constraint markers
      if (msg1.startsWith(";")) {
         int semi = msg1.substring(1).indexOf(';');
         limit = Integer.parseInt(msg1.substring(1, semi + 1));
         message = msg1.substring(semi + 2);
      }

      if (message.startsWith("#")) {
         c = TextField.NUMERIC;
         message = message.substring(1);
      }

      if (message.startsWith("@")) {
         c = TextField.EMAILADDR;
         message = message.substring(1);
      }

      if (message.startsWith("*")) {
         c = TextField.PHONENUMBER;
         message = message.substring(1);
      }

      if (message.startsWith("&")) {
         c |= TextField.NON_PREDICTIVE;
         message = message.substring(1);
      }

      // The TextBox reports to this canvas, and awaitingTextInput tells onAction to copy its text
      // into the renderer.
      this.textBox = new TextBox(message, defaultText, limit, c);
      this.textBox.addCommand(BaseCanvas.doneCommand);
      this.textBox.setCommandListener(this);
      this.app.setScreen(this.textBox);
      this.awaitingTextInput = true;
   }

   /**
    * The contact screen is loaded first and then told to return here, where onAction reads
    * selectedNumber.
    */
   public final void pickContact() {
      this.awaitingContact = true;
      this.app.loadContacts();
      Tn.contactListScreen.returnScreen = this;
   }

   public final void showExitPrompt(String url) {
      this.app.requestPlatformExit(url, "Press OK to exit ToneMaker.  You can restart ToneMaker from Downloads / Applications", null);
   }

   /**
    * Only records the URL and state 1; the stream itself starts in the next paintScreen.
    */
   public final boolean playVideo(String url) {
      this.pendingUrl = url;
      this.displayState = 1;
      this.repaintDeferred();
      return true;
   }

   /**
    * Fills the screen black and centres the notice with Tn.tmdjFont, both across and down.
    */
   private void drawStreamingScreen(Graphics g) {
      int width = this.getWidth();
      int height = this.getHeight();
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, width, height);
      int lineHeight = Tn.tmdjFont.height;
      String msg = "STREAMING VIDEO...";
      int x = (width - Tn.tmdjFont.textWidth(msg)) / 2;
      int y = (height - lineHeight) / 2;
      Tn.tmdjFont.drawText(g, msg, x, y, Graphics.TOP | Graphics.LEFT);
   }
}
