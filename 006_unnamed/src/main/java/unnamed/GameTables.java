package unnamed;

/**
 * Tuning tables that the level file selects rows of.
 */
public final class GameTables {

    /**
     * Walk speed by speedLevel; GameScene takes 20 percent of it as pixels per 100 ms.
     */
    public static final int[] walkSpeeds = {50, 75, 100, 125, 150};

    /**
     * Two entries per coffeeLevel: the cooldown in ms of the coffee machine, then the patience a cup
     * of coffee gives.
     */
    public static final int[] coffeeTimings = {0, 0, 15000, 2, 10000, 3};

    /**
     * Three entries per showLevel: the pause in ms after a show, the warm-up in ms before it, and the
     * patience it gives every waiting group.
     */
    public static final int[] stageTimings = {0, 1, 0, 10000, 3000, 2, 8000, 2000, 2};

    /**
     * Cooking time in ms by cookingLevel.
     */
    public static final int[] cookingTimes = {3000, 4000, 5000, 6000};

    /**
     * Points by event: 0 order taken, 1 coffee, 2 table cleared, 3 food served, 4 check taken,
     * 5 cured.
     */
    public static final int[] scoreTable = {50, 20, 50, 50, 50, 30};
}
