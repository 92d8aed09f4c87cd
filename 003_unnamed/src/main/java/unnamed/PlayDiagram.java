package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A PlayDiagram shows the plays of a drive as horizontal bars
 * drawn over a field, together with the first down line and
 * the line of scrimmage.
 */
public final class PlayDiagram extends FocusGrid {

    public String leftIcon     = null;  // name of the image drawn at the left side.
    public String midIcon      = null;  // name of the image drawn in the middle
    public String rightIcon    = null;   // name of the image drawn at the right side.

    public int firstDownYards  =   -1;          // field position of first down line, or -1 if not shown
    public int scrimmageYards  =   -1;          // field position of scrimmage line, or -1 if not shown
    
    /**
     * Play movements, described as parallel arrays.
     */
    public int count; // How many plays received.
    /**
     * Length of all five parallel arrays; growArrays keeps them equal.
     */
    public int capacity;

    public int[] fromYards;   // Starting location, on field, in yards.
    public int[] toYards;  // Ending location, on field, in yards.
    public int[] types;   // What kind of movement is this.
    public int[] playerIds;   // Id of each movement, used to update it later.
    public String[] names;      // Description of who is moving.
                
    public int barHeight;

    // Did we compute where to draw the left, right goal line, etc.
    public boolean layoutDone;

    public int    yardWidth;   // Width of stuff between the left icon, and the RH icon.
    public int    xOffset;     // x position of yard zero
 

    public int      visibleRows;        // how many rows can be shown at once
    public int      scrollOffset;

    /**
     * -1 means no play id has been set yet.
     */
    public long playId = -1;

    public PlayDiagram() {
        capacity =10;
        count = 0;  // no plays yet
        fromYards  = new int   [capacity];
        toYards    = new int   [capacity];
        types      = new int   [capacity];
        names      = new String[capacity];
        playerIds      = new int   [capacity];

        yardWidth  = 0;    // until layout says otherwise
        xOffset    = 0;

        gap       = 3;
        barHeight = 3;

        layoutDone = false;

        visibleRows = 0;
        scrollOffset = 0;

    }

    // Sets one of three icons used to decorate this
    // component.  If all three are set already, the last one is replaced.

    public final void setImageId(String name) {
        // Labels added after the first paint are not laid out again, because layoutDone is never
        // cleared in this class.
        if(null ==  leftIcon) { leftIcon = name ;  return; }
        if(null ==   midIcon) {  midIcon = name ;  return; }
        rightIcon = name;
    }

    public final boolean setActive(boolean newActive) {
        boolean wasActive;


        wasActive = super.setActive(newActive);
        // Whenever we go to inactive, mark dirty.
        if(!newActive) { 
            markDirty(true);
        }
        return wasActive;
    }


    // Grows the parallel arrays by five entries.
    private void growArrays() {  
        int fromYardsNew[] = new int[capacity + 5];
        int toYardsNew[] = new int[capacity + 5];
        int typesNew[] = new int[capacity + 5];
        int playerIdsNew[] = new int[capacity + 5];
        String namesNew[] = new String[capacity + 5];
        
        // types.length equals capacity here, so every old entry is copied.
        for (int i = 0; i < types.length; i++) {
            fromYardsNew[i] = fromYards[i];
            toYardsNew[i] = toYards[i];
            typesNew[i] = types[i];
            playerIdsNew[i] = playerIds[i];
            namesNew[i] = names[i];
        }
        
        types = typesNew;
        toYards = toYardsNew;
        fromYards = fromYardsNew;
        playerIds = playerIdsNew;
        names = namesNew;
        
        capacity = capacity + 5;
    }
        
        /**
         * Draws the field, one bar per play, and the first down
         * and scrimmage lines.
         */
        public final void paintSelf(Graphics g) {
            Image leftImg  = findImage( leftIcon);
            Image rightImg = findImage(rightIcon);
            Image midImg   = findImage( midIcon);

     
        
            // Sizes are worked out once, on the first paint, and kept after that.
            if(!layoutDone) { layout(); }

            if(null == leftImg  || null == rightImg || null == midImg) {
                // Simulate real images.
                g.setColor(0x0000AA00);  // green mid-section
                g.fillRect(x + offsetX, y + offsetY, width, height);

                // red left end zone.
                g.setColor(0x00CC2020);
                // Each end zone takes a tenth of the width: for width 200, 20 px at each end.
                g.fillRect(x + offsetX, y + offsetY, width/10, height);

                // blue end zone.
                g.setColor(0x002020CC);
                g.fillRect(x + offsetX + width - width/10, y + offsetY, width/10, height);
            }
            else {
                int ly ;

                ly = x + offsetX;

                // Draw the left icon
                g.drawImage(leftImg, ly, y + offsetY, Graphics.LEFT|Graphics.TOP);
                ly += leftImg.getWidth(); // move to centerline.

                // Draw the centerline.
                g.drawImage(midImg,     ly, y + offsetY, Graphics.LEFT|Graphics.TOP); 

                // Draw the right icon
                g.drawImage(rightImg, ly + yardWidth, y + offsetY, Graphics.LEFT|Graphics.TOP); 

        
            }

         // one bar per play, top to bottom
         int gy = y + offsetY + gap;
          // With 12 plays and 5 visible rows, scrollOffset is 7 and rows 7 to 11 are drawn.
          if (count > 0) {
                /**
                 * If we have more items than can be shown on the screen at once,
                 * then show *latest* items (scroll to bottom).
                 */
                scrollOffset = count > visibleRows ? (count - visibleRows) : 0;

                for (int i = scrollOffset; i < count && i < scrollOffset + visibleRows; i++) {
  
                   
                    // Color represents the kind of play
                switch (types[i]) {
                case 0:
                    // run: red
                    g.setColor(0xFF0000);
                    break;
                case 1:
                    // pass: blue
                    g.setColor(0x0000FF);
                    break;
                case 2:
                    // PN: yellow
                    g.setColor(0xFFFF00);
                    break;
                case 3:
                    // punt: gray dotted
                    g.setColor(0x999999);
                    g.setStrokeStyle(Graphics.DOTTED);                  
                    break;
                case 4:
                    // field goal: white dotted
                    g.setColor(0xffffff);
                    g.setStrokeStyle(Graphics.DOTTED);                
                    break;
                }
                    
                    // x = xOffset + yardWidth * yards / 100. With yardWidth 160 and 25 yards that
                    // is 40 px past xOffset.
                    int left = yardsToPixels(fromYards[i]) + xOffset ;
                    int right = yardsToPixels(toYards[i]) + xOffset ;
                    
                    // Bars can run either way, since a play may lose yards. The width is always
                    // the absolute distance.
                    if(left < right) {
                        g.fillRect(left, gy, right - left, barHeight);
                    } else if(left > right) {
                        g.fillRect(right, gy, left - right, barHeight);
                    } else if(left == right) {
                        // A play of zero length becomes a stub gap pixels wide around its spot:
                        // with gap 3, it starts 1 px to the left.
                        g.fillRect(left - gap/2, gy, gap, barHeight);
                    }

                    // Stroke style does not affect fillRect. Resetting it keeps the lines and
                    // frame drawn later solid.
                    g.setStrokeStyle(Graphics.SOLID);

                    gy += gap + barHeight;
                }
            }

             // first down line
           if(this.firstDownYards >= 0) {
                // The lines run the full height and are drawn over the bars.
                g.setColor(0xDDDD00);
           g.drawLine(xOffset + yardsToPixels(firstDownYards), y + offsetY,
                xOffset + yardsToPixels(firstDownYards),
                y + offsetY + height - 1);
           }

           // scrimmage line

           if(this.scrimmageYards >= 0) {
               g.setColor(0xff5500);
                g.drawLine(xOffset + yardsToPixels(scrimmageYards), y + offsetY,
                xOffset + yardsToPixels(scrimmageYards),
                y + offsetY + height - 1);
           }

           g.setColor(0x000000);


            ((Widget) this).dirtyFlag = false;

            // zero-width green stripe along the bottom edge
            g.setColor(0x00FF00);
            g.fillRect(0, y + offsetY + height - 5, 0, 5);

            // Draw a frame around the diagram.
            drawBorder(g, x + offsetX - 1, y + offsetY - 1, width + 1, height + 1);
        }

        // Given an incoming yardage (0..100) measured from the
        // left side of the control, return the number of pixels over
        // from the left edge of the paintSelf() region.  Basically this
        // does a divide-by-100 on the number of yards, and
        // scales that by the composite yardWidth of the control.

        private int yardsToPixels(int yards) { return yardWidth * yards / 100; }

        /**
         * Cache some parameters used to draw the control, such as
         * the width of the centerLine stuff that we need
         * to draw both the left and right goal lines and the ball.
         */
        
	private void layout() {
		  Image leftImg  = findImage( leftIcon);
		  Image midImg   = findImage( midIcon);
		  Image rightImg = findImage(rightIcon);
                
		  // With no middle image, the yard span is 80% of the width: 160 px for width 200.
		  yardWidth = null == midImg ? 8 * width /10 : midImg.getWidth();
		  // With no left image this is width/10; otherwise x + leftPad plus the left icon's width.
		  xOffset   = null == leftImg ? x + offsetX + width / 10 : x + offsetX + leftImg.getWidth();
		
		  // For height 50, gap 3 and barHeight 3: (50 - 3) / 6 = 7 rows.
		  visibleRows = (height - gap) / (barHeight + gap);
		  
		  layoutDone = true;
	}
	
	/**
	 * Handles one command: the play id, a play of a given kind,
	 * or the first down and scrimmage positions.
	 */
	public final void handleCommand(
		       String command,
		       String value  // un-quoted argument(s), if any.
		       ) {
                      // Each check is an independent if, and unmatched commands are ignored.
                      if(command.equals("DID")) {
                           // the play id should be set only 
                           // if its a different id compared to
                           // the current id
                           try {
                        	   long currentId = Long.parseLong(value);

                        	   if(currentId != this.playId) {
                        		   // clear it first
                        		   this.clearPlays();
                        		   this.playId = currentId;
                        	   }
                        	 
                           } catch (Exception e) {
                        	   // An id that cannot be parsed clears the plays but keeps the old
                        	   // playId.
                        	   this.clearPlays();
                           }
		   }
                   
                   if(command.equals("RN")) {
                        // this is a RUN play;
                        this.addPlay(value, 0);
                   }
                   
                   if(command.equals("PS")) {
                        // this is a PASS play;
                        this.addPlay(value, 1);
                   }
                   
                   if(command.equals("PN")) {
                        this.addPlay(value, 2);
                   }

                    if(command.equals("PUNT")) {
                        // this is a PUNT;
                        this.addPlay(value, 3);
                   }
                   
                   if(command.equals("FG")) {
                        // this is a FIELD GOAL;
                        this.addPlay(value, 4);
                   }
                   
                   if(command.equals("FD")) {
                         // A value that is not a number throws to the caller. A negative value
                         // hides the line.
                         this.firstDownYards = Integer.parseInt(value);
                   }
                 
		 
		  if(command.equals("OLS")) {
                        this.scrimmageYards = Integer.parseInt(value);
		   }

	}

     private void addPlay(String playStr, int type) {
        
	StringSlice ss = new StringSlice(playStr);
	StringSlice nps;
        int playerId = 0; int from = 0; int to = 0;
	String tag;
        
        // Grows while one slot is still free: with capacity 10 it grows to 15 when count reaches
        // 9.
        if(this.count >= (this.capacity - 1)) { 
            growArrays();
        }
        
        if(this.count > 0) {
            this.fromYards[this.count] = this.fromYards[this.count - 1]; 
            this.toYards[this.count]   = this.toYards[this.count - 1];
        } else {
            this.fromYards[this.count] = 0; 
            this.toYards[this.count]   = 0;
        }
        
	this.types[this.count] = type;
        names[this.count] = null;
      
	// Only FM, TO and PLYID are read. A missing tag leaves 0, and a value that is not a number
	// throws.
	while(null != (tag = TagParser.readTag(ss))) {
            nps = TagParser.extractBlock(ss, tag);
            // tags without a value are skipped
            if (null == nps || nps.equals("")) {
                continue;
            }

		if (tag.equals("FM")) { from = Integer.parseInt(nps.asString()); } 
                else if (tag.equals("TO")) { to = Integer.parseInt(nps.asString()); } 
                else if (tag.equals("PLYID")) { 
                    playerId = Integer.parseInt(nps.asString());
                }
	}

        // The last earlier play with the same id wins. Plays with no PLYID all have id 0 and so
        // replace one another.
        int position = this.count;
        
        for (int i = 0; i < this.count; i++) {
            if (this.playerIds[i] == playerId) {
                // if one of the id's matched
                // this is the position we are going to update
                position = i;
            }
        }
        
        // if the id does not exists
        // we use the current count as the new
        // index
        this.toYards[position] = to;
        this.fromYards[position] = from;
        this.playerIds[position] = playerId;
        this.types[position] = type;
        
        // count grows only when a new play was appended.
        if(position == this.count) {
            this.count++;
        }
 
     }
    
    private void clearPlays() {
    	// Only names are cleared. The other arrays keep old values until new plays overwrite them,
    	// and capacity stays the same.
    	for(int i=0; i<this.count; i++) {
     	   this.names[i]   = null;
        }
            
           this.count = 0;
           scrollOffset = 0;
    }
    
} // PlayDiagram
