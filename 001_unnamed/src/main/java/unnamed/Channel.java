package unnamed;

/**
 * One <channel> of an MCD listing.
 */
public final class Channel {
    public String name;
    public String number;
    public String href;
    public String hiHref;
    public String type;
    public String mr;
    public LabelGroup description;
    public Subscription subscription;
    /** text holds the unsubscribe href. */
    public McdSummary unsubscribe;
}
