package unnamed;

/**
 * One group of customers: the colour of each customer, its patience and its timers. Orders come
 * from the level file and, in the tutorial, from GameScene.update.
 */
public final class Order {

    /**
     * Image id of the seated customers at index 0, then the colour variant of the customer images
     * for each colour 1 to 5; colour 1 uses the plain images.
     */
    public static final byte[] customerImages = {57, 0, 19, 17, 16, 18};

    // row of GameScene.levelConfig
    public byte level;
    // tutorial flag, 0 outside the tutorial
    public byte hint;
    // customer look, column 0 of the row
    public byte kind;
    // colour of each customer, 1 to 5
    public byte[] items;
    public byte itemCount;
    // patience, out of 10
    public int patience = 5;
    // grace window in ms
    public int graceTimer;
    // countdown in ms to the next patience loss
    public int patienceTimer;

    public Order(byte level, byte hint, byte[] items) {
        this.level = level;
        this.hint = hint;
        this.items = items;
        itemCount = (byte) items.length;
        kind = (byte) GameScene.levelConfig[level][0];
    }

    /**
     * Takes points of patience, never going below zero. Returns false when none was left.
     */
    public final boolean losePatience(int points) {
        if (patience <= 0) {
            return false;
        }
        patience = patience > points ? patience - points : 0;
        return true;
    }

    /**
     * Gives points of patience, up to 10. Returns false when nothing was gained.
     */
    public final boolean gainPatience(int points) {
        if (points <= 0 || patience >= 10) {
            return false;
        }
        patience = patience + points < 10 ? patience + points : 10;
        return true;
    }
}
