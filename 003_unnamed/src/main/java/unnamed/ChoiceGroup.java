package unnamed;

/**
 * A ChoiceGroup derives from FocusGrid and groups buttons that act
 * as radio buttons or check boxes.  Its state is a string of
 * zeros and ones, one character per button.
 */

public final class ChoiceGroup extends FocusGrid {
            /**
             * Holds the radio or check buttons found through ABGT. A state pattern is kept until
             * there is a button for every character.
             */
            private int    choiceType;   // 1 = radio, 2 = check; copied into every button.

            private String pattern = "";    // String of zeros and ones, length equal to optionCount.
            
            private int    optionCount = 0; // number of buttons added
           
	    public final void handleCommand(
		       String cmd,
		       String val
		       ) {
			Widget w;
		        int i;

		   if(cmd.equals("TX")) {
			// A pattern may arrive before its buttons; it is kept until the button count matches.
			pattern = val;
			applyPattern();
		   }
		   else if(cmd.equals("SBTT")) {
			// set type
			if(val.equals("RADIO")) {
			    choiceType = 1;
			} else if(val.equals("CHECK")) { 
			    choiceType = 2;
			}

			// copy type into buttons created prior to this info being parsed...

			for(i = 0; i < optionCount; i++) {
                            ((ButtonWidget)children.elementAt(i)).mode = choiceType;
			}

		        applyPattern();
		   }

		   else if(cmd.equals("ABGT")) {
			// Find a named Widget in the system, and add as child to us...
			w = Widget.findWidget(val);

			if(null != w) {
			    // Insure option buttons now know what kind they are...
			               children.addElement(w);
				((ButtonWidget)w).mode = choiceType;
				// Each added button may complete a pending pattern, so applyPattern runs again.
				optionCount++;
			}

			applyPattern();
		   }
	    }

	    // Collect the state of the kids into 1's and 0's.
	    public final String getText() {
		int i;
		String s = "";

		for(i = 0; i < children.size(); i++) {
		    s += ((ButtonWidget)children.elementAt(i)).isExpanded() ? "1" : "0";
		}

		return s;
	    }

	/**
         * Applies the pending pattern to the buttons once its length
         * matches the number of buttons.  Stops at any character other
         * than '0' or '1' and keeps the pattern in that case.
         */

        private void applyPattern() {

            int i;

            // For example, "010" waits until the third button has been added.
            if(pattern.length() != optionCount) { return; }

            for(i = 0; i < optionCount; i++) {
				if     (pattern.charAt(i) == '0') { ((ButtonWidget)children.elementAt(i)).collapse(); }
				else if(pattern.charAt(i) == '1') {
				    ((ButtonWidget)children.elementAt(i)).expand();
				    if(((ButtonWidget)children.elementAt(i)).mode == 1) {
				        // For a radio button the loop stops after the first '1', leaving later
				        // buttons as they were, and the pattern is cleared.
				        break;	// We accept only first 1 found in the pattern, simulate a radio button.
                    }
				}
				else return;
            }

            // Cleared so that buttons added later do not apply it again.
            pattern = "";
        } // applyPattern()

} // ChoiceGroup
