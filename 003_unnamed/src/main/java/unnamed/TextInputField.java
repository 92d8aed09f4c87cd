package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * This class stores some text, and allows the text to be edited.
 * Consecutive presses of a key shift through the letters on that key.
 */
public final class TextInputField extends FocusGrid {

	public int modeAlpha=1, modeNumeric=2;
	
	private int maxLength=50;				// variable max input length?
	public String text="";					// current value
	private BitmapFont font = BaseCanvas.whiteFont;	// font used for editing
	private int caret;					// point in str where caret is
	private int cropStart;				// index in text where the visible part starts
	public int lastKey=-1, repeatCount=0;	// most recent key value, and repeat count
	/**
	 * Indexed by the key number from canAccept. '#' maps to index 10 (space), and '*' (11) has no
	 * entry because it never inserts.
	 */
	public String keyLetters[] = {		// letters associated with each key
			"0",
			"1",
			"abc2",
			"def3",
			"ghi4",
			"jkl5",
			"mno6",
			"pqrs7",
			"tuv8",
			"wxyz9",
			" "};
	/**
	 * Cycle length per key; e.g. '2' rotates a, b, c, 2. Each entry must not exceed its letter
	 * string's length.
	 */
	public int keyCycle[] = {			// number of characters to rotate thru, per key
			1,1,4,4,4,4,4,5,4,5,1};
	public long lastKeyTime=0;				// used for typing
	
	/**
	 * Constructor sets default value of input field
	 */
	public TextInputField() {
		text = "";
		caret = 0;
	}
	/**
	 * Set properties: PTX, MLMT and TX; anything else goes to the parent
	 * @param prop
	 * @param value
	 */
	public final void handleCommand(String prop, String value) {
		if (prop.equals("PTX")) {
			// change to phone number format
			if (value.equals("PHONE")) {
				// Phone mode has one character per key, so repeated presses always append, up to
				// 10 characters.
				maxLength = 10;
				keyLetters = new String[] {		// letters associated with each key
						"0",
						"1",
						"2",
						"3",
						"4",
						"5",
						"6",
						"7",
						"8",
						"9"};
				keyCycle = new int[] {			// number of characters to rotate thru, per key
						1,1,1,1,1,1,1,1,1,1};

			}
		} else 
		if (prop.equals("MLMT")) {
			// A non-numeric value throws NumberFormatException.
			maxLength = Integer.parseInt(value);
		} else
		if(prop.equals("TX")) {
			if (null != value) {
				text = value;
				//set caret to end.
				caret = text.length();
			}
		} else {
			super.handleCommand(prop, value);
		}
	}
	/**
	 * Handles a key press and decides whether to
	 * update the text in this object
	 * @param keycode key that was pressed
	 */
	public final boolean canAccept(int keycode) {
		boolean success = false;
		// The action is used only if the key inserted no character.
		int action = BaseCanvas.instance.keyActionFor(keycode);
		int numeric = -1;
		switch(keycode) {
		case '0':
			numeric = 0;
			break;
		case '1':
			numeric = 1;
			break;
		case '2':
			numeric = 2;
			break;
		case '3':
			numeric = 3;
			break;
		case '4':
			numeric = 4;
			break;
		case '5':
			numeric = 5;
			break;
		case '6':
			numeric = 6;
			break;
		case '7':
			numeric = 7;
			break;
		case '8':
			numeric = 8;
			break;
		case '9':
			numeric = 9;
			break;
		case '#':
			numeric = 10;
			break;
		case '*':
			numeric = 11;
			break;
		}
	// start bounds checks
		//just ensure the caret location is validated.
		if (caret < 0) {
			caret = 0;
		} else if (caret > text.length()) {
			caret = text.length();
		}
		
	try {		
		// end bounds checks
		if (text.length() < maxLength) {
			// handle numbers in multi-tap coding
			if ((numeric > -1) && ((numeric < keyLetters.length) || (numeric == 11)) /*numeric handling*/) {
				success = true;
				long dt = System.currentTimeMillis() - lastKeyTime;
				boolean append = true;

				// Resetting lastKey and lastKeyTime makes the next letter key start a new
				// character.
				if (numeric == 10 || numeric == 11 || numeric == 0 || numeric == 1) {
					// 0, 1 and hash insert their single character, star inserts nothing
					lastKeyTime = 0;
					lastKey = numeric;
					repeatCount = 0;

					if (numeric == 11) { 
						append = false;
					}
				} else if ((numeric == lastKey) && (dt < 1000) &&
						(keyLetters[lastKey].length() > 1)) {
					// same key again: replace the last character with the next letter
					text = text.substring(0, caret-1) + text.substring(caret);
					// The caret stays just after the replaced character.
					repeatCount++;
					text = text.substring(0, caret-1)
						+ keyLetters[lastKey].charAt(repeatCount%keyCycle[lastKey])
						+ text.substring(caret-1);
					// Refreshed so continued presses keep cycling.
					lastKeyTime = System.currentTimeMillis();
					append = false;
				} else {
					// new key -- add the character
					lastKeyTime = System.currentTimeMillis();
					lastKey = numeric;
					repeatCount = 0;
				}
				if (append) {
					text = text.substring(0, caret)
					+ keyLetters[lastKey].charAt(0) 
					+ text.substring(caret);
					caret++;
				}
			}
		}
		
		// Left and right move the caret only when no character was inserted.
		if (false == success) switch (action) {
		case Canvas.LEFT:
			if (caret > 0) {
				caret--;
				lastKeyTime = 0;
				success = true;
			}
			break;
		case Canvas.RIGHT:
			if (caret < text.length()) {
				caret++;
				lastKeyTime = 0;
				success = true;
			}
			break;
		}
	} catch (Exception exx) {
		// leave the text as it is
		success = false;
		}
		
		// if I don't use it up, pass it to parent
		if (false == success)
			success = super.canAccept(keycode);
		// Soft keys are refreshed after every key, whether or not it was consumed.
		updateCommands();
		return success;
	}
	
	public final boolean deleteChar() {
		// At the start there is nothing to delete, so false lets the caller handle the key.
		if (caret == 0) return false;
		// remove the char before the caret.
		text = text.substring(0, caret-1) + text.substring(caret);
		
		caret--;
		
		updateCommands();
		return true;
	}
	
	/**
	 * Return the text, URL-encoded
	 * @return the text being edited
	 */
	public final String getText() {
		// Only the returned copy is encoded; text itself stays raw.
		return ServerConfig.urlEncode(text);
	}
	
	/**
	 * Helper to update the command that's assigned to Soft Key 1
	 */
	private void updateCommands() {
		
		Command defaultCmd;
		// Soft key 1 is delete while there is text and the field is ready, otherwise home. The
		// other command is removed so only one shows.
		if (!text.equals("")&&isReady()) {
			defaultCmd = BaseCanvas.deleteCommand;
			BaseCanvas.removeSoftKey(PowerViewScreen.homeCommand);
		} else {
			defaultCmd = PowerViewScreen.homeCommand;
			BaseCanvas.removeSoftKey(BaseCanvas.deleteCommand);
		}
		BaseCanvas.addSoftKey( defaultCmd);
		// alignment holds the highlight state set in setActive.
		PowerViewScreen.activeList = (this.selected) ? this : null;
		markDirty(true);
	}
	
	/** Highlights or unhighlights, traces thru children
	 * @param highlit
	 */
	public final boolean setActive(boolean highlit) {
		boolean success = false;
		// The highlight changes only when name is true; commands are refreshed either way.
		if (this.enabled) {
			success = true;
			this.selected = highlit;
			for (int i=0; i<children.size(); i++) {
				Widget ch = (Widget)children.elementAt(i);
				ch.setKeepFocus(highlit);
			}
			markDirty(false);
		}
		updateCommands();
		return success;
	}

	public final void paintSelf(Graphics g) {
		updateCommands();
	    int x = this.x + this.offsetX + 5;
	    int y = this.y + this.offsetY + 2;

		// Width less 10 allows the 5-pixel left inset and a matching right margin.
		String cropped = fitText(text, width-10);
		
		int start = cropStart;
		// The caret x is measured from the start of the visible part.
		int offset = font.stringWidth(text.substring(start, caret));

		paintBackground(g);
		if (isReady())
	    {
			if(null != text && !text.equals("")) {
				BaseCanvas.blackFont.drawString(g, cropped, x, y, Graphics.LEFT | Graphics.TOP);
			}
			// draw a small vertical bar for the caret
	        g.setColor(0x000000);
	        g.drawLine(x + offset, y, x + offset, y + height - 2 - 4);

		} else  if(null != text && !text.equals("")){
			BaseCanvas.darkGrayFont.drawString(g, cropped, x, y, Graphics.LEFT | Graphics.TOP);
		}
		paintBorder(g);
		dirtyFlag = false;
	}
	/**
	 * Ensures that text fits by cropping around caret.
	 * @param text Text to fit within width
	 * @param maxWidth Maximum width in pixels
	 * @return Text that fits, with caret nearby
	 */
	private String fitText(String text, int maxWidth) {
		int end = text.length();		// ends at right edge
		int start = 0;					// start at left edge
		cropStart = 0;
		int fitted = this.font.stringWidth(text);
		// Text that already fits is returned whole.
		if ( fitted <= maxWidth) {
			return text;
		}
		// narrow the left edge; once the part up to the caret fits,
		// extend the right edge from the caret as far as it fits
		for (; font.stringWidth(text.substring(start, end)) > maxWidth; start++) {
			if (font.stringWidth(text.substring(start, caret)) <= maxWidth) {
				int right;
				// Stops before the character that would reach maxWidth, so the result is strictly
				// narrower.
				for (right = caret; font.stringWidth(text.substring(start, right+1)) 
						< maxWidth; right++) { }
				cropStart = start;
				return text.substring(start, right);
			}
		}
		cropStart = start;
		return text.substring(start, end);
	}
}
