package unnamed;

/**
 * Listener interface for ListItem.
 */
public interface ItemCallback {
  
  /**
   * Called when an item has an action.
   */
  void onItemAction(Widget item, Object tag);
  
}
