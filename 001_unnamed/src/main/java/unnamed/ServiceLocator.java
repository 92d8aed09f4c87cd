package unnamed;

/**
 * This is a plain holder of shared references. Each field stays null until something assigns it.
 */
public final class ServiceLocator {
    public GameState displayState;
    public AuthStatus sceneManager;
    public ChannelEntry resourceLoader;
    public Bitmap inputHandler;
    public ItemList4 soundManager;
    public Block animator;
    public ItemList3 levelData;
    public OptionSet renderer;
    public SubscriptionsUpdate cameraController;
    public SmsServiceConfig textureStore;
    public LocationConfig spawner;
    public McdStatus effectsManager;
    public Counter counter;
    public Wallet wallet;
    public NamedCode enemyPool;
}
