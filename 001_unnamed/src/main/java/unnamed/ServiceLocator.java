package unnamed;

/**
 * One <response> of a mobitalkResponse: each reply type in its own field. Each field stays null
 * until something assigns it.
 */
public final class ServiceLocator {
    public GameState startSession;
    public AuthStatus sceneManager;
    public ChannelEntry newAccount;
    public Bitmap headEnd;
    public IconList icons;
    public Block lineup;
    public ChannelDetailList lineupDetail;
    public OptionSet subscriptions;
    public SubscriptionsUpdate subscriptionsUpdate;
    public SmsServiceConfig smsServiceConfig;
    public LocationConfig locationServiceConfig;
    public McdStatus upgradeService;
    public Counter findResource;
    public Wallet endSession;
    public NamedCode exception;
}
