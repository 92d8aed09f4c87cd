/*
 * Interprets a binary page made of records (a type byte, a two-byte big-endian length, then that
 * many payload bytes) and draws its text, images, buttons and form fields onto a Graphics. On the
 * first paint after a reset it also records the focusable items in parallel element arrays and
 * fills the resource tables from declaration records. The focus methods walk those arrays by row
 * and column, scrolling three lines at a time. activateFocused dispatches on the recorded element
 * type to play audio, follow links, edit fields or post forms through the host canvas. Network
 * work goes through pendingUrl, one request at a time: onContentLoaded routes each reply either to
 * a new page (history, then load, which resets state) or into the image slot whose address
 * matches.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import tonemaker.Tn;

/**
 * Handles parsing and rendering of pages with cache
 */
public final class PageRenderer{

  private ToneMakerCanvas host;
  /**
   * Vertical scroll in rows of lineHeight pixels; renderPage draws everything shifted up by
   * scrollRows * lineHeight, and the focus methods change it in steps of three rows.
   */
  private int           scrollRows  = 0;

  /**
   * True while an audio preview started here is playing; activeIndex holds the audio id being
   * played, or -1.
   */
  private boolean        previewPlaying   = false;

  /**
   * Audio addresses by resource id, filled from declaration sub-type 1; a play button's id selects
   * its entry. These tables have twelve slots, so ids 0 to 11 address them.
   */
  private String[]      mediaUrls   = {null, null, null, null, null, null, null, null, null, null, null, null};
  /**
   * Image addresses by resource id; an address whose slot in images is still null is what
   * loadNextImage fetches.
   */
  private String[]      imageUrls   = {null, null, null, null, null, null, null, null, null, null, null, null};
  /**
   * Prefixes joined to a link's own path when a link element is activated; filled from declaration
   * sub-type 2, except id 255, which goes to homeUrl.
   */
  private String[] linkBases    = {null, null, null, null, null, null, null, null, null, null, null, null};
  /**
   * Prefixes joined to a submit button's path to build the form post address; filled from
   * declaration sub-type 3.
   */
  private String[] formBases    = {null, null, null, null, null, null, null, null, null, null, null, null};
  /**
   * Decoded images, slot for slot with imageUrls; onContentLoaded fills a slot when the matching
   * download arrives.
   */
  private Image[]      images      = {null, null, null, null, null, null, null, null, null, null, null, null};
  /**
   * Payloads of text-item records, numbered by textCount in page order; activating such an item
   * passes its bytes to host.runCommand.
   */
  private String[]      texts       = {null, null, null, null, null, null, null, null, null, null, null, null};

  private int           textCount   = 0;
  /**
   * Address of the single outstanding request, or null. While it is set, audio toggles are ignored
   * and no image fetch starts, and onContentLoaded drops replies for any other address.
   */
  private String                pendingUrl     = null;
  /**
   * Tells onContentLoaded that the pending reply is a whole page (set by loadUrl and form posts);
   * otherwise the reply is treated as an image.
   */
  private boolean          loading     = false;
  /**
   * Maps the decimal string of a download id to its path, from declaration sub-type 6; read when a
   * type-6 element is activated.
   */
  private Hashtable     linkTable   = new Hashtable( 4 );
    
  /**
   * Entries for animated (kind 4) images, which ListItem.create manages by position; renderPage
   * passes a running count as the position on each paint.
   */
  public Vector items = new Vector ( );
  /**
   * Entries from kind-5 animation records, drawn and advanced after the rest of the page on each
   * paint.
   */
  public Vector animations = new Vector ( );
    
  /**
   * Current length of the int element arrays; growArrays doubles it when elementCount reaches it.
   */
  private int capacity = 8;
  /**
   * Parallel per-element arrays, one slot per focusable item in page order: type code (1 audio
   * button, 2/6/8 links, 3 text field, 253 confirm, 254 submit, 255 text item), resource id,
   * position, label height, and for links and fields a path or name plus the field's value.
   */
  private int[] elementTypes = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
  private int[] elementIds = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
  private int[] elementXs = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
  private int[] elementYs = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
  private int[] elementHeights = {0 , 0 , 0 , 0 , 0 , 0 , 0 , 0 };
  private String[] elementUrls = {null , null , null , null , null , null , null , null , null , null , null , null };
  private String[] elementValues = {null , null , null , null , null , null , null , null , null , null , null , null };

  /**
   * Number of registered elements; 0 makes the next renderPage a first scan that fills the arrays.
   */
  private int elementCount = 0;
    
  /**
   * Index of the focused element; renderPage compares it with its running item counter to decide
   * what to highlight.
   */
  private int focusIndex = 0;

  private int activeIndex = -1;
    
  /**
   * Y reached at the end of the last paint, that is, the laid-out page height; while it is 0,
   * moveFocus does not scroll past the last element.
   */
  private int pageHeight = 0;
  /**
   * Pixel height of one scroll row; three rows of 25 give the 75-pixel scroll step.
   */
  private int lineHeight = 25;

  /**
   * Fill color for the focused item; a -33 record replaces it and reset sets it back to red.
   */
  private int highlightRed = 255;
  private int highlightGreen = 0;
  private int highlightBlue = 0;
  /**
   * Element count at the -2 marker, or -1 when there is none; a positive value limits forward
   * focus, and focusAndActivate needs an index up to it.
   */
  private int stopIndex = -1;

  /**
   * Screen size from the latest renderPage call, used by the focus methods to know how much of the
   * page is visible.
   */
  private int viewHeight = 0;
  private int viewWidth = 0;
  
  public boolean autoLoad = false;
    
  /**
   * Element whose value a pending text box or contact pick will set through setFieldValue.
   */
  private int selectedIndex = 0;
    
  /**
   * Home page address from declaration sub-type 2 with id 255; openHomePage reads it.
   */
  public String homeUrl = null;
    
  /**
   * Appends a page path to the history stack; onContentLoaded pushes the outgoing baseUrl here
   * when pendingAction is 0.
   */
  private void pushHistory(String path){
      
      history.addElement(path);
      
  }
    
    /**
     * Returns the last page path in the history.
     */
    private String peekHistory(){
        
        String path = null; 
        
        if(!history.isEmpty())
            path =(String)history.lastElement();
        
      return path;
    }

    /**
     * Returns the last page path from the history, and removes it from history.
     */
    private String popHistory(){
       
        String path = peekHistory();
        
        if(path !=null){
            
            // Removes the element peekHistory just returned, the top of the stack; an empty
            // history returns null and changes nothing.
            history.removeElementAt(history.size() - 1);
            
        }
        
        return path;
        
    }
    
  /**
   * Stack of visited page paths, newest last.
   */
  public Vector history = new Vector ( );
    
  /**
   * Path of the page on display, replaced by load and pushed onto history before the next page
   * takes its place.
   */
  public String baseUrl = NetworkLoader.mainMenuPath;

  /**
   * Set by callers before a page request: 0 pushes baseUrl onto history when the page arrives, 1
   * pops the top entry, and any other value leaves history alone. It goes back to 0 after each
   * page.
   */
  public int pendingAction;

  public PageRenderer(ToneMakerCanvas canvas){
    host = canvas;
  }

  public final void setFieldValue(String value){

    // Writes into the slot chosen when the text box or contact pick was opened, then advances
    // focus with focusNext.
    int selIndex = selectedIndex;
    elementValues[selIndex] = value;

    focusNext();
  }
  
  public final void setFieldText(String text){
    setFieldValue( text );
      
  }


  /**
   * The int arrays, elementUrls and elementValues grow from capacity to twice that, such as 8 to 16, keeping the
   * first capacity entries.
   */
  private void growArrays(){

    int[] dummyArray = elementTypes;
    elementTypes = new int[capacity * 2];
    System.arraycopy(dummyArray, 0, elementTypes, 0, capacity);
      
    dummyArray = elementIds;
    elementIds = new int[capacity * 2];
    System.arraycopy(dummyArray, 0, elementIds, 0, capacity);
    
    dummyArray = elementXs;
    elementXs = new int[capacity * 2];
    System.arraycopy(dummyArray, 0, elementXs, 0, capacity);
    
    dummyArray = elementYs;
    elementYs = new int[capacity * 2];
    System.arraycopy(dummyArray, 0, elementYs, 0, capacity);
    
    dummyArray = elementHeights;
    elementHeights = new int[capacity * 2];
    System.arraycopy(dummyArray, 0, elementHeights, 0, capacity);
    
    String[] dummyStringArray = elementUrls;
    elementUrls = new String[capacity * 2];
    System.arraycopy(dummyStringArray, 0, elementUrls, 0, capacity);

    dummyStringArray = elementValues;
    elementValues = new String[capacity * 2];
    System.arraycopy(dummyStringArray, 0, elementValues, 0, capacity);

    // Doubled only after all seven copies, because each copy uses the old capacity as its length.
    capacity = capacity * 2;

  }

  public final void focusNext(){
    moveFocus( false );
  }
    
  public final void focusNextFast(){
    moveFocus( true );
  }

  /**
   * Moves focus forward. A next element whose bottom edge is not below the current one's is on the
   * same row; fast then steps right by one, while the normal move looks in the following row for
   * the element under the current x. When the target lies below the visible area, the view scrolls
   * three rows and focus follows only if the target then fits.
   */
  private void moveFocus(boolean fast){

      int focus = this.focusIndex;

      // When a -2 marker set stopIndex, elements at or after it are left out of navigation.
      int elementCount = this.elementCount;
      if(stopIndex > 0)
          elementCount = stopIndex;

      int scrollY = this.scrollRows * lineHeight;
      int bottomY = scrollY + viewHeight;
      int nextIndex = -1;
      
      int currentX = this.elementXs[focus];

      // Already on the last reachable element: scroll down three rows while the laid-out page
      // still extends below the visible bottom; focus stays put.
      if(focus >= (elementCount - 1) && this.pageHeight > 0 && bottomY < this.pageHeight){
          this.scrollRows += 3;

      }else if(focus < (elementCount - 1)  && 
          elementYs [focus] + elementHeights [focus] >= elementYs [focus+1] + elementHeights [focus+1]){

          // Steps right along the row first; the fast move stops here, because nextIndex stays -1
          // and the block below is skipped.
          this.focusIndex++;

          if(!fast){
              // Walks to the last element of the current row, the one whose successor sits lower.
              for(nextIndex = this.focusIndex; nextIndex < (elementCount - 1) && 
                  elementYs [nextIndex] + elementHeights [nextIndex] >= 
                  elementYs [nextIndex+1] + elementHeights [nextIndex+1]; nextIndex++);

              // check starts false unless the walk hit the end, so the loop first steps into the
              // next row, then keeps stepping while the following element is on that row and
              // starts at or left of currentX. With a next row at x 0 and 60 and currentX 60, it
              // lands on the item at 60.
              boolean check = nextIndex < (elementCount - 1) ? false : true;

              // Step forward, then keep going while the next item is on the same row left of the current one
              while(true){
                  if(check){
                      if(nextIndex < (elementCount - 1) &&
                          elementYs [nextIndex] + elementHeights [nextIndex] >= 
                          elementYs [nextIndex+1] + elementHeights [nextIndex+1] &&
                              elementXs [nextIndex+1] <= currentX){
                          check = false;
                          continue;
                      }
                      break;
                  }

                  nextIndex++;
                  check = true;

              }

          }

      }else if(focus < (elementCount - 1))
          nextIndex = focus + 1;

      // Moving to nextIndex needs its bottom inside the view; otherwise the view scrolls down
      // three rows, and focus moves only if the current item was fully visible and the target fits
      // the new view. With 25-pixel rows and a 200-pixel view at scroll 0, a target bottom at 230
      // scrolls the view to 75..275 and is focused.
      if(nextIndex >= 0){
          int newItemBottom = elementYs[nextIndex] + elementHeights[nextIndex];
          int curItemBottom = elementYs[focus] + elementHeights[focus];
          bottomY = scrollY + viewHeight;

          if(newItemBottom > bottomY){
              this.scrollRows += 3;
              int newBottomY = this.scrollRows * lineHeight + viewHeight;

              if(curItemBottom < bottomY)
                  if(newItemBottom <= newBottomY)
                      this.focusIndex  = nextIndex;

          }else
            this.focusIndex  = nextIndex;

      }

    // Repaints in every case, including when only the scroll changed.
    host.refreshDisplay();
  }

  public final void focusPrevious(){
    moveFocusBack( false );
  }

  public final void focusPreviousFast(){
    moveFocusBack( true );
  }

  /**
   * Mirrors moveFocus. It steps left along the row, or in normal mode moves into the previous row,
   * to the leftmost element there that starts at or right of the old x, or to that row's last
   * element if none does. It scrolls up three rows when the target's top is above the view. No
   * stopIndex limit applies going back.
   */
  private void moveFocusBack(boolean fast){

      int focus = this.focusIndex;
      int scrollY = this.scrollRows * lineHeight;
      int nextIndex = -1;

      int currentX = this.elementXs[this.focusIndex];

      // At the first element with the page scrolled: scroll up three rows and keep focus.
      if(focus <= 0 && scrollY > 0){
          this.scrollRows -= 3;
      }else if(focus > 0 && elementYs [focus] + elementHeights [focus] <= 
          elementYs [focus-1] + elementHeights [focus-1]){

          this.focusIndex--;

          if(!fast){
              // Walks back to the first element of the row.
              for(nextIndex = this.focusIndex; nextIndex > 0 && 
                  elementYs [nextIndex] + elementHeights [nextIndex] <= 
                  elementYs [nextIndex-1] + elementHeights [nextIndex-1]; nextIndex--);

              // check is false unless the walk reached element 0, so the loop first steps onto the
              // previous row's last element before scanning left.
              boolean check = nextIndex > 0 ? false : true;

              // Step back, then keep going while the previous item lies right of the current one
              while(true){
                  if(check){
                      if(nextIndex > 0 &&
                          elementYs [nextIndex] + elementHeights [nextIndex] >= 
                          elementYs [nextIndex-1] + elementHeights [nextIndex-1] &&
                              elementXs [nextIndex-1] >= currentX){
                          check = false;
                          continue;
                      }
                      break;
                  }

                  nextIndex--;
                  check = true;

              }

          }

      }else if(focus > 0)
          nextIndex = focus - 1;

      if(nextIndex >= 0){
          int curY;
          // Target top above the view: scroll up three rows, and focus only if its top is then
          // visible.
          if((curY = elementYs[nextIndex]) < scrollY){
              scrollRows -= 3;

              if(curY >= scrollRows * lineHeight)
                  this.focusIndex = nextIndex;

          }else
              this.focusIndex  = nextIndex;

    }

    host.refreshDisplay();
  }

  /**
   * Stops the playing preview and returns its audio id, or returns -1 when nothing was playing.
   */
  public final int stopPreview(){
      
      int selected = -1;
      
      if(previewPlaying){
      
        previewPlaying = false;
        selected = activeIndex;
        
        activeIndex = -1;
        host.stopSound ( );
      }

      return selected;
  }

  /**
   * Starts audio id index, or stops it when that id is already playing; if a different id is
   * playing, that one is stopped first. Does nothing while a request is pending.
   */
  public final void toggleAudio(int index){
      
      if(pendingUrl != null)
          return;

      if( previewPlaying && activeIndex != index )
          stopPreview ( );

      if( !previewPlaying ){
        
        previewPlaying = true;
        this.activeIndex = index;
    
        playAudio( mediaUrls[index] );
      
      }else{
        
        previewPlaying = false;
        activeIndex = -1;
        host.stopSound ( );
      }

      host.refreshDisplay ( );

  }

  /**
   * Chooses the MIME type from the path ending: the Tn tone extension first, then "qcp", else MP3
   * audio. A null path plays nothing.
   */
  private void playAudio(String path){
    
      if(path == null)
          return;
      
    if( path.endsWith ( Tn.toneFileExtension ) )
        host.playSound(path, Tn.qcelpMimeType);
        
    else if(path.endsWith("qcp"))
      host.playSound(path, "audio/vnd.qcelp");

    else
      host.playSound(path, "audio/mpeg");

  }


  /**
   * Activates the focused element: plays or stops audio, follows a link,
   * edits a text field or submits a form.
   */
  public final synchronized void activateFocused(){

      String url;

      // Only indices below elementCount are handled; the branches below are chosen by the
      // registered type code.
      if(this.focusIndex < elementCount){

        int type = elementTypes[focusIndex];
        int index = elementIds[focusIndex];
    
        if(type  == 6){
            
            // A download found for this id stops any preview before the host plays it.
            url = (String)linkTable.get (index + "");
            
            if(url  != null){
            
                previewPlaying = false;
                activeIndex = -1;
                host.stopSound ( );
                
                host.playVideo ( url );

            }
        }
    
        if(type  == 1){
            
            // Audio is not toggled while a page or image request is outstanding.
            if( pendingUrl != null )
                return;

            if( previewPlaying && activeIndex != index ){

                previewPlaying = false;
                activeIndex = -1;
                host.stopSound ( );

            }

            if( !previewPlaying ){
                
                previewPlaying = true;
                activeIndex = index;

                playAudio( mediaUrls[index] );

            }else{

                previewPlaying = false;
                activeIndex = -1;
                host.stopSound ( );

            }

            host.refreshDisplay ( );

        }

        // Link types: 2 loads the joined address as a new page, and 8 goes through the host's exit
        // prompt. The address is linkBases[id] plus the element's path, and the path "pwap/" is
        // not followed.
        if(type == 2 || type == 8){
            
            url  = linkBases[index] + elementUrls[focusIndex];
            
            if(url  != null && !elementUrls[focusIndex].equals("pwap/")){
                
                previewPlaying = false;
                activeIndex = -1;
                host.stopSound ( );
        
                if(type == 8)
                    navigateTo( url );

                else{
                  
                    autoLoad = false;
                    loadUrl(url);

                }

            }

        }

        // Opens the host text box with the field name and current value; the entered text later
        // reaches setFieldValue through selectedIndex.
        if(type == 3){
            
          host.showTextBox(elementUrls[focusIndex], elementValues[focusIndex] );
          selectedIndex = focusIndex;
          
        }

        // A confirm button searches backwards from itself for text fields, asking the host for a
        // contact pick and recording the field in selectedIndex, where setFieldValue later stores
        // the result.
        if(type == 253){

            int i;
            for(i = this.focusIndex;i >= 0;i--)
                if(elementTypes[i] == 3){
                  
                  host.pickContact ( );
                  selectedIndex  = i;

                }
        }
            
        // Submit collects the page's text fields into a name-to-value table and posts it to
        // formBases[id] joined with the button's path.
        if(type == 254){

          url  = formBases[index] + elementUrls[focusIndex];

          if(url  != null){
              try{

                Hashtable fields = new Hashtable ( );
                // Set before posting so that onContentLoaded accepts the reply, and loading marks
                // it as a page.
                pendingUrl = url;

                for(int i = 0; i < elementCount; i++){
                    if( elementTypes[i] == 3 ){

                        // Field names can carry a ';'-delimited option block and one-character
                        // prefixes. For ";ab;#user", substring(1) finds ';' at 2, plus 2 gives 4,
                        // leaving "#user"; then '#' goes, leaving "user". Each prefix is stripped
                        // at most once, in the order #, @, *, &.
                        String fieldName;
                        fieldName = elementUrls[i];

                        // Strip the option prefixes in front of the field name
                        if( fieldName.startsWith ( ";" ) )
                            fieldName  = fieldName.substring ( fieldName.substring(1).indexOf(';')+ 2 );

                        if( fieldName.startsWith ( "#" ) )
                            fieldName  = fieldName.substring ( 1 );

                        if( fieldName.startsWith ( "@" ) )
                            fieldName  = fieldName.substring ( 1 );

                        if( fieldName.startsWith ( "*" ) )
                            fieldName  = fieldName.substring ( 1 );      

                        if( fieldName.startsWith ( "&" ) )
                            fieldName  = fieldName.substring ( 1 );

                        // Fields never filled are sent as empty strings.
                        fields.put( fieldName, elementValues[i] == null ? "" : elementValues[i] );

                    }

                }

                loading = true;
                host.postRequest ( url, fields );
                return;

              }catch(Exception x){
                  
              }
        
            }
          
        }
    
        // Text items run their stored payload as a host command.
        if(type == 255)
          host.runCommand ( texts[index].getBytes ( ) );
      }
    
  }

  /**
   * Width of the substring of length end starting at start. The Tn font gets start + end as its
   * end position plus the width limit currentW, while the built-in Font gets offset and length.
   */
  private static int measureText(Graphics g, String txt , int start, int end,
      int currentW, boolean useTnf){
    
      if(useTnf)
          return Tn.fonts[fontIndex].substringWidth(txt,start,start + end,currentW);
      else
          return g.getFont().substringWidth(txt, start, end);

  }

  /**
   * Drops any request in progress before the host shows its exit prompt for url.
   */
  private void navigateTo(String url){
      
      host.cancelRequest ( );
      
      host.showExitPrompt ( url );

  }

  /**
   * Starts a page request. It stops sound, cancels the host's current request, then records url as
   * pending with loading set, so onContentLoaded treats the reply as a page. If starting fails,
   * both are cleared; a null url only stops sound and cancels.
   */
  public final synchronized void loadUrl(String url){

      host.stopSound ( );
      host.cancelRequest ( );
      if(url != null)
          try{
              
            loading = true;
            Tn.loungeMode = false;

            pendingUrl = url;
            host.startRequest(url, true);

          }catch(Exception x){

            loading = false;
            pendingUrl = null;
            
         }
          
      
  }

  /**
   * Ids 251, 253, 254 and 255 map to fixed Tn images, and other ids use the downloaded slot. When
   * that gives no image, it falls back to the embedded one cached under the decimal id.
   */
  private Image findImage(int index){
    
      Image currentImg = null;

      switch(index){
          case 251:
              currentImg = Tn.djLoungeImage;
              break;

          case 253:
              currentImg = Tn.menuBottomImage;
              break;

          case 254:
              currentImg = Tn.menuTopImage;
              break;

          case 255:
              currentImg = Tn.emptyScreenImage;
              break;

          default:
              currentImg = images[index];

      }

      if(currentImg == null)
          currentImg = (Image)imageCache.get(index + "");

      return currentImg;

  }

  /**
   * Height of one text line in the current font, using the Tn font when useTnf is set.
   */
  private static int getLineHeight(Graphics g, boolean useTnf){

    int hg;

    if(useTnf)
        hg = Tn.fonts[fontIndex].height;
    else
        hg = g.getFont().getHeight();

    return hg;

  }

  /**
   * Returns null when the bytes don't decode, which callers treat as no image.
   */
  private static Image decodeImage(byte[] b, int pos, int imgLength){
    
    Image img = null;

    try {
      img = Image.createImage(b, pos, imgLength);
    } catch (Exception ex) {
            ex.printStackTrace();
    }catch(Throwable x){

    }

    return img;
  }

  /**
   * Returns the unsigned value of a byte.
   */
  private static int unsigned(byte value){

    return value & 0xFF;

  }

  /**
   * Draws a rectangular border around the specified rectangle area.
   */
  private static void drawBorder(Graphics g, int red, int green, int blue, int size,
          int x, int y, int width, int height){

    int oldColor = g.getColor();
    g.setColor(red, green, blue);

    // Draws size nested outlines, each inset one pixel per side; size 2 at (10,10,40,20) draws
    // (10,10,40,20) and (11,11,38,18).
    for(int i = 0;i < size;i++)
  		g.drawRect(x + i, y + i, width - (i * 2), height - (i * 2));

    g.setColor(oldColor);

  }
 
  /**
   * Custom font number from the last -35 record, shared with the static measuring helpers.
   */
  public static int fontIndex;

  /**
   * Paints the page from record bytes b, with the layout position starting at 0,0. Each record
   * either changes layout state (alignment, margins, font, colors) or draws something and moves x
   * and y. When elementCount is 0, the same pass also registers focusable items; later passes
   * reuse those arrays for highlight decisions.
   */
  public final void renderPage(Graphics g, byte[] b, int offsetX, int offsetY,
      int scrollPos, int scrW, int scrH) {

    int pos = 0;

    int x = 0;
    int y = 0;

    // Page-to-screen offset added to every drawn y: with scrollRows 2 and 25-pixel rows, page y 60
    // is drawn at screen y 10.
    int scrollY = scrollRows * -1 * lineHeight;

    int length = b.length;

    int fontType    = 0;
    int fontStyle   = 0;
    int fontSize    = 0;
    int fontRed     = 255;
    int fontGreen   = 255;
    int fontBlue    = 255;

    int align       = Graphics.LEFT;
    int bkRed       = 0;
    int bkGreen     = 0;
    int bkBlue      = 0;
        
    int bkStatus    = 0;
    
    int leftMargin = 0;
    int rightMargin = 0;

    // Set by a record that registers a focusable item; the next text or image drawn is that item's
    // label, gets its height recorded, is highlighted if focused, and clears the flag.
    boolean selectedPart  = false;
    // Set by the -2 marker; text fields met after it are not drawn.
    boolean displayedMedia       = false;
    // True when the element arrays are empty, so this pass registers elements and reads resource
    // declarations.
    boolean firstScan     = false;
    
    // Counts focusable items in draw order, matching their element index, so currentItem - 1 is
    // the item whose label is being drawn.
    int currentItem       = 0;

    // Audio id playing now; its button is drawn as a stop button.
    int selectedMedia = activeIndex;

    // Kept for the focus methods, which run between paints.
    this.viewHeight = scrH;
    this.viewWidth = scrW;
   
    g.setColor( 255, 255, 255 );
    g.fillRect( 0, 0, scrW, scrH );

    if(elementCount == 0)
        firstScan = true;

    // Tallest image on the current line, so that a line break moves past it instead of one text
    // line.
    int lineContentHeight = 0;
    
    int imageCount = 0;
    int animationCount = 0;

    // Set by a -35 record and cleared by font selection; chooses the Tn font over the built-in
    // Font for measuring and drawing.
    boolean toInclude = false;

    // Position among text fields, counting from 0, of a field to open after this pass, or -1 for
    // none.
    int focusTimer = -1;

    // Keeps the highlight on the later lines of a wrapped label; cleared when that text record
    // ends.
    boolean newText       = false;

    int size;
      
    // The next record starts size + 3 bytes on, past the type byte, the two length bytes and the
    // payload; the loop stops when fewer than two bytes remain.
    for(pos = 0; pos < length - 1; pos = pos + size + 3){

      // The type byte is read signed, which is why most case labels are negative.
      int type = b[pos];
        
      size = unsigned(b[pos+1]) * 256 + unsigned(b[pos+2]);

      try{

        switch(type){

          // Alignment
          case -96: {

            // Payload 0 is left, 1 centered, 2 right; switching back to left restarts x at the
            // left margin.
            int dAlign = b[pos+3];

              //Left
              if(dAlign == 0){
                  if(align != Graphics.LEFT)
                      x = 0 + leftMargin;
                  align  = Graphics.LEFT;

              //Center
              }if (dAlign == 1 ){
                  align = Graphics.HCENTER;

              //Right
              }if (dAlign == 2 ){
                  align = Graphics.RIGHT;

            }
          break;
          }

          case -95:
            // Relative moves take a signed byte, so -95 and -94 can also move back by up to 128
            // pixels; -91 and -90 set absolute positions from 0 to 255.
            y = y + b[pos+3];
          break;

          case -94:
            x = x + b[pos+3];
          break;

          case -93:
            rightMargin = b[pos+3];
            break;

          case -92:
            leftMargin = b[pos+3];
            break;

          case -91:
            y = unsigned(b[pos+3]);
          break;

          case -90:
            x = unsigned(b[pos+3]);
          break;

          // Text item
          case -83: {

            // A text item is registered as type 255 with its payload kept in texts, and the text
            // or image that follows is drawn as its label.
            selectedPart = true;

            if(firstScan){

              int textIndex = textCount;
              textCount++;
              texts[textIndex] = new String(b, pos + 3, size);

              // Grows the arrays before writing at elementCount when they are full.
              if(elementCount >= capacity)
                growArrays();

              elementTypes[elementCount] = 255;
              elementIds[elementCount] = textIndex;
              elementYs[elementCount] = y;
              elementXs[elementCount] = x;

              elementCount++;

            }

            currentItem++;
          break;
          }

          // Tiled image
          case -47: {
              
              // Payload: image id, then source x, source y, tile width and tile height as 16-bit
              // big-endian values.
              int id = unsigned(b[pos+3]);
              int imageX = 256 * unsigned(b[pos+4]) + unsigned(b[pos + 5]);
              int imageY = 256 * unsigned(b[pos+6]) + unsigned(b[pos + 7]);
              int imageWidth = 256 * unsigned(b[pos+8]) + unsigned(b[pos + 9]);
              int imageHeight = 256 * unsigned(b[pos+10]) + unsigned(b[pos + 11]);

              int j = x;
              int k = y;

              Image multiple;
              // Stacks copies of the source region downward from the current position until past
              // the bottom of the screen, leaving x and y unchanged; a zero tile height draws
              // nothing.
              if((multiple = findImage(id)) != null && imageHeight > 0)
                  while(k + scrollY < scrH ){
                      
                      // Shifting the whole image by the source offset and clipping to one tile
                      // shows just that region at (j, k).
                      int compX = j - imageX;
                      int compY = k - imageY;

                      g.setClip( j, k + scrollY, imageWidth, imageHeight );
                      g.drawImage( multiple, compX, compY + scrollY, 
                          Graphics.TOP | Graphics.LEFT );
                      g.setClip( 0, 0, scrW, scrH );

                      k += imageHeight;

                  }

          break;
          }

          // Background
          case -36:
              g.setColor(unsigned(b[pos + 3]), unsigned(b[pos + 4]), unsigned(b[pos + 5]));
              // Fills the full width from the current line downward; scrollY is zero or negative,
              // so scrH - scrollY reaches at least the screen bottom.
              g.fillRect( 0, y + scrollY, scrW, scrH - scrollY );
          break;

          // Custom font
          case -35:
            // Signed byte, used as an index into Tn.fonts.
            toInclude = true;
            fontIndex = b[pos + 3];
          break;

          // Highlight color
          case -33: {
            int selectedWordRed = unsigned(b[pos+3]);
            int selectedWordGreen = unsigned(b[pos+4]);
            int selectedWordBlue = unsigned(b[pos+5]);
            
            highlightRed = selectedWordRed;
            highlightGreen = selectedWordGreen;
            highlightBlue = selectedWordBlue;
          break;
          }

          // Font selection
          case -16: {
            // Flag bits: 64 proportional, 32 monospace, 16 large, 8 small, 4 underlined, 2 italic,
            // 1 bold. For example, 81 = 64 + 16 + 1 gives a large, bold, proportional face. The
            // three bytes after it are the text color.
            int value = unsigned(b[pos + 3]);

            fontType = 0;
            toInclude = false;
            if(value >= 64){
              fontType = Font.FACE_PROPORTIONAL;
              value = value - 64;
            }
            if(value >= 32){
              fontType = Font.FACE_MONOSPACE;
              value = value - 32;
            }

            fontSize = 0;
            if(value >= 16){
              fontSize = Font.SIZE_LARGE;
              value = value - 16;
            }

            if(value >= 8){
              fontSize = Font.SIZE_SMALL;
              value = value - 8;
            }

            fontStyle = 0;
            if(value >= 4){
              fontStyle = Font.STYLE_UNDERLINED;
              value = value - 4;
            }

            if(value >= 2){
              fontStyle = fontStyle | Font.STYLE_ITALIC;
              value = value - 2;
            }

            if(value >= 1){
              fontStyle = fontStyle | Font.STYLE_BOLD;
            }

            fontRed = unsigned(b[pos + 4]);
            fontGreen = unsigned(b[pos + 5]);
            fontBlue = unsigned(b[pos + 6]);
          break;
          }

          // Background color for text
          case -5:
            bkRed     = unsigned(b[pos+3]);
            bkGreen   = unsigned(b[pos+4]);
            bkBlue    = unsigned(b[pos+5]);
                        
            // Text drawn from now on gets a filled box behind it in this color until a -4 record.
            bkStatus  = 1;
          break;

          case -4:
              bkStatus = 0;
          break;

          // Text field to open after the first pass
          case -3:
              // Signed byte; a negative value opens no field.
              focusTimer = b[pos + 3];
          break;

          case -2:
              
              // Elements registered so far stay reachable by forward focus; those after the marker
              // do not.
              if(firstScan)
                  stopIndex = elementCount;
              
              displayedMedia = true;
          break;

          // Text
          case -1: {

            // After the first pass, text below the screen is skipped; the first pass must lay it
            // out to record positions.
            if(!firstScan && y + scrollY > scrH)
                break;

            String content = new String( b, pos+3 , size );
            
            g.setFont( Font.getFont( fontType, fontStyle, fontSize ) );

            boolean toWrite  = false;
            int start  = 0;

            // Text never starts inside the left margin.
            if(x < leftMargin)
                x = leftMargin;

            int contentWidth = scrW;

            int wordCount = 0;
            while(!toWrite){

              // Width of the rest of the text; if it doesn't fit between x and the right margin, a
              // break point is searched for.
              int part   = measureText( g , content, start, content.length ( ) - start, contentWidth, toInclude);
              int cut = -1;
              
              if( part > scrW - x - rightMargin){
	
                cut = content.indexOf( ' ', start );

                // No space to break at: the whole rest moves to a new line and is drawn there
                // below, even if it is still too wide.
                if(cut < 0){
                  y = y + getLineHeight(g, toInclude);
                  lineContentHeight = 0;
                  x = 0 + leftMargin;
                }else{

                  // Grows the line word by word, cut keeping the last space before which the text
                  // fits. With 100 pixels free and widths of 30 and 70 up to the two spaces of
                  // "one two three" (120 in all), cut ends at 7 and "one two" is drawn.
                  part  = measureText( g , content, start, cut - start , contentWidth, toInclude);
                  int nextBlank = cut;
              
                  while( part < scrW - x - rightMargin){
                      cut  = nextBlank;
                      nextBlank  = content.indexOf( ' ', nextBlank + 1);

                      if(nextBlank >= 0){
                    
                        // With the Tn font the width is added per word from the previous space,
                        // while the built-in font measures again from start.
                        if(toInclude)
                            part  += Tn.fonts[fontIndex].substringWidth(content, cut, nextBlank, contentWidth );
                        else
                            part  = g.getFont ( ).substringWidth(content, start, nextBlank - start);

                      }else
                        part  = scrW;
                  }
                  // Final width of the text placed on this line.
                  part  = measureText( g , content, start, cut - start , contentWidth, toInclude);
                } 
              }else
                toWrite  = true;

              int cellWidth  = 0;
                  
              // Alignment is applied per line, using the measured width part.
              if(align == Graphics.HCENTER){
                x  = (scrW - part)/2;
                    
              }else if(align == Graphics.RIGHT){
                x = scrW - part - rightMargin;

              }

              // Width of the box behind this line, for the highlight or background: up to the
              // break, the remaining width for a leading space, or the whole rest.
              if(selectedPart || newText || bkStatus != 0){

                if(cut > 0){
                    wordCount++;
                    cellWidth  = measureText( g , content, start , cut - start, contentWidth, toInclude);
                }
                    
                else if(cut == 0)
                  cellWidth  = viewWidth  - rightMargin - x;	
                else
                  cellWidth = measureText( g, content, start, content.length ( ) - start, contentWidth, toInclude);
                    
              }

              if(selectedPart || newText){
                    
                if(selectedPart && firstScan){
                    // Recorded once, on the label's first line: one line height when it fits, two
                    // when it wraps, since wordCount is 1 by then.
                    elementHeights[elementCount - 1] = (wordCount + 1) * getLineHeight(g, toInclude);

                }if(currentItem - 1  == focusIndex){
                      
                  g.setColor( highlightRed, highlightGreen, highlightBlue );
                  g.fillRect( x, y + scrollY, cellWidth, getLineHeight(g, toInclude) );

                }
    
                // The following lines of this record still get highlighted through newText.
                selectedPart = false;
                newText = true;
                    
              }else if(bkStatus != 0){
                    
                g.setColor( bkRed, bkGreen, bkBlue );
                g.fillRect( x, y + scrollY, cellWidth, getLineHeight(g, toInclude) );
                    
              }
                    
              g.setColor( fontRed, fontGreen, fontBlue );

              if(cut > 0){

                if(toInclude){
                    // Tn-font text is drawn only when the line is on screen or just above it.
                    if(y + scrollY >=-1 * getLineHeight(g, toInclude) && y + scrollY <= scrH)
                        Tn.fonts[fontIndex].drawSubstring(g, content, start, cut - start, x, y + scrollY,
                      		  Graphics.TOP | Graphics.LEFT);
                }else{
                      g.drawSubstring( content, start, cut - start, x, y + scrollY,
                      		  Graphics.TOP | Graphics.LEFT);
                }
                // Continues after the space, on the next line at the left margin.
                start = cut + 1;
                y  = y + getLineHeight(g, toInclude);
                lineContentHeight = 0;
                x = 0 + leftMargin;
                        
              }else if(cut == 0){
                    
                // A leading space only forces a new line; drawing resumes from index 1.
                y  = y + getLineHeight(g, toInclude);
                x = 0 + leftMargin;
                lineContentHeight = 0;
                        
                start = 1;
                continue;

              }else{
              
                if(toInclude){
                    if(y + scrollY >=-1 * getLineHeight(g, toInclude) && y + scrollY <= scrH)
                        Tn.fonts[fontIndex].drawSubstring(g, content, start, content.length ( ) - start, x, y + scrollY,
                                	  Graphics.TOP | Graphics.LEFT);
                }else{
                    g.drawSubstring( content, start, content.length ( ) - start , x, y + scrollY,
                     		  Graphics.TOP | Graphics.LEFT);  
                }

                // Last piece drawn; x moves past it so that following records continue on the same
                // line.
                toWrite = true;
                x = x + part;
                        
              }
                        
            }

            if(newText)
                newText  = false;

          break;
          }
                    
          // Line break
          case 0:
              
            // Moves down past the tallest image on the line, or one text line when there was none.
            if(lineContentHeight > 0)
                y = y + lineContentHeight;
            else
                y = y + getLineHeight(g, toInclude);

            lineContentHeight = 0;
            x = 0 + leftMargin;
          break;

          // Resource declarations, read on the first pass only
          case 16:

            // Declarations fill the resource tables on the first pass only; the payload is
            // sub-type, id, then the address or data.
            if(firstScan){

              int type2 = unsigned(b[pos+3]);
              int index = unsigned(b[pos+4]);

              // Image address
              if(type2 == 0){
                  // The address follows the id directly, so its length is size minus those two
                  // bytes; sub-types 6 and 1 skip one more byte.
                  imageUrls[index] = new String(b, pos + 5, size - 2);
              }
                
              // Download path
              if(type2 == 6){
                  String start2 = new String(b, pos + 6, size - 3);
                  linkTable.put(index + "", start2);
              }

              // Audio address
              if(type2 == 1){
                String start2 = new String(b, pos + 6, size - 3);
                mediaUrls[index] = start2;  
              }

              // Link base, 255 is the home page
              if(type2 == 2){
                String start2 = new String(b, pos + 5, size - 2);
                    
                if(index == 255)
                    homeUrl = start2;
                    
                else
                    linkBases[index] = start2;
              }

              // Form base
              if(type2 == 3){
                String start2 = new String(b, pos + 5, size - 2);
                formBases[index] = start2;
              }

              // Embedded image data
              if(type2 == 7){
                imageCache.put(index + "", decodeImage(b, pos + 5, size - 2));
              }

            }
            
          break;

          // Page elements
          case 17: {

            // Element payload: kind, then resource id, then kind-specific data.
            int kind = unsigned(b[pos+3]);
            int index = unsigned(b[pos+4]);

            switch(kind){

              // Plain (0), animated (4) and two-state (9) images
              case 0:
              case 4:
              case 9: {

                ListItem imageItem = null;
                int srcX = 0;
                int srcY = 0;
                // Kinds 0 and 9 carry a source x and y before the size; kind 4 has none, so its
                // size comes four bytes earlier.
                int sizePos = pos + 9;

                if(kind == 4){
                  // The animated entry at position imageCount in items keeps the frame state
                  // across paints.
                  imageItem = ListItem.create(items, imageCount, b, pos, (byte) 0);
                  imageCount++;
                  sizePos = pos + 7;
                }else{
                  srcX = 256 * unsigned(b[pos+5]) + unsigned(b[pos+6]);
                  srcY = 256 * unsigned(b[pos+7]) + unsigned(b[pos+8]);
                }

                int width = 256 * unsigned(b[sizePos]) + unsigned(b[sizePos+1]);
                int height = 256 * unsigned(b[sizePos+2]) + unsigned(b[sizePos+3]);

                if(kind == 4){
                  imageItem.width = width;
                  imageItem.height = height;
                  // Strips hold frames side by side: kind 4 shows width / frameCount and kind 9
                  // half the width, so a 120-pixel strip of 4 frames shows 30 pixels.
                  width = width / imageItem.frameCount;
                }else if(kind == 9){
                  width = width / 2;
                }

                //Align left if the width plus x positions goes behind the
                //limits of the screen
                if(scrW - x < width) {
                  // An image too wide for what is left of the line moves to the next line.
                  y = y + getLineHeight(g, toInclude);
                  x = 0 + leftMargin;
                }

                if(align == Graphics.RIGHT){
                  x = scrW - width;

                }else if(align == Graphics.HCENTER){
                  x = (scrW - width) / 2;

                }

                int buttonFrame = 0;
                // An image that labels a focusable item records its height on the first pass and
                // gets a 2-pixel surround, in the highlight color when focused and yellow
                // otherwise; a focused kind-9 button shows its second half instead.
                if(selectedPart){

                  if(firstScan){
                      elementHeights[elementCount - 1] = height;
                  }if(currentItem - 1  == focusIndex){

                    if(kind == 9)
                      buttonFrame = 1;
                    else
                      g.setColor( highlightRed, highlightGreen, highlightBlue );

                  }else
                    g.setColor( 255, 255, 0 );
                    
                  if(kind != 9)
                    g.fillRect( x - 2, y + scrollY - 2, width + 4, height + 4);
                  selectedPart = false;
                }

                Image multiple;
                // Clipped to the cell so that only the chosen frame or source region shows.
                if((multiple = findImage(index)) != null){

                  int compX = x - srcX;
                  int compY = y - srcY;

                  g.setClip( x, y + scrollY, width, height );

                  if(kind == 4){
                    // Advances the frame on each paint, then shifts the strip left by that many
                    // frame widths.
                    imageItem.nextFrame();
                    g.drawImage( multiple, compX - width * imageItem.frame, compY + scrollY, 
                      Graphics.TOP | Graphics.LEFT );
                  }else if(kind == 9)
                    g.drawImage( multiple, compX - width * buttonFrame, compY + scrollY, 
                      Graphics.TOP | Graphics.LEFT );
                  else
                    g.drawImage( multiple, compX, compY + scrollY, 
                      Graphics.TOP | Graphics.LEFT );

                  g.setClip( 0, 0, scrW, scrH );
                      
                }else{
                  // While the image is not loaded, a colored box with the loading icon takes its
                  // place.
                  g.setColor( 255, 120, 120 );
                  g.fillRect( x, y + scrollY, width, height );
                  g.setColor( 0, 0, 0 );
                  g.drawImage ( Tn.loadingIconImage, x, y + scrollY, 
                    Graphics.TOP | Graphics.LEFT );
                }

                // Moves right past the image and tracks the tallest image on the line for the next
                // break.
                x = x + width;
          
                if(height > lineContentHeight)
                       lineContentHeight  = height;

                // Image records don't count as items, unlike buttons and links.
                continue;
              }
                    
              // Play/stop button
              case 1:
                try{
                      
                  // Drawn as a stop button when this audio id is playing and as a play button
                  // otherwise, using the selected variant with a 2-pixel highlight border when
                  // focused. focusIndex is compared with currentItem directly because the counter
                  // is raised after drawing.
                  if(selectedMedia == index){

                    if(focusIndex == currentItem){

                      g.drawImage ( Tn.selStopButtonImage, x + 5, y + scrollY, 
                        Graphics.TOP | Graphics.LEFT );
                            
                      drawBorder(g, highlightRed, highlightGreen, highlightBlue, 2, 
                        x + 5, y + scrollY, Tn.selStopButtonImage.getWidth(), 
                          Tn.selStopButtonImage.getHeight());
  
                    }else
                      g.drawImage ( Tn.stopButtonImage, x + 5, y + scrollY, 
                        Graphics.TOP | Graphics.LEFT );

                  }else if(focusIndex == currentItem){

                    g.drawImage ( Tn.selPlayButtonImage, x + 5, y + scrollY, 
                     Graphics.TOP | Graphics.LEFT );
                          
                    drawBorder(g, highlightRed, highlightGreen, highlightBlue, 2, 
                      x + 5, y + scrollY, Tn.selPlayButtonImage.getWidth(), 
                        Tn.selPlayButtonImage.getHeight());
                  }else
                    g.drawImage ( Tn.playButtonImage, x + 5, y + scrollY, 
                      Graphics.TOP | Graphics.LEFT );

                }catch(Exception x2){

                }

                // Registered as type 1 with the audio id, at the button's position.
                if(firstScan){
            
                  if(elementCount >= capacity)
                    growArrays();
          
                  elementTypes[elementCount] = kind;
                  elementIds[elementCount] = index;
                  elementYs[elementCount] = y;
                  elementXs[elementCount] = x;

                  elementCount++;
                }
          
                currentItem++;
                continue;

              // Links
              case 2:
              case 6:
              case 8:

                if(firstScan){
              
                  if(elementCount >= capacity)
                    growArrays();

                  elementTypes[elementCount] = kind;
                  elementIds[elementCount] = index;
                  elementYs[elementCount] = y;
                  elementXs[elementCount] = x;

                  // The link path follows the id; kinds 2 and 8 join it to linkBases, while kind 6
                  // looks up its download by id instead.
                  elementUrls[elementCount] = new String(b, pos + 5, size - 2);

                  elementCount++;
                
                }

                // The next text or image becomes this link's label.
                selectedPart = true;
              break;

              // Form controls
              case 3: {

                // Control byte: 0 text box, 1 submit button, 2 confirm button; other values
                // register nothing but are still counted as an item.
                int control = unsigned(b[pos+5]);
                
                //Text Box
                if(control == 0){

                  if(firstScan){
                  
                    if(elementCount >= capacity)
                      growArrays();

                    elementTypes[elementCount] = 3;
                    elementIds[elementCount] = index;
                    elementYs[elementCount] = y;
                    elementXs[elementCount] = x;

                    elementValues[elementCount] = null;
                    
                    // Name and initial value each come as a 16-bit length followed by bytes. With
                    // a 4-byte name, its bytes start at pos + 8, the value length sits at pos +
                    // 12, and the value starts at pos + 14.
                    int namePos = pos + 6;
                    int s_length = unsigned(b[namePos]) * 256 + unsigned(b[namePos + 1]);
                    namePos++;
                    elementUrls[elementCount] = new String(b, namePos + 1, s_length);

                    int valuePos = namePos + (1 + s_length);
                    int v_length = unsigned(b[valuePos]) * 256 + unsigned(b[valuePos + 1]);
                    valuePos++;

                    // A zero-length value leaves the field null, which is submitted as empty.
                    if(v_length > 0)
                      elementValues[elementCount] = new String(b, valuePos + 1, v_length);
                    
                    elementCount++;
                    
                  }
                  
                  // Draws the field box in the text background color, or in the highlight color
                  // when focused, with its value clipped to the box.
                  if( !displayedMedia ){
                    int fieldHeight = getLineHeight(g, toInclude);
                    g.setColor( bkRed, bkGreen, bkBlue );
                    g.fillRect( x + 2, y + scrollY, scrW - x - 4 , fieldHeight);
                    
                    if(focusIndex == currentItem){

                      g.setColor( highlightRed, highlightGreen, highlightBlue );
                      g.fillRect( x + 2, y + scrollY, scrW - x - 4 , fieldHeight);

                    }

                    // currentItem equals this field's element index, so this is its current value.
                    if(elementValues[currentItem] != null){

                      g.setColor( fontRed, fontGreen, fontBlue );
                      g.setClip( x + 2, y + scrollY, scrW - x - 4 , fieldHeight);

                      if(toInclude)
                        Tn.fonts[fontIndex].drawText(g, 
                            elementValues[currentItem], x + 2, y + scrollY,
                            Graphics.TOP | Graphics.LEFT);
                      else
                        g.drawString(elementValues[currentItem], x + 2, y + scrollY,
                            Graphics.TOP | Graphics.LEFT);

                      g.setClip( 0, 0, scrW, scrH );

                    }
                    
                  }

                  break;
                  
                }

                // Submit button
                if(control == 1){
                
                  if(firstScan){
                      
                    if(elementCount >= capacity)
                      growArrays();

                    // Submit is type 254; when activated, its path after the control byte is
                    // joined to formBases.
                    elementTypes[elementCount] = 254;
                    elementIds[elementCount] = index;
                    elementYs[elementCount] = y;
                    elementXs[elementCount] = x;

                    elementUrls[elementCount] = new String(b, pos + 6, size - 3);

                    elementCount++;
                    
                  }
                
                  selectedPart = true;
                  break;
                  
                }

                // Confirm button
                if(control == 2){

                  if(firstScan){
                    
                    if(elementCount >= capacity)
                      growArrays();

                    // Confirm is type 253 and has no path.
                    elementTypes[elementCount] = 253;
                    elementIds[elementCount] = index;
                    elementYs[elementCount] = y;
                    elementXs[elementCount] = x;

                    elementUrls[elementCount] = null;

                    elementCount++;
                    
                  }

                  selectedPart = true;
                  
                }
                
              break;
              }

              // Animation
              case 5:

                // Animations are kept in their own list and drawn after all records; ListItem gets
                // the screen width.
                ListItem.create(animations, animationCount, b, pos, (byte) 1);
                ListItem.screenWidth = scrW;
                animationCount++;

              continue;

              default:
              continue;

            }

            // Links and form controls count as one item each, after their records.
            currentItem++;
          break;
          }

          default:
          break;

        }
       
      }catch(Exception x2){
         
      }

    }

    // Open the requested text field after the first pass
    if(firstScan && focusTimer >= 0){

        // Opens the focusTimer-th text field, counting from 0, and makes it the target of
        // setFieldValue.
        int count = 0;
        int i;

        for(i = 0;i < elementCount;i++)
            if(elementTypes[i] == 3){
                
                if(count == focusTimer){

                  host.showTextBox(elementUrls[i], elementValues[i] );
                  selectedIndex  = i;

                }
                count++;
            }
    }

    // Animations are drawn on top of the page, each advanced one frame per paint.
    for(int i = 0; i < animations.size(); i++){
        
        ListItem anim = (ListItem) animations.elementAt(i);
        Image currentImg;

        if((currentImg = findImage(anim.imageId)) != null)
            anim.draw(g, currentImg);
        
        anim.nextFrame();
        
    }

    // Final layout height, which moveFocus uses to decide whether scrolling down can reveal more.
    pageHeight = y;
    
    // Each paint may start the next image download when no request is pending.
    loadNextImage ( );

  }
    
    /**
     * Embedded images from declarations, keyed by the decimal id; cleared by reset.
     */
    public Hashtable imageCache = new Hashtable(); 
    
    /**
     * Returns false only when no home address is known. "APPDATA:" addresses run the text after
     * that 8-character prefix as a host command, "NONE" does nothing, and any other address loads
     * as a page with autoLoad set.
     */
    public boolean openHomePage(){
        
        boolean open = false;
        
        if(homeUrl != null){
            
            if(homeUrl.startsWith("APPDATA:")){

                byte[] bytes = homeUrl.substring(8).getBytes();
                host.runCommand(bytes);
              
            }else if(homeUrl.equals("NONE"))
                ; // do nothing
            else{

                autoLoad = true;
                loadUrl(homeUrl);
              
            }
            
            open = true;
        }
        
        return open;
    }
    
    /**
     * Starts one download for an image whose slot is still empty; it scans all slots, so the
     * highest such id wins. The request is started with false as its flag, where page loads pass
     * true. Returns true if a request started.
     */
    private synchronized boolean loadNextImage(){
        
        boolean loaded = false;
        
        if(pendingUrl != null)
            return false;
        
        String next = null;
        
        for(int i = 0;i < imageUrls.length;i++){
            if(imageUrls[i] != null)
                if(images[i] == null)
                    next = imageUrls[i];
        }
        
        if(next != null)
            try{
                
                pendingUrl = next;
                host.startRequest(next, false);
                
                loaded = true;
                
            }catch(Exception x2){
                pendingUrl = null;
            }
        
        return loaded;
    }
    
    /**
     * Clears per-page state so that the next paint rebuilds elements and resources: focus, scroll,
     * counts, images and their addresses, lists and caches. History, baseUrl, mediaUrls, linkBases
     * and formBases keep their entries until overwritten.
     */
    public final void reset(){
        
        previewPlaying   = false;
        
        scrollRows  = 0;
        
        elementCount = 0;
        focusIndex = 0;
        
        textCount = 0;
        
        pageHeight = 0;
        
        highlightRed = 255;
        highlightGreen = 0;
        highlightBlue = 0;
        
        stopIndex = -1;
        
        for(int i = 0;i < images.length;i++)
            images[i] = null;
        
        for(int i = 0;i < imageUrls.length;i++)
            imageUrls[i] = null;
        
        homeUrl = null;
        
        items.removeAllElements();
        animations.removeAllElements();
        imageCache.clear();      
        linkTable.clear();
        
    }

  /**
   * Makes content the current page: records its path, hands it to the host, and resets so that the
   * next renderPage registers its elements from scratch.
   */
  public final void load(byte[] content, String path){  

    baseUrl = path;

    host.showPage(content);

    reset();

  }

  /**
   * Handles a finished download. A reply for any address other than pendingUrl, or with no
   * content, is dropped. A page reply updates history according to pendingAction and becomes the
   * current page; an image reply fills the matching empty slot. pendingUrl is then cleared and the
   * next image fetch is tried, with a repaint when none starts. Always returns true.
   */
  public final synchronized boolean onContentLoaded(String url, byte[] content){
     
    // Only the response to the pending request is handled
    if(!url.equals(pendingUrl))
        return true;
      
    if( content == null)
        return true;
      
    try{

      if(loading){

        loading = false;

        // 0 remembers the current page, 1 goes back one page
        switch(pendingAction){
          case 0:
              pushHistory(baseUrl);
              
            break;
            
          case 1:
              popHistory();
              
              break;
              
        }
        
        pendingAction = 0;
        loading = false;

        // pendingUrl still holds the page address here; the finally block clears it afterwards.
        load(content, pendingUrl);

      }else{

        boolean found = false;

        // Only the first empty slot with this address is filled.
        for(int i = 0;i < imageUrls.length && !found;i++)
            if(images[i] == null)
                if(imageUrls[i] != null)
                    if(imageUrls[i].equals(pendingUrl)){

                        images[i] = decodeImage(content, 0, content.length);
                        // A failed decode drops the address so that loadNextImage does not request
                        // it again.
                        if(images[i] == null)
                            imageUrls[i] = null;
                        found = true;
                        
                    }
        
      }

    }catch(Exception x2){}finally{
        // Cleared even when handling failed, so that later requests are not blocked.
        pendingUrl = null;
    }
    
    if(!loadNextImage ( ))
        host.refreshDisplay();

    return true;
  }
    
    /**
     * Clearing pendingUrl makes onContentLoaded ignore a reply still on its way and lets new image
     * fetches start.
     */
    public final synchronized void cancelLoad(){
      pendingUrl = null;
  }

  public final synchronized void abortLoad(){
    pendingUrl = null;
  }
    
    public final void focusAndActivate(int index){
        
        // index counts from 1, so 1 focuses element 0. It must not exceed elementCount or
        // stopIndex; with no -2 marker, stopIndex is -1 and nothing is activated.
        if(index  <= elementCount && index <= stopIndex){

            focusIndex = index - 1;
            this.activateFocused ( );

    }


    }
}
