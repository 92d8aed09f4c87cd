/*
 * Consumes tag syntax from the front of a StringSlice, moving the slice past whatever is returned.
 */
package unnamed;

public final class TagParser {
   /**
    * Returns the text between the first '<' and the next '>'. If either is missing it returns null
    * and leaves the slice untouched.
    */
   public static String readTag(StringSlice view)
   {
      int tagOpen = view.indexOfChar('<');
      int tagClose = view.indexOfCharFrom('>', tagOpen);
      if(tagOpen < 0 || tagClose < 0)
      {
         return null;
      }

      String name = view.slice(tagOpen + 1, tagClose).asString();
      view.assign(view.sliceFrom(tagClose + 1));
      return name;
   }

   /**
    * Expects the slice to start just after an opening tag. For "a<T>b</T>c</T>d" with T, it
    * returns "a<T>b</T>c" and leaves "d". With no matching close tag it returns null.
    */
   public static StringSlice extractBlock(StringSlice block, String closeTag)
   {
      int closePos = 0;
      int openPos = 0;
      int depth = 1;

      // nested opening tags before the next closing tag raise the depth
      while(depth > 0)
      {
         closePos = block.indexOfFrom("</" + closeTag + ">", closePos);
         if(closePos < 0)
            break;
         if(openPos >= 0)
            openPos = block.indexOfFrom("<" + closeTag + ">", openPos);

         if(openPos >= 0 && openPos < closePos)
         {
            ++depth;
            ++openPos;
            continue;
         }

         --depth;
         ++closePos;
      }

      --closePos;
      if(closePos < 0)
         return null;

      StringSlice resultBlock = block.slice(0, closePos);
      block.assign(block.sliceFrom(closePos + closeTag.length() + 3));
      return resultBlock;
   }
}
