package unnamed;

/**
 * A view onto a range of characters of a string.
 */
public final class StringSlice {
    /**
     * The view is the half-open range from startOffset to endOffset of a shared string, and
     * slicing makes new views over that same string. Every search method returns a position
     * relative to startOffset, or -1.
     */
    public String string;
    public int startOffset;
    public int endOffset;

    public StringSlice(String string) {
        this.string = string;
        this.startOffset = 0;
        this.endOffset = string.length();
    }

    private StringSlice(String source, int startOffset, int endOffset) {
        this.string = source;
        this.startOffset = startOffset;
        this.endOffset = endOffset;
    }

    /**
     * The argument must be a String, or a ClassCastException is thrown. Length and first character
     * are compared before a substring is built, and an empty String matches an empty view.
     */
    public final boolean equals( Object slice) {
    	boolean equals = false;
        String string2 = ( String) slice;
        if ( (string2.length() == this.endOffset - this.startOffset) &&
        		(string2.length() == 0 || string2.charAt(0) == this.string.charAt(this.startOffset)))  {
                equals = (this.asString().equals(slice));
            }
        return equals;
    }

    public final StringSlice copy() {
        return new StringSlice(this.string, this.startOffset, this.endOffset);
    }

    public final String asString() {
        return new String(this.string.substring(this.startOffset, this.endOffset));
    }

    public final boolean isEmpty() {
    	boolean isEmpty = false;
        if (this.endOffset - this.startOffset <= 0) {
            isEmpty = true;
        }
        return isEmpty;
    }

    /**
     * Tries each start in turn and returns the first full match inside the view; an empty search
     * string gives -1. In the view 6 to 11 of hello world, or matches at 7 and 1 is returned.
     */
    public final int indexOf(String compareString) {
    	int index = -1;
        if (compareString.length() > 0) {
            for (int i = this.startOffset; i < this.endOffset; i++) {
            	int strIdx = 0;
                for (int j = 0; j < compareString.length(); j++) {
                    if (i + compareString.length() > this.endOffset) {
                        break;
                    }
                    if (this.string.charAt(i + j) != compareString.charAt(j)) {
                        break;
                    }
                    strIdx++;
                }
                
                if (strIdx == compareString.length()) {
                    index = i - this.startOffset;
                    return index;
                }
            }
        }
        return index;
    }

    /**
     * For the same view, l is found at absolute 9 and returned as 3.
     */
    public final int indexOfChar(char character) {
    	int index = -1;
        for (int caIdx = this.startOffset; caIdx < this.endOffset; caIdx++) {
            if (this.string.charAt(caIdx) == character) {
                index = caIdx;
                break;
            }
        }
        if (index>=0 && index<this.endOffset ) {
            index -= this.startOffset;
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * offset counts from startOffset, and the result is still relative to startOffset, not to
     * offset.
     */
    public final int indexOfCharFrom(char character, int offset) {
    	int index = -1;
        for (int caIdx = this.startOffset + offset; caIdx < this.endOffset; caIdx++) {
            if (this.string.charAt(caIdx) == character) {
                index = caIdx;
                break;
            }
        }
        if (index >= 0 && index < this.endOffset) {
            index -= this.startOffset;
        } else {
            index = -1;
        }
        return index;
    }

    /**
     * Accepts a String.indexOf hit only if it ends at or before endOffset; a search start at or
     * past endOffset gives -1.
     */
    public final int indexOfFrom(String string2, int offset) {
        int offsetIdx = -1;
        if (this.startOffset + offset < this.endOffset) {
        	if (this.string.indexOf(string2, this.startOffset + offset) >= 0 && this.string.indexOf(string2, this.startOffset + offset) + string2.length() <= this.endOffset) {
                offsetIdx = this.string.indexOf(string2, this.startOffset + offset) - this.startOffset;
            } else {
                offsetIdx = -1;
            }
        }
        return offsetIdx;
    }

    /**
     * Offsets are relative, a negative start becomes 0 and a negative end means the view's end. On
     * the view 6 to 11, slice(1, 3) gives 7 to 9, slice(2, -1) gives 8 to 11, and slice(3, 1)
     * collapses to empty at 7.
     */
    public final StringSlice slice(int startOffset, int endOffset) {
        if (startOffset < 0) {
            startOffset = 0;
        }
        if (this.startOffset + startOffset > this.endOffset) {
            startOffset = this.endOffset - this.startOffset;
        } else {
            startOffset += this.startOffset;
        }
        if (endOffset < 0) {
            endOffset = this.endOffset - this.startOffset;
        }
        if (endOffset > this.endOffset - this.startOffset) {
            endOffset = this.endOffset;
        } else {
            endOffset += this.startOffset;
        }

        if (startOffset > endOffset) {
            startOffset = endOffset;
        }

        return new StringSlice(this.string, startOffset, endOffset);
    }

    /**
     * Same start handling as slice, keeping the view's endOffset; sliceFrom(2) on that view gives
     * 8 to 11.
     */
    public final StringSlice sliceFrom(int startOffset) {
        if (startOffset < 0) {
            startOffset = 0;
        }
        if (this.startOffset + startOffset > this.endOffset) {
            startOffset = this.endOffset - this.startOffset;
        } else {
            startOffset += this.startOffset;
        }

        if (startOffset > this.endOffset) {
            startOffset = this.endOffset;
        }

        return new StringSlice(this.string, startOffset, this.endOffset);
    }

    /**
     * Makes this view share slice's string and range; later field changes on either object do not
     * affect the other.
     */
    public final void assign(StringSlice slice) {
        this.string = slice.string;
        this.startOffset = slice.startOffset;
        this.endOffset = slice.endOffset;
    }
}
