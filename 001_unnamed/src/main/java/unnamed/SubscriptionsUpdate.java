package unnamed;

/**
 * Response when updating subscriptions. The response includes
 * the list of unknown packages.
 */
public final class SubscriptionsUpdate {
  /**
   * Null when the response has no unknownPackages element.
   */
  public OptionSet subscriptions;
  
}
