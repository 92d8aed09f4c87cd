package unnamed;

/**
 * The <subscription> of an inactive channel: the vending href that subscribes.
 */
public final class Subscription {
    public String href;
}
