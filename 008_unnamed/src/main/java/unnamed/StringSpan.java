/*
 * Represents a substring as a source string plus a half-open range [start, end), so slicing makes
 * new views and copies characters only when text() is called. Search methods scan only inside the
 * range and return positions relative to start, or -1. copy and assign make spans that share the
 * same source string.
 */
package unnamed;

public final class StringSpan {
   public String source;
   public int start;
   public int end;

   public StringSpan(String text) {
      this.source = text;
      this.start = 0;
      this.end = text.length();
   }

   private StringSpan(String text, int start, int end) {
      this.source = text;
      this.start = start;
      this.end = end;
   }

   public final boolean equals(Object other) {
      String text;
      // Cheap checks come first: the length and the first character must match before the full
      // text is compared. other must be a String.
      return (text = (String)other).length() == this.end - this.start && text.charAt(0) == this.source.charAt(this.start) ? this.text().equals(other) : false;
   }

   public final StringSpan copy() {
      return new StringSpan(this.source, this.start, this.end);
   }

   public final String text() {
      return new String(this.source.substring(this.start, this.end));
   }

   public final boolean isEmpty() {
      if (this.end - this.start <= 0) {
         return true;
      } else {
         return false;
      }
   }

   public final int indexOf(String pattern) {
      int result = -1;
      if (pattern.length() > 0) {
         for(int pos = this.start; pos < this.end; ++pos) {
            int matched = 0;
            // The inner loop stops at once if the pattern would run past end, so a match never
            // reaches beyond the span. With pattern "ab" and a span of length 3, only relative
            // positions 0 and 1 can match.
            for(int k = 0; k < pattern.length() && pos + pattern.length() <= this.end && this.source.charAt(pos + k) == pattern.charAt(k); ++k) {
               ++matched;
            }

            if (matched == pattern.length()) {
               return pos - this.start;
            }
         }
      }

      return result;
   }

   public final int indexOfChar(char c) {
      int found = -1;

      for(int pos = this.start; pos < this.end; ++pos) {
         if (this.source.charAt(pos) == c) {
            found = pos;
            break;
         }
      }

      int index;
      return (index = found) >= 0 && index < this.end ? index - this.start : -1;
   }

   public final int indexOfCharFrom(char c, int offset) {
      int found = -1;

      // offset is relative to start, and so is the returned index.
      for(int pos = this.start + offset; pos < this.end; ++pos) {
         if (this.source.charAt(pos) == c) {
            found = pos;
            break;
         }
      }

      int index;
      return (index = found) >= 0 && index < this.end ? index - this.start : -1;
   }

   public final int indexOfFrom(String pattern, int offset) {
      int result = -1;
      if (this.start + offset < this.end) {
         int index;
         // String.indexOf searches the whole source, so a hit at or beyond end is turned into -1.
         result = (index = this.source.indexOf(pattern, this.start + offset)) >= 0 && index < this.end ? index - this.start : -1;
      }

      return result;
   }

   public final StringSpan slice(int from, int to) {
      if (from < 0) {
         from = 0;
      }

      // Both bounds are relative to start and are clamped into the span, and a negative to means
      // through the end. For a span 2..8, slice(3, -1) gives 5..8 and slice(7, 2) gives the empty
      // span 4..4.
      int newStart = this.start + from > this.end ? this.end : this.start + from;
      if (to < 0) {
         to = this.end - this.start;
      }

      int newEnd = to > this.end - this.start ? this.end : this.start + to;
      if (newStart > newEnd) {
         newStart = newEnd;
      }

      return new StringSpan(this.source, newStart, newEnd);
   }

   public final StringSpan tail(int from) {
      if (from < 0) {
         from = 0;
      }

      int newStart = this.start + from > this.end ? this.end : this.start + from;
      if (newStart > this.end) {
         newStart = this.end;
      }

      return new StringSpan(this.source, newStart, this.end);
   }

   public final void assign(StringSpan other) {
      this.source = other.source;
      this.start = other.start;
      this.end = other.end;
   }
}
