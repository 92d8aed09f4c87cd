/*
 * Keeps back and forward history as two stacks of HistoryEntry objects, where the top of each
 * stack is the entry one step away. pushState records a new page and drops the forward history.
 * goBack and goForward move the caller's current entry onto the opposite stack and return the
 * popped one. Before each push, older back entries are released until free heap reaches
 * AppConfig.minFreeMemory.
 */
package unnamed;

import java.util.Stack;

public final class NavigationHistory {
   private Stack backStack = new Stack();
   private Stack forwardStack = new Stack();

   public final boolean canGoBack() {
      if (!this.backStack.empty()) {
         return true;
      } else {
         return false;
      }
   }

   public final boolean canGoForward() {
      if (!this.forwardStack.empty()) {
         return true;
      } else {
         return false;
      }
   }

   public final void pushState(HistoryEntry entry) {
      // Visiting a new page discards all forward history.
      if (false == this.forwardStack.empty()) {
         this.forwardStack.removeAllElements();
      }

      // Collects garbage first so that freeMemory counts only memory still in use.
      System.gc();
      long freeMemory = Runtime.getRuntime().freeMemory();
      // index starts at 0, the bottom and oldest entry of the Stack, and walks toward the top.
      // Released entries stay on the stack.
      int index = 0;

      // release older entries until enough memory is free
      while(freeMemory < AppConfig.minFreeMemory) {
         // If every entry has been released and memory is still short, the whole back stack is
         // emptied before the new entry is pushed.
         if (index == this.backStack.size()) {
            this.backStack.removeAllElements();
            break;
         }

         ((HistoryEntry)this.backStack.elementAt(index)).release();
         System.gc();
         freeMemory = Runtime.getRuntime().freeMemory();
         ++index;
      }

      this.backStack.push(entry);
   }

   public final HistoryEntry goBack(HistoryEntry current) {
      HistoryEntry previous = null;
      if (0 < this.backStack.size()) {
         previous = (HistoryEntry)this.backStack.pop();
         // The caller's page goes onto the forward stack only when there was a page to go back to.
         // On an empty back stack, null is returned and current is not stored.
         this.forwardStack.push(current);
      }

      return previous;
   }

   public final HistoryEntry goForward(HistoryEntry current) {
      HistoryEntry next = null;
      if (0 < this.forwardStack.size()) {
         next = (HistoryEntry)this.forwardStack.pop();
         this.backStack.push(current);
      }

      return next;
   }

   /**
    * The URL of the last back entry, or an empty string when there is none.
    */
   public final String peekBackUrl() {
      String url = "";
      int size = this.backStack.size();
      if (0 < size) {
         url = ((HistoryEntry)this.backStack.elementAt(size - 1)).url;
      }

      return url;
   }

   public final String peekForwardUrl() {
      String url = "";
      int size = this.forwardStack.size();
      if (0 < size) {
         url = ((HistoryEntry)this.forwardStack.elementAt(size - 1)).url;
      }

      return url;
   }

   public final boolean backPageReady() {
      boolean ready = false;
      int size = this.backStack.size();
      if (0 < size && ((HistoryEntry)this.backStack.elementAt(size - 1)).isReady()) {
         ready = true;
      }

      return ready;
   }

   public final boolean forwardPageReady() {
      boolean ready = false;
      int size = this.forwardStack.size();
      if (0 < size && ((HistoryEntry)this.forwardStack.elementAt(size - 1)).isReady()) {
         ready = true;
      }

      return ready;
   }
}
