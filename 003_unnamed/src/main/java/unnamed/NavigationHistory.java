/*
 * Keeps back and forward history as two stacks of ListEntry. visit records a new entry and clears
 * forward history. goBack and goForward each move one entry across and push the caller's current
 * entry onto the opposite stack. The peek and hasBody methods inspect the top of a stack without
 * removing it.
 */
package unnamed;

import java.util.Stack;

public final class NavigationHistory {
    private Stack backStack = new Stack();
    private Stack forwardStack = new Stack();

    public final boolean canGoForward() {
        if (!forwardStack.empty()) {
            return true;
        }
        return false;
    }

    /**
     * A new visit clears forward history. While free memory stays below ServerConfig.maxCacheBytes,
     * collection reruns once per back entry. With n entries that is n + 1 collections before the
     * back stack is cleared. The new entry is pushed last, so the back stack is never empty
     * afterwards.
     */
    public final void visit(ListEntry entry) {
        int i;
        if (false == forwardStack.empty()) {
            forwardStack.removeAllElements();
        }
        System.gc();
        long localRuntime = Runtime.getRuntime().freeMemory();
        // When memory stays low, the whole back history is dropped.
        for (i = 0; localRuntime < ServerConfig.maxCacheBytes;
             i++) {
            // With two back entries and memory still low, the passes at i = 0 and i = 1 collect
            // again, and i = 2 clears the stack.
            if (i == backStack.size()) {
                backStack.removeAllElements();
                break;
            }
            System.gc();
            localRuntime = Runtime.getRuntime().freeMemory();
        }
        backStack.push(entry);
        return;
    }

    /**
     * Returns null and leaves both stacks untouched when there is no back entry. Otherwise the
     * popped entry is returned and forwardEntry is saved for goForward.
     */
    public final ListEntry goBack(ListEntry forwardEntry) {
        int i;
        ListEntry backEntry = null;
        i = 0;
        if (i < backStack.size()) {
            backEntry = (ListEntry) backStack.pop();
            forwardStack.push(forwardEntry);
        }
        return backEntry;
    }

    /**
     * Mirror of goBack: returns null when there is no forward entry, otherwise pops it and saves
     * backEntry on the back stack.
     */
    public final ListEntry goForward(ListEntry backEntry) {
        int i;
        ListEntry forwardEntry = null;
        i = 0;
        if (i < forwardStack.size()) {
            forwardEntry = (ListEntry) forwardStack.pop();
            backStack.push(backEntry);
        }
        return forwardEntry;
    }

    /**
     * Returns the url of the top back entry, or an empty string when there is none, without
     * popping it.
     */
    public final String peekBackUrl() {
    	String url = "";
        int i = backStack.size();
        if (0 < i) {
        	ListEntry entry = (ListEntry) backStack.elementAt(i - 1);
            url = entry.url;
        }
        return url;
    }

    public final String peekForwardUrl() {
    	String url = "";
        int i = forwardStack.size();
        if (0 < i) {
        	ListEntry entry = (ListEntry) forwardStack.elementAt(i - 1);
            url = entry.url;
        }
        return url;
    }

    /**
     * False when the back stack is empty; otherwise whatever ListEntry.hasBody reports for its top
     * entry.
     */
    public final boolean backHasBody() {
    	boolean hasBody = false;
        int i = backStack.size();
        if (0 < i) {
        	ListEntry entry = (ListEntry) backStack.elementAt(i - 1);
            if (entry.hasBody()) {
                hasBody = true;
            }
        }
        return hasBody;
    }

    public final boolean forwardHasBody() {
    	boolean hasBody = false;
        int i = forwardStack.size();
        if (0 < i) {
        	ListEntry entry = (ListEntry) forwardStack.elementAt(i - 1);
            if (entry.hasBody()) {
                hasBody = true;
            }
        }
        return hasBody;
    }
}
