package unnamed;

import com.sorrent.game.GameMIDletDINER;

import java.io.DataInputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameScene {

    public static byte phase;
    /**
     * Milliseconds spent with no orders waiting once levelComplete is set; update ends the level
     * when it reaches 10000, and both a key press in handleCommand and any table holding an order
     * set it back to 0.
     */
    public static int idleTime;
    /**
     * x at which the key label and tutorial pointer for position 7 are drawn. On a 176-pixel-wide
     * screen initialize makes it 174: midSlotX 152, plus 5, plus a scaled 17.
     */
    public static int rightSlotX;
    /**
     * x of the key label for position 6, which initialize places a scaled 20 pixels right of
     * position 5.
     */
    public static int midSlotX;
    /**
     * Best score of the current level as it stood before the last recordScore call raised it.
     */
    public static int previousBest;

    // tutorial stage: 0 = first hints, 1 = guided steps, 2 = closing hint
    public static byte stage;
    /**
     * Current scripted tutorial step; 0 means none. A non-zero value filters keys in handleCommand
     * and pins table and cooking timers in update, and showMessage moves it forward one value at a
     * time.
     */
    public static byte eventType;
    /**
     * Table index the current tutorial step is about. handleCommand compares it with 0 and 1 for
     * keys 4 and 5, update freezes that table in event 3, and stage 0 step 13 copies selectedSlot
     * into it.
     */
    public static byte eventTarget;
    /**
     * Height of the bottom order panel; resetLevel adds the heights of images 19 and 26 to fixed
     * margins, and paint sizes the table frame and order highlights from it.
     */
    public static int panelHeight;

    // -1 = no level graphics loaded
    public static int currentLevel = -1;
    /**
     * Per visible order, indexed by queue position: milliseconds left of a flicker started at 500.
     * paint picks one of two indicator frames from it, 250 ms each, and update counts it down.
     */
    public static int[] slotTimers;
    /**
     * Chooses the flicker image for every order at once: 1 after givePatienceToWaiting added
     * patience, 2 after patience was lost or an order is down to its last point.
     */
    public static byte slotMode;
    /**
     * One row per position: [0] is the floating text's remaining time in ms, or -1 when none
     * shows; [1] keeps the animName passed to showBubble.
     */
    public static int[][] bubbleTimers;
    public static String[][] bubbleTexts;
    /**
     * Number of orders shown and counted down; initialize and resetLevel both set it to 5, and
     * later orders wait unseen with frozen timers.
     */
    public static byte maxSlots;
    public static boolean reservedFlag = false;
    /**
     * Subtracted from score before addScore scales the bar; it starts at 0 and no method here
     * changes it.
     */
    public static int scoreBase = 0;
    /**
     * raiseCombo and lowerCombo move combo one step per call and keep it between 0 and maxCombo.
     */
    public static byte maxCombo;
    public static byte combo;
    /**
     * While set, key 0 queues nothing; processNextCommand clears it whenever the cook starts a new
     * command.
     */
    public static boolean waitingFlag;
    /**
     * Filled height of the score bar in pixels, 0 to 55, recomputed by addScore.
     */
    public static int barLevel;
    /**
     * Tutorial timer. A positive value counts down in update and moves the tutorial on at 0 or
     * below; -1 keeps a message up with no timeout; 0 means no tutorial message. The level cannot
     * end while it is non-zero, and paint shows message and pointers while it is.
     */
    public static int hintTimer;

    // ids of the positions that show the hint bubble, terminated by -1
    public static byte[] queuedMessageIds;
    /**
     * Tutorial text set by showMessage and drawn wrapped across the screen width while hintTimer
     * is not 0.
     */
    public static String message;
    /**
     * The hudIcon fields hold image ids that resetLevel assigns when a new level group loads;
     * preloadHudImages loads them, and paint and paintCook draw carried items and the counter art
     * from them.
     */
    public static int hudIconA;
    /**
     * Fill colour of the top 67-pixel strip behind the tool area.
     */
    public static int backgroundColor;
    public static int hudIconB;
    public static int hudIconC;
    public static int hudIconD;
    public static int hudIconE;
    public static int hudIconF;
    public static int hudIconG;
    /**
     * Per-group image ids; preloadHudImages loads every slotIconB id at every frame listed in
     * slotTypeIds.
     */
    public static int[] slotIconA;
    public static int[] slotIconB;
    public static int[] slotTypeIds;
    public static int hudIconH;
    /**
     * Milliseconds left in the window that follows a key 3 press on a level with coffeeLevel above
     * 0. A second key 3 within it is read as a double press; another key, or the window running
     * out in update, queues a -2 stop step.
     */
    public static int repeatTimer = 0;
    /**
     * Walk animation counter, advanced by the pixels moved each tick and cleared when the cook
     * stops; paintCook turns it into a frame number.
     */
    public static int walkTimer;
    /**
     * Set when LEFT or RIGHT hits the first or last visible order, cleared when focus moves;
     * handleNavRelease then wraps the focus to the other end.
     */
    public static boolean atListEdge;
    /**
     * Last event scored by showEventBonus, -1 after resetLevel; the same event again raises
     * eventRepeat and so the points multiplier.
     */
    public static byte lastBonusEvent;
    public static byte eventRepeat;
    /**
     * The level settings below are read by loadLevel in file order. A value above 0 in
     * coffeeLevel, stunChance or showLevel activates a tool in initToolSlots; speedLevel indexes
     * GameTables.walkSpeeds, cookingLevel indexes GameTables.cookingTimes, and a levelE above 0
     * moves the order row 33 pixels right and adds an animation under it.
     */
    public static int stunChance;
    public static int coffeeLevel;
    public static int showLevel;
    public static int speedLevel;
    public static int cookingLevel;
    public static int levelE;
    /**
     * Cook speed in pixels per 100 ms; walk multiplies it by each tick's delta.
     */
    public static int walkSpeed;
    /**
     * Read from the level file; true selects the layout with three gates in layoutSlots and
     * changes the gate choices in planPath, gateForDestination and the order-moving frame in
     * paint.
     */
    public static boolean hasBonus;
    /**
     * targetScore is the score needed to pass, maxScore the higher mark; both are drawn as ticks
     * on the score bar and each triggers a one-time popup.
     */
    public static int targetScore;
    public static int maxScore;
    public static int score;
    /**
     * maxScore * 10 / 9, so maxScore lands at 90 percent of the 55-pixel bar. With maxScore 9000
     * the scale is 10000, highMarkY 49, and a targetScore of 6000 gives lowMarkY 33.
     */
    public static int scoreScale;
    public static int lowMarkY;
    public static int highMarkY;
    public static boolean initialized = false;
    /**
     * Set by the back command; from then on update returns PAUSED at once without advancing
     * anything.
     */
    public static boolean exitRequested = false;
    public static MainCanvas canvas;
    /**
     * Set by the back command; the next key or update clears it and restarts the 2200 ms banner.
     */
    public static boolean firstTick;
    /**
     * Cook's pixel position: x centre and the y at which body parts are anchored; walk moves it
     * toward the next path step.
     */
    public static int cursorX;
    public static int cursorY;
    /**
     * Cook pose: 0 standing, 1 moving down, 2 moving left, 3 moving up, 4 moving right; walk sets
     * it from the sign of the step and paintCook draws one pose per value.
     */
    public static byte moveDirection;
    /**
     * Wall-clock time of the previous tick; -1 makes the next tick measure from that moment, so
     * time spent loading is not applied.
     */
    public static long lastTickTime;
    /**
     * Position or gate step the cook last reached; walk uses it on arrival to find the unit to act
     * on.
     */
    public static byte cursorSlot;
    /**
     * Position at the end of the last queued path, which planPath uses as the start of the next
     * path.
     */
    public static byte destinationSlot;

    // ring buffer of path steps the cook walks through
    public static byte[] commandQueue = new byte[50];
    /**
     * queueHead is the next step to walk and queueTail the next free cell; equal values mean
     * empty, and one cell always stays free, so at most 49 steps are queued.
     */
    public static byte queueHead;
    public static byte queueTail;

    // ring buffer of pressed actions waiting to be walked to
    public static int[] recentCommands;
    /**
     * Commands are written at recentHead and read at recentTail; equal means empty, and one cell
     * stays free, so at most 19 commands wait. Entries are positions, or -2 for a stop step.
     */
    public static byte recentHead;
    public static byte recentTail;
    /**
     * Cycles 1, 2, 1 through advanceRotation and starts each level at 1.
     */
    public static byte comboStep;
    /**
     * flashTimer and shakeTimer count down in update to 0; advanceRotation starts flashTimer at
     * 800.
     */
    public static int flashTimer;
    public static int shakeTimer;

    // key label shown above each position
    public static final byte[] keyLabels = {1, -1, -1, -1, -1, 2, 33, 3, 4, 5, 6, 7, 8, 9, -1, 0};
    /**
     * Busy flags for positions 0 to 13: 0 while item 1 is carried, 7 while item 4 is carried, and
     * 8 to 13 while a table's worker is claimed or its item 3 is carried.
     */
    public static boolean[] slotOccupied;
    /**
     * Distance the hint banner slides right while it leaves the screen.
     */
    public static final short bannerSlideWidth = (short) (MainCanvas.screenHeight - MainCanvas.hudOffsetX);
    public static byte messageY;
    /**
     * Time left for the sliding hint banner, set to 2200 on the first tick or key after a resume
     * and counted down in update.
     */
    public static short popupTimer;
    /**
     * lastKey and lastKeyTime detect a held key: the same key within 1000 ms counts as held.
     */
    public static int lastKey = 0;
    public static long lastKeyTime;
    /**
     * Counts held LEFT or RIGHT repeats; handleNavRelease only wraps the focus when it is at most
     * 1, so holding a key at the end of the list does not wrap.
     */
    public static int repeatCounter;
    /**
     * Hold window in ms after an order is seated. While it is open, the same table key rotates
     * that table; when it closes, by timeout in update or by another key in handleCommand,
     * scoreSeating runs on selectedSlot.
     */
    public static int moveTimer;
    /**
     * Table index whose hold window is open, -1 otherwise.
     */
    public static byte selectedSlot;
    /**
     * Queue index of the order chosen for seating, -1 for none. While it is set, table keys seat
     * instead of walking, keys 0 to 3 are ignored, and that order keeps its last patience point.
     */
    public static int pickedOrder;
    /**
     * Queue index of the highlighted order, -1 for none; LEFT and RIGHT move it within the first
     * maxSlots orders.
     */
    public static int focusIndex;
    /**
     * Orders waiting to be seated, in arrival order; indices into it also index slotTimers and the
     * panel positions 16 onward.
     */
    public static ItemList ordersQueue = new ItemList(null);
    /**
     * Orders still to arrive; spawnNextOrder moves them into ordersQueue in order and nulls each
     * used entry.
     */
    public static Order[] orderTemplates;
    public static int spawnIndex;
    /**
     * Per template, a delay in ms read from the level file; only the entry at spawnIndex counts
     * down, so each delay runs from the previous arrival.
     */
    public static int[] spawnDelays;
    /**
     * Positions, as Integer objects, of tables whose cooking finished; update appends one per
     * finished table.
     */
    public static ItemList servedList = new ItemList(null);
    /**
     * Units at positions 1 to 4. Their heldItem holds a table position or -1, which
     * getTableDestination and handleCommand read.
     */
    public static Unit[] workers;
    public static int workerCount;
    /**
     * Per table, whether getTableDestination has already sent the cook to the worker holding that
     * table; walk clears all flags when an action fails.
     */
    public static boolean[] workerAssigned;
    /**
     * rowHeightA is the table image height, rowHeightB the cook's height from body and legs; paint
     * compares them to decide which tables are drawn over the cook.
     */
    public static int rowHeightA;
    public static int rowHeightB;
    /**
     * x of the gaps between table columns that the cook passes between rows; layoutSlots fills it
     * with two entries, or three in the hasBonus layout.
     */
    public static int[] gateX;
    /**
     * Penalty by level group, (levelNumber - 1) / 10, used by dropOrder when the order's
     * levelConfig row has -1 in column 5.
     */
    public static final int[] penaltyTable = {500, 500, 750, 1000, 2000};
    /**
     * One row per order level, selected by Order.level. Columns 1 and 2 are returned by
     * getLevelTime; column 5 is the dropped-order penalty, -1 meaning penaltyTable; column 8 is
     * the patience interval in ms; columns 9 to 14 are timer pairs chosen by setOrderTimers.
     */
    public static final int[][] levelConfig = {
            {0, 14000, 14000, 10, 10, 4000, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {1, 14000, 14000, 10, 10, -1, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {1, 1000, 1000, 15, 10, -1, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {1, 5000, 5000, 10, 10, -1, 3, 1, 0, 0, 0, 0, 0, 0, 0, 0, 0},
            {3, 17000, 18000, 10, 10, -1, 3, 1, 7000, 4000, 10000, 8000, 11000, 4000, 10000, 10000, 13000},
            {4, 14000, 14000, 15, 10, -1, 3, 1, 6000, 2400, 6000, 3600, 6600, 2400, 6000, 4800, 6000},
            {4, 1000, 1000, 15, 10, -1, 3, 1, 6000, 3000, 6000, 4000, 6500, 3000, 6000, 8000, 10000},
            {5, 9000, 10000, 10, 10, -1, 3, 1, 15000, 4000, 8000, 6000, 9000, 4000, 8000, 6000, 8000},
            {5, 1000, 1000, 15, 10, -1, 3, 1, 15000, 4000, 8000, 6000, 9000, 4000, 8000, 8000, 10000},
            {2, 21000, 21000, 5, 10, -1, 3, 1, 15000, 6000, 15000, 9000, 16500, 6000, 15000, 12000, 15000},
            {0, 1200, 12000, 10, 10, 1000, 3, 1, 6000, 2400, 6000, 3600, 6600, 2400, 6000, 4800, 6000},
            {1, 10000, 10000, 10, 10, 500, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000},
            {2, 16500, 16500, 5, 10, 500, 3, 1, 15000, 6000, 15000, 9000, 16500, 6000, 15000, 12000, 15000},
            {3, 10000, 10000, 5, 10, 200, 3, 1, 15000, 2800, 15000, 4200, 16500, 2800, 15000, 5600, 15000},
            {4, 14000, 14000, 20, 3, 500, 3, 1, 7000, 2800, 10000, 4200, 11000, 2800, 10000, 5600, 10000},
            {5, 10000, 10000, 10, 10, 500, 3, 1, 10000, 4000, 10000, 6000, 11000, 4000, 10000, 8000, 10000}};
    /**
     * Screen x and y for each of 22 positions: 0 to 7 the top row, 8 to 13 the tables in two rows
     * of three, 14 and 15 on the left edge, and 16 to 21 the order panel.
     */
    public static int[][] slotPositions;
    public static byte tableCount;
    /**
     * The six tables in order, table a at position a + 8; handleCommand maps keys 4 to 9 onto
     * indices 0 to 5.
     */
    public static Unit[] slots;
    /**
     * Per table, ms of cooking left; 0 means not cooking. startCooking sets it and update counts
     * it down.
     */
    public static int[] cookingTimers;
    /**
     * Five tools, at positions 0, 6, 5, 7 and 15, rebuilt by initToolSlots every level.
     */
    public static Unit[] toolSlots;
    /**
     * Two hands: handItems holds an item id, 0 meaning empty, and handSlots the position it came
     * from, -1 when empty.
     */
    public static byte[] handItems;
    public static byte[] handSlots;
    /**
     * Per position 0 to 15: ms the key label still shows. A positive value draws the label, -1
     * means it expired but the charge icons remain, and 0 means neither.
     */
    public static int[] slotCooldowns;
    /**
     * Per position: commands queued for it and not yet reached; paintSlots draws at most two
     * icons.
     */
    public static byte[] slotCharges;
    /**
     * Set once every order has spawned, or by tutorial stage 1 step 0; from then on update checks
     * whether the level can end.
     */
    public static boolean levelComplete;
    /**
     * Milliseconds played in this level; paint uses it to animate the cooking indicator.
     */
    public static long elapsedTime;
    /**
     * While true, update never takes patience from orders, though their timers still reload.
     */
    public static boolean patienceFrozen = false;
    public static int reservedSize;
    public static int ovenWidth;
    public static int ovenHeight;
    public static int plateHeight;
    public static int tableHeight;
    public static int cupHeight;
    public static int cupWidth;
    /**
     * topMargin places the end-of-orders image; rowOffset lowers the charge icons drawn over
     * tables.
     */
    public static int topMargin;
    public static int smallGap;
    public static int mediumGap;
    public static int rowOffset;
    /**
     * Set numbers for the stage sprites; releaseStageSprites and preloadStageSprites map each to
     * an image variant.
     */
    public static byte[] levelStageOrder = {1, 4, 3, 5, 2};
    /**
     * goalShown and expertShown make the target and max score popups show once per level; both
     * share popupCounter.
     */
    public static boolean goalShown = false;
    public static boolean expertShown = false;
    public static int popupCounter = 0;

    /**
     * Scales a value from a 176 by 205 reference screen. On a 240 by 320 screen a height of 180
     * becomes 180 * 320 / 205 = 280 after integer division, and a width of 25 becomes 25 * 240 /
     * 176 = 34.
     */
    public static final int scaleByScreen(int value, boolean isHeight) {
        if (isHeight) {
            return value * MainCanvas.screenHeight / 205;
        }
        return value * MainCanvas.screenWidth / 176;
    }

    public static final void releaseStageSprites() {

        // Image 58 at variant 0 serves as the marker that the stage sprites are loaded; without it
        // nothing is released.
        if (!ImageBank.isLoaded(58, 0)) {
            return;
        }

        releaseImage(58, 0);
        releaseImage(-1, 0);

        for (int i = 0; i < levelStageOrder.length; i++) {
            if (i < levelStageOrder.length) {
                // Each set number maps to one variant, 1 to 0, 2 to 19, 3 to 17, 4 to 16 and 5 to
                // 18, the same mapping preloadStageSprites uses.
                switch (levelStageOrder[i]) {
                    case 1:
                        releaseImage(57, 0);
                        releaseImage(-1, 0);
                        releaseImage(19, 0);
                        releaseImage(20, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        releaseImage(-1, 0);
                        break;
                    case 2:
                        releaseImage(57, 19);
                        releaseImage(-1, 19);
                        releaseImage(19, 19);
                        releaseImage(20, 19);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        break;
                    case 3:
                        releaseImage(57, 17);
                        releaseImage(-1, 17);
                        releaseImage(19, 17);
                        releaseImage(20, 17);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        break;
                    case 4:
                        releaseImage(57, 16);
                        releaseImage(-1, 16);
                        releaseImage(19, 16);
                        releaseImage(20, 16);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        break;
                    case 5:
                        releaseImage(57, 18);
                        releaseImage(-1, 18);
                        releaseImage(19, 18);
                        releaseImage(20, 18);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        releaseImage(-1, -1);
                        break;
                    default:
                        break;
                }
            }
        }

        System.gc();
    }

    public static final void preloadStageSprites() {

        // Image 57 at variant 16 serves as the marker that loading already happened.
        if (ImageBank.isLoaded(57, 16)) {
            return;
        }

        // Only the first set in levelStageOrder is taken here; releaseStageSprites goes over all five.
        for (int i = 0; i < 1; i++) {
            if (i < levelStageOrder.length) {
                switch (levelStageOrder[i]) {
                    case 1:
                        getImageFrame(57, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(19, 0);
                        getImageFrame(20, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        getImageFrame(-1, 0);
                        break;
                    case 2:
                        getImageFrame(57, 19);
                        getImageFrame(-1, 19);
                        getImageFrame(19, 19);
                        getImageFrame(20, 19);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        break;
                    case 3:
                        getImageFrame(57, 17);
                        getImageFrame(-1, 17);
                        getImageFrame(19, 17);
                        getImageFrame(20, 17);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        break;
                    case 4:
                        getImageFrame(57, 16);
                        getImageFrame(-1, 16);
                        getImageFrame(19, 16);
                        getImageFrame(20, 16);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        break;
                    case 5:
                        getImageFrame(57, 18);
                        getImageFrame(-1, 18);
                        getImageFrame(19, 18);
                        getImageFrame(20, 18);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        getImageFrame(-1, -1);
                        break;
                    default:
                        break;
                }
                System.gc();
            }
        }
    }

    /**
     * One-time setup: measures images, allocates the per-position arrays and the four workers, and
     * fixes the screen coordinates of the top row, positions 14 to 21 and, through
     * layoutSlots(false), a first table layout that loadLevel replaces per level.
     */
    public static final void initialize(MainCanvas canvas0) {

        initialized = true;

        new Hashtable(15);

        // These heights feed paint's choice of where the cook goes among the tables and the y of
        // position 14.
        rowHeightA = getImage(41).getHeight();
        rowHeightB = getImage(28).getHeight() + getImage(31).getHeight();
        getImage(31).getWidth();

        // Keys, charges and cooldowns cover positions 0 to 15; coordinates and floating texts
        // cover all 22, including the order panel.
        slotCooldowns = new int[16];
        slotCharges = new byte[16];
        slotPositions = new int[22][2];
        bubbleTimers = new int[22][2];
        bubbleTexts = new String[22][2];

        topMargin = scaleByScreen(180, true);
        smallGap = scaleByScreen(9, true);
        mediumGap = scaleByScreen(11, true);
        rowOffset = scaleByScreen(7, true);

        // top row
        slotPositions[0][0] = 28;
        int tX = 28 + scaleByScreen(25, false);
        slotPositions[1][0] = tX;

        tX += scaleByScreen(20, false);
        slotPositions[2][0] = tX;

        tX += scaleByScreen(20, false);
        slotPositions[3][0] = tX;

        tX += scaleByScreen(20, false);
        slotPositions[4][0] = tX;

        tX += scaleByScreen(19, false) + 0;
        slotPositions[5][0] = tX;

        tX += scaleByScreen(20, false);
        midSlotX = tX;

        tX += 5;
        rightSlotX = tX + scaleByScreen(17, false);

        int tX2 = tX + (scaleByScreen(17, false) >> 1);
        slotPositions[6][0] = tX2;
        slotPositions[7][0] = tX2;

        // All eight top-row positions share y 75.
        for (int i = 0; i < 8; i++) {
            slotPositions[i][1] = 75;
        }

        // tY is the second table row's y; layoutSlots(false) places the same rows, and position 14
        // sits rowHeightA - 7 below that row.
        int tY = scaleByScreen(68, true) + scaleByScreen(48, true);
        layoutSlots(false);

        tY += rowHeightA - 7;
        slotPositions[14][0] = scaleByScreen(18, false);
        slotPositions[14][1] = tY;

        slotPositions[15][0] = scaleByScreen(18, false);
        // Position 15 sits 3 pixels below the scaled 180 line, near the bottom panel.
        slotPositions[15][1] = scaleByScreen(180, true) - (-3) + 0;

        // Position 16 starts 25 right of and 5 above position 15, and the loop then puts 17 to 21
        // one bar width plus 4 further right each; the += works because new int arrays start at 0.
        slotPositions[16][0] = slotPositions[15][0] + 25;
        slotPositions[16][1] = slotPositions[15][1] - 5;

        int workerSlotSpace = 4 + getImage(26).getWidth();

        for (int i = 16; i < 16 + 5; i++) {
            slotPositions[i + 1][0] += slotPositions[i][0] + workerSlotSpace;
            slotPositions[i + 1][1] += slotPositions[i][1];
        }

        canvas = canvas0;

        handItems = new byte[2];
        handSlots = new byte[2];
        recentCommands = new int[20];
        slotOccupied = new boolean[14];
        slotTypeIds = new int[6];
        slotIconA = new int[3];
        slotIconB = new int[2];

        cupHeight = getImage(54).getHeight();
        cupWidth = getImage(54).getWidth();
        ovenWidth = getImage(43).getWidth();
        ovenHeight = getImage(43).getHeight();
        plateHeight = getImage(42).getHeight();
        tableHeight = getImage(41).getHeight();
        // height of the warm-up bar that the kind 1 button draws
        reservedSize = getImage(-1).getHeight();
        queuedMessageIds = new byte[10];
        maxSlots = 5;
        slotTimers = new int[maxSlots];
        for (int a = 0; a < maxSlots; a++) {
            slotTimers[a] = 0;
        }

        // Six tables and four workers; worker a stands at position a + 1, and the second
        // constructor argument is 5.
        tableCount = 6;
        workerCount = 4;
        workers = new Unit[workerCount];
        for (int a = 0; a < workerCount; a++) {
            workers[a] = new Unit((byte) (a + 1), (byte) 5);
        }
    }

    /**
     * Places tables 8 to 10 in a row at a scaled y of 68 and tables 11 to 13 a scaled 48 below, 58
     * scaled pixels apart, then builds gateX. On a 176-pixel-wide screen the normal layout gives x
     * 31, 89, 147 and gates 60 and 118; the preview layout gives 59, 117, 175 and gates 30, 88 and
     * 146.
     */
    public static final void layoutSlots(boolean isPreview) {

        if (isPreview) {

            int tX = scaleByScreen(59, false);
            int tY = scaleByScreen(68, true);

            slotPositions[8][0] = tX;
            tX += scaleByScreen(58, false);
            slotPositions[9][0] = tX;
            tX += scaleByScreen(58, false);
            slotPositions[10][0] = tX;
            for (int i = 8; i < 11; i++) {
                slotPositions[i][1] = tY;
            }

            tX = scaleByScreen(59, false);
            tY += scaleByScreen(48, true);
            slotPositions[11][0] = tX;
            tX += scaleByScreen(58, false);
            slotPositions[12][0] = tX;
            tX += scaleByScreen(58, false);
            slotPositions[13][0] = tX;
            for (int i = 11; i < 14; i++) {
                slotPositions[i][1] = tY;
            }

            // Three gates here: both edges of the first column and the right edge of the second,
            // which gateForDestination and paint's move frame expect when hasBonus is set.
            gateX = new int[]{slotPositions[8][0] - (scaleByScreen(58, false) >> 1),
                    slotPositions[8][0] + (scaleByScreen(58, false) >> 1),
                    slotPositions[9][0] + (scaleByScreen(58, false) >> 1)};
            return;
        }

        int tX = scaleByScreen(31, false);
        int tY = scaleByScreen(68, true);

        slotPositions[8][0] = tX;
        tX += scaleByScreen(58, false);
        slotPositions[9][0] = tX;
        tX += scaleByScreen(58, false);
        slotPositions[10][0] = tX;
        for (int i = 8; i < 11; i++) {
            slotPositions[i][1] = tY;
        }

        tX = scaleByScreen(31, false);
        tY += scaleByScreen(48, true);
        slotPositions[11][0] = tX;
        tX += scaleByScreen(58, false);
        slotPositions[12][0] = tX;
        tX += scaleByScreen(58, false);
        slotPositions[13][0] = tX;
        for (int i = 11; i < 14; i++) {
            slotPositions[i][1] = tY;
        }

        // Two gates, each midway between two columns.
        gateX = new int[]{slotPositions[8][0] + (scaleByScreen(58, false) >> 1),
                slotPositions[9][0] + (scaleByScreen(58, false) >> 1)};
    }

    /**
     * Requests every image the scene draws so each is in the image bank before paint asks for it:
     * the per-group hudIcon ids, each slotIconB id at every slotTypeIds frame, then a fixed list.
     * The hudIcon ids must already be set, so resetLevel calls this after assigning them.
     */
    public static final void preloadHudImages() {

        getImageFrame(hudIconD, 0);
        getImageFrame(hudIconG, 0);
        getImageFrame(hudIconH, 0);
        getImageFrame(hudIconA, 0);
        getImageFrame(hudIconB, 0);
        getImageFrame(hudIconC, 0);
        getImageFrame(hudIconE, 0);
        getImageFrame(hudIconF, 0);

        // Two ids times six frames gives twelve requests.
        for (int a = 0; a < slotIconB.length; a++) {
            for (int b = 0; b < slotTypeIds.length; b++) {
                getImageFrame(slotIconB[a], slotTypeIds[b]);
            }
        }

        getImageFrame(2, 0);
        getImageFrame(3, 0);
        getImageFrame(11, 0);
        getImageFrame(9, 0);
        getImageFrame(10, 0);
        getImageFrame(-1, 0);
        getImageFrame(66, 0);
        getImageFrame(67, 0);
        getImageFrame(-1, 0);
        getImageFrame(-1, 0);
        getImageFrame(-1, 0);
        getImageFrame(13, 0);
        getImageFrame(26, 0);
        getImageFrame(27, 0);
        getImageFrame(44, 0);
        getImageFrame(16, 0);
        getImageFrame(17, 0);
        getImageFrame(18, 0);
        getImageFrame(21, 0);
        getImageFrame(22, 0);
        getImageFrame(23, 0);
        getImageFrame(24, 0);
        getImageFrame(25, 0);
        getImageFrame(28, 0);
        getImageFrame(29, 0);
        getImageFrame(30, 0);
        getImageFrame(-1, 0);
        getImageFrame(31, 0);
        getImageFrame(32, 0);
        getImageFrame(33, 0);
        getImageFrame(34, 0);
        getImageFrame(-1, 0);
        getImageFrame(35, 0);
        getImageFrame(36, 0);
        getImageFrame(-1, 0);
        getImageFrame(-1, 0);
        getImageFrame(37, 0);
        getImageFrame(-1, 0);
        getImageFrame(38, 0);
        getImageFrame(-1, 0);
        getImageFrame(39, 0);
        getImageFrame(-1, 0);
        getImageFrame(45, 0);
        getImageFrame(-1, 0);
        getImageFrame(46, 0);
        getImageFrame(-1, 0);
        getImageFrame(47, 0);
        getImageFrame(-1, 0);
        getImageFrame(48, 0);
        getImageFrame(49, 0);
        getImageFrame(50, 0);
        getImageFrame(51, 0);
        getImageFrame(52, 0);
        getImageFrame(53, 0);
        getImageFrame(56, 0);
        getImageFrame(-1, 0);
        getImageFrame(59, 0);
        getImageFrame(60, 0);
        getImageFrame(61, 0);
        getImageFrame(62, 0);
        getImageFrame(-1, 0);
        getImageFrame(-1, 0);
        getImageFrame(68, 0);
        getImageFrame(-1, 0);
        getImageFrame(-1, 0);
        getImageFrame(-1, 0);
    }

    /**
     * Frees the fixed list that preloadHudImages loads, plus id 79; the per-group ids are freed by
     * releaseImages.
     */
    public static final void releaseHudImages() {
        releaseImage(2, 0);
        releaseImage(3, 0);
        releaseImage(11, 0);
        releaseImage(9, 0);
        releaseImage(10, 0);
        releaseImage(-1, 0);
        releaseImage(66, 0);
        releaseImage(67, 0);
        releaseImage(-1, 0);
        releaseImage(-1, 0);
        releaseImage(-1, 0);
        releaseImage(13, 0);
        releaseImage(26, 0);
        releaseImage(27, 0);
        releaseImage(44, 0);
        releaseImage(16, 0);
        releaseImage(17, 0);
        releaseImage(18, 0);
        releaseImage(21, 0);
        releaseImage(22, 0);
        releaseImage(23, 0);
        releaseImage(24, 0);
        releaseImage(25, 0);
        releaseImage(28, 0);
        releaseImage(29, 0);
        releaseImage(30, 0);
        releaseImage(-1, 0);
        releaseImage(31, 0);
        releaseImage(32, 0);
        releaseImage(33, 0);
        releaseImage(34, 0);
        releaseImage(-1, 0);
        releaseImage(35, 0);
        releaseImage(36, 0);
        releaseImage(-1, 0);
        releaseImage(-1, 0);
        releaseImage(37, 0);
        releaseImage(-1, 0);
        releaseImage(38, 0);
        releaseImage(-1, 0);
        releaseImage(39, 0);
        releaseImage(-1, 0);
        releaseImage(45, 0);
        releaseImage(-1, 0);
        releaseImage(46, 0);
        releaseImage(-1, 0);
        releaseImage(47, 0);
        releaseImage(-1, 0);
        releaseImage(48, 0);
        releaseImage(49, 0);
        releaseImage(50, 0);
        releaseImage(51, 0);
        releaseImage(52, 0);
        releaseImage(53, 0);
        releaseImage(56, 0);
        releaseImage(-1, 0);
        releaseImage(59, 0);
        releaseImage(60, 0);
        releaseImage(61, 0);
        releaseImage(62, 0);
        releaseImage(-1, 0);
        releaseImage(-1, 0);
        releaseImage(68, 0);
        releaseImage(-1, 0);
        releaseImage(-1, 0);
        releaseImage(-1, 0);
        releaseImage(79, 0);
    }

    /**
     * Clears all per-level play state before a level is read: tutorial, timers, hands, queues,
     * both rings, score and flags. levelIndex is the level group from loadLevel; images are
     * released and reloaded only when the group differs from currentLevel.
     */
    public static final void resetLevel(int levelIndex) {

        idleTime = 0;
        phase = 0;

        maxSlots = 5;
        // Panel height is 4 plus the heights of images 19 and 26 plus 36 pixels of margins.
        panelHeight = 4 + (getImage(19).getHeight() + 20 + getImage(26).getHeight() + 16);
        stage = 0;
        eventType = 0;
        eventTarget = 0;
        // -1 hides every floating text.
        for (int a = 0; a < slotPositions.length; a++) {
            bubbleTimers[a][0] = -1;
        }
        moveDirection = 0;
        elapsedTime = 0L;
        atListEdge = false;
        lastBonusEvent = -1;
        eventRepeat = 0;
        repeatCounter = 0;
        levelComplete = false;
        walkTimer = 0;

        // New arrays each level, sized by tableCount; loadLevel fills slots and initToolSlots
        // fills toolSlots.
        slots = new Unit[tableCount];
        cookingTimers = new int[tableCount];
        toolSlots = new Unit[5];

        for (int a = 0; a < slotCooldowns.length; a++) {
            slotCooldowns[a] = 0;
            slotCharges[a] = 0;
        }

        // Orders and hands are emptied; a hand holds item 0 and slot -1 when empty.
        ordersQueue.clear();
        handItems[0] = 0;
        handItems[1] = 0;
        handSlots[0] = -1;
        handSlots[1] = -1;

        // The cook starts at position 0, and destinationSlot matches so the first path is planned
        // from there.
        cursorX = slotPositions[0][0];
        cursorY = slotPositions[0][1];
        cursorSlot = 0;
        destinationSlot = 0;
        servedList.clear();
        workerAssigned = new boolean[tableCount];
        for (int a = 0; a < workerAssigned.length; a++) {
            workerAssigned[a] = false;
        }

        spawnIndex = 0;
        moveTimer = 0;
        selectedSlot = -1;
        pickedOrder = -1;
        focusIndex = -1;

        // Equal head and tail empty both rings without clearing their cells.
        recentHead = 0;
        recentTail = 0;
        queueHead = 0;
        queueTail = 0;

        score = 0;
        goalShown = false;
        expertShown = false;
        popupCounter = 0;

        // Combo cycle and effect timers restart; slotOccupied is cleared as nothing is carried.
        comboStep = 1;
        flashTimer = 0;
        shakeTimer = 0;
        for (int a = 0; a < slotOccupied.length; a++) {
            slotOccupied[a] = false;
        }
        if (currentLevel != levelIndex) {

            // different type of images, release old ones and load new ones
            releaseImages();
            currentLevel = levelIndex;

            // Every group is assigned the same ids here, so the group only decides whether images
            // are released and loaded again.
            backgroundColor = 12696223;
            hudIconA = 12;
            hudIconB = 7;
            hudIconC = 8;
            hudIconD = 15;
            hudIconE = 5;
            hudIconF = 6;
            hudIconG = 14;
            slotIconA[0] = 43;
            slotIconA[1] = 42;
            slotIconA[2] = 41;
            slotIconB[0] = 54;
            slotIconB[1] = 55;
            slotTypeIds[0] = 0;
            slotTypeIds[1] = 1;
            slotTypeIds[2] = 5;
            slotTypeIds[3] = 3;
            slotTypeIds[4] = 2;
            slotTypeIds[5] = 4;
            hudIconH = 4;

            // Loaded after the ids are set, since preloadHudImages reads them.
            preloadHudImages();
        }

        barLevel = 0;
        waitingFlag = false;
        hintTimer = 0;
    }

    /**
     * Loads level levelNumber, counted from 1: shows the loading screen, resets state for group
     * (levelNumber - 1) / 10, reads settings, six tables and the order list in a fixed order,
     * frees the file and rebuilds the tools. A read error is printed and loading continues with
     * whatever was read.
     */
    public static final void loadLevel(byte levelNumber) {

        MainCanvas.resetState();
        MainCanvas.loading = true;

        // paint the loading screen
        canvas.setState(MainCanvas.LOADING);
        // repaint followed by serviceRepaints paints the loading screen before the blocking read
        // starts.
        canvas.repaint();
        canvas.serviceRepaints();

        resetLevel((levelNumber - 1) / 10);

        // The level's entry in file 5 is levelNumber itself, since 1 + (levelNumber - 1) is
        // levelNumber.
        DataInputStream stream = LevelFile.open(5, 1 + (levelNumber - 1));

        try {
            // Values are read in a fixed order; reading one more or fewer shifts every later
            // field.
            coffeeLevel = stream.readInt();
            showLevel = stream.readInt();
            speedLevel = stream.readInt();
            // walkSpeed is 20 percent of the walkSpeeds entry selected by speedLevel; an entry of 150
            // gives 30 pixels per 100 ms.
            walkSpeed = GameTables.walkSpeeds[speedLevel] * 20 / 100;
            cookingLevel = stream.readInt();
            levelE = stream.readInt();
            // This int is read and dropped to stay in step with the file.
            stream.readInt();
            stunChance = stream.readInt();
            hasBonus = stream.readInt() == 1;

            // Tables are laid out before anything reads their coordinates.
            layoutSlots(hasBonus);

            targetScore = stream.readInt();
            maxScore = stream.readInt();

            // Example: targetScore 6000 and maxScore 9000 give scoreScale 10000, lowMarkY 6000 *
            // 55 / 10000 = 33 and highMarkY 49.
            scoreScale = maxScore * 10 / 9;
            lowMarkY = targetScore * 55 / scoreScale;
            highMarkY = maxScore * 55 / scoreScale;

            // Cleared so update does not run a stage countdown left from the last level.
            Unit.stage = 0;

            // tables: item count, then always six item entries
            for (int a = 0; a < 6; a++) {

                // count is this table's item count. Entries at index count or above and -1 entries
                // are dropped, all six ints are still read to keep the stream aligned, and an item
                // 0 starts as 0 while any other starts as 1.
                int count = stream.readInt();
                byte[] foodItems = new byte[count];
                byte[] startItems = new byte[count];

                for (int b = 0; b < 6; b++) {
                    byte temp = (byte) stream.readInt();
                    if (b < count && temp != -1) {
                        foodItems[b] = temp;
                        if (foodItems[b] == 0) {
                            startItems[b] = 0;
                        } else {
                            startItems[b] = 1;
                        }
                    }
                }

                // A table with no items is built with the (position, 7) constructor; handleCommand
                // ignores keys for tables whose kind is 7.
                if (count <= 0) {
                    slots[a] = new Unit((byte) (a + 8), (byte) 7);
                } else {
                    slots[a] = new Unit((byte) (a + 8), foodItems, startItems);
                }

                cookingTimers[a] = 0;
            }

            // orders: spawn delay, kind, hint, items
            int orderCount = stream.readInt();
            orderTemplates = new Order[orderCount];
            spawnDelays = new int[orderCount];

            for (int a = 0; a < orderTemplates.length; a++) {

                // Each order record is a short delay, a kind byte, a hint byte, a count byte and
                // six item bytes.
                spawnDelays[a] = stream.readShort();

                byte kind = stream.readByte();
                // Kinds outside 1 to 3 become 2.
                if (kind > 3 || kind < 1) {
                    kind = 2;
                }

                byte hint = stream.readByte();

                // The items array is sized by the count byte, while six bytes are always read and
                // -1 bytes are skipped.
                byte[] foodItems = new byte[stream.readByte()];
                for (int b = 0; b < 6; b++) {
                    byte temp = stream.readByte();
                    if (temp != -1) {
                        foodItems[b] = temp;
                    }
                }

                orderTemplates[a] = new Order(kind, hint, foodItems);
            }
            stream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The file is released whether or not the read succeeded.
        releaseLevelFile(levelNumber);

        initToolSlots();

        // -1 makes the first tick measure from then, so loading time is not applied as elapsed
        // play.
        lastTickTime = -1L;

        MainCanvas.loading = false;
    }

    /**
     * Rebuilds the five tools for the loaded level and resets every worker; it must run after
     * loadLevel reads coffeeLevel, stunChance and showLevel, which decide three of the tools.
     */
    public static final void initToolSlots() {
        // Tools stand at positions 0, 6, 5, 7 and 15. The tools at 6, 5 and 15 are active only
        // when coffeeLevel, stunChance and showLevel are above 0; otherwise they are built with 7.
        for (int a = 0; a < workerCount; a++) {
            // A worker with heldItem -1 holds no table.
            workers[a].stepProgress = 0;
            workers[a].heldItem = -1;
        }

        toolSlots[0] = new Unit((byte) 0, (byte) 6);

        if (coffeeLevel > 0) {
            toolSlots[1] = new Unit((byte) 6, (byte) 4);
        } else {
            toolSlots[1] = new Unit((byte) 6, (byte) 7);
        }

        if (stunChance > 0) {
            toolSlots[2] = new Unit((byte) 5, (byte) 2);
        } else {
            toolSlots[2] = new Unit((byte) 5, (byte) 7);
        }

        toolSlots[3] = new Unit((byte) 7, (byte) 3);

        if (showLevel > 0) {
            toolSlots[4] = new Unit((byte) 15, (byte) 1);
            return;
        }
        toolSlots[4] = new Unit((byte) 15, (byte) 7);
    }

    /**
     * Moves the next template into ordersQueue with a fresh patience timer, or, when none are
     * left, sets levelComplete. update calls it when the current spawn delay runs out.
     */
    public static final void spawnNextOrder() {

        if (spawnIndex < orderTemplates.length) {

            setOrderTimers(orderTemplates[spawnIndex], (byte) 0);
            ordersQueue.add(orderTemplates[spawnIndex]);

            orderTemplates[spawnIndex] = null;
            spawnIndex++;

            // An order that arrives into an empty list with no focus gets focused, so LEFT, RIGHT
            // and FIRE act on it at once.
            if (ordersQueue.size == 1 && focusIndex == -1) {
                focusIndex = 0;
            }

            // An order with a non-zero hint starts the tutorial message for its queue position.
            if (((Order) ordersQueue.get(ordersQueue.size - 1)).hint != 0) {
                showMessage((byte) 0, (byte) (ordersQueue.size - 1), ((Order) ordersQueue.get(ordersQueue.size - 1)).hint);
            }

        } else {
            levelComplete = true;
        }

        System.gc();
    }

    /**
     * Example: for an order whose level is 4, type 0 gives patienceTimer 7000, and type 2 gives
     * graceTimer 4000 and patienceTimer 10000.
     */
    public static final void setOrderTimers(Order order, byte timerType) {

        // Loads both timers from the order's levelConfig row. Type 0 uses column 8 for patienceTimer,
        // type 2 uses columns 9 and 10, type 3 uses 11 and 12, and type 6 uses 13 and 14. Any
        // other type leaves both timers at 0.
        order.graceTimer = 0;
        order.patienceTimer = 0;
        switch (timerType) {

            case 0:
                order.graceTimer = 0;
                order.patienceTimer = levelConfig[order.level][8];
                return;

            case 2:
                order.graceTimer = levelConfig[order.level][9];
                order.patienceTimer = levelConfig[order.level][10];
                return;

            case 3:
                order.graceTimer = levelConfig[order.level][11];
                order.patienceTimer = levelConfig[order.level][12];
                return;

            case 6:
                order.graceTimer = levelConfig[order.level][13];
                order.patienceTimer = levelConfig[order.level][14];
                break;

            default:
                break;
        }
    }

    public static final void assignOrderToSlot(int orderIndex, int slotIndex) {

        // On success the order leaves the queue and a 1 s hold window opens. Repeating the same
        // key then calls rotateSlots on that table, and scoreSeating runs on it when the window
        // closes.
        if (slots[slotIndex].seatOrder((Order) ordersQueue.get(orderIndex))) {

            // The flicker of the order leaving the queue is stopped.
            slotTimers[orderIndex] = 0;

            ordersQueue.removeAt(orderIndex);
            pickedOrder = -1;

            // Focus stays inside the shorter queue; seating the only order leaves focus at -1.
            if (focusIndex >= ordersQueue.size) {
                focusIndex = ordersQueue.size - 1;
            }

            moveTimer = 1000;

            selectedSlot = (byte) slotIndex;
            // selectedSlot is set first because tutorial step 13 in stage 0 copies it into
            // eventTarget.
            if (hintTimer != 0) {
                showMessage((byte) 13, slots[slotIndex].order.hint, (byte) 0);
            }
        }
    }

    public static final void handleSlotKey(int slotIndex, boolean held) {

        // A table without an order takes the picked order, or the cook walks to it when no order is
        // picked. A table with an order reacts only to a repeated key inside the hold window.
        if (slots[slotIndex].order == null) {
            if (pickedOrder != -1) {
                assignOrderToSlot(pickedOrder, slotIndex);
                return;
            }
            planPath(slots[slotIndex].position);
            return;
        }
        // Each repeat restarts the full 1000 ms window.
        if (moveTimer > 0 && held) {
            slots[slotIndex].rotateSlots();
            moveTimer = 1000;
        }
    }

    /**
     * Gives the position the cook walks to for table slotIndex. A table of kind other than 0 gives
     * its own position. A kind 0 table in state 3 that is not yet claimed gives the position of
     * the worker whose heldItem is that table's position, and marks the table claimed and busy, so
     * the next press goes to the table itself.
     */
    public static final byte getTableDestination(int slotIndex) {
        if (slots[slotIndex].kind != 0) {
            return slots[slotIndex].position;
        }
        if (slots[slotIndex].state == 3 && !workerAssigned[slotIndex]) {
            for (int a = 0; a < workerCount; a++) {
                if (slots[slotIndex].position == workers[a].heldItem) {
                    workerAssigned[slotIndex] = true;
                    slotOccupied[8 + findSlotIndex(slots[slotIndex].position)] = true;
                    return workers[a].position;
                }
            }
        }
        return slots[slotIndex].position;
    }

    /**
     * Draws the scene back to front: floor, top strip with tool 3, counters, workers, tools, the
     * move frame, tables with the cook among them, the last tool, charges and key labels, waiting
     * orders, score box and bar, popups, tutorial pointers, floating texts and the banner. It
     * changes only popupCounter, goalShown, expertShown and suppressBanner.
     */
    public static final void paint(Graphics g) {

        g.setColor(15257761);
        g.fillRect(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

        // While any table is cooking, image 11 animates in 3 frames of 166 ms over a 500 ms cycle;
        // at elapsedTime 1350 the frame is 350 / 166 = 2.
        boolean cooking = false;
        for (int a = 0; a < cookingTimers.length; a++) {
            if (cookingTimers[a] > 0) {
                cooking = true;
                break;
            }
        }

        g.setColor(backgroundColor);
        g.fillRect(0, 0, MainCanvas.screenWidth, 67);
        toolSlots[3].paint(g);

        if (cooking) {
            drawFrames(getImage(11), MainCanvas.ribbonX, 49, (int) (elapsedTime % 500L / 166L), 3, Graphics.BOTTOM | Graphics.HCENTER, true, g);
        }

        g.drawImage(getImageFrame(hudIconA, 0), 3, 97, Graphics.BOTTOM | Graphics.LEFT);
        g.setColor(0);
        g.setColor(15257761);

        for (int a = 0; a < workers.length; a++) {
            workers[a].paint(g);
        }

        toolSlots[0].paint(g);
        toolSlots[1].paint(g);
        toolSlots[2].paint(g);

        // frame around the tables while an order is being moved
        if (pickedOrder != -1) {
            g.setColor(16774894);
            int x, w;
            // In the three-gate layout the frame covers only the first two table columns, between
            // gate 0 and the right edge of the second column.
            if (hasBonus) {
                x = slotPositions[8][0] - (scaleByScreen(58, false) >> 1);
                w = slotPositions[9][0] + (scaleByScreen(58, false) >> 1);
            } else {
                x = 4;
                w = MainCanvas.screenWidth - 4;
            }
            g.fillRect(x + 1, 97, w - x - 2, MainCanvas.screenHeight - panelHeight - 97 - 2);
            g.drawRect(x, 98, w - x - 1, MainCanvas.screenHeight - panelHeight - 97 - 5);
        }

        // tables, with the cook drawn between the rows he stands behind and in front of
        boolean cursorOverlay = false;
        for (int a = 0; a < tableCount; a++) {

            // The cook is drawn just before the first table whose bottom, its y plus rowHeightA,
            // lies below his middle, so that table and the ones after it overlap him; when no
            // table qualifies he is drawn after all of them.
            if (slotPositions[slots[a].position][1] + rowHeightA > cursorY + (rowHeightB >> 1)
                    && !cursorOverlay) {
                paintCook(g);
                cursorOverlay = true;
            }

            slots[a].paint(g);
        }

        if (!cursorOverlay) {
            paintCook(g);
        }

        toolSlots[4].paint(g);

        paintSlots(g);

        // Once all orders have spawned and every waiting order fits among the visible ones, image
        // 13 is drawn at the right edge.
        if (levelComplete && ordersQueue.size <= maxSlots) {
            g.drawImage(getImage(13), MainCanvas.screenWidth, topMargin, Graphics.RIGHT | Graphics.VCENTER);
        }

        // waiting orders
        int ordersX = 65;
        // A levelE above 0 makes room for the extra animation at x 65 by moving the first order to
        // 98.
        if (levelE > 0) {
            ordersX += 33;
        }

        // Order cells start at the top of the bottom panel.
        int ordersY = MainCanvas.screenHeight - panelHeight + 0;

        int itemSpacing = 4 + getImage(26).getWidth();
        // Only the first maxSlots orders are drawn, 29 pixels apart from x 65.
        for (int orderIndex = 0; orderIndex < ordersQueue.size && orderIndex < maxSlots; orderIndex++) {

            Order order = (Order) ordersQueue.get(orderIndex);
            if (order != null) {

                // Focus and pick use the same fill; the picked outline sits one pixel higher and
                // adds a line across the top.
                if (orderIndex == focusIndex) {
                    g.setColor(16774894);
                    g.fillRect(ordersX - (itemSpacing >> 1) + 1, ordersY - 2, itemSpacing - 2, panelHeight + 1);
                    g.drawRect(ordersX - (itemSpacing >> 1), ordersY - 1, itemSpacing - 1, panelHeight - 2);
                }

                if (orderIndex == pickedOrder) {
                    g.setColor(16774894);
                    g.fillRect(ordersX - (itemSpacing >> 1) + 1, ordersY - 2, itemSpacing - 2, panelHeight + 1);
                    g.drawRect(ordersX - (itemSpacing >> 1), ordersY - 2, itemSpacing - 1, panelHeight - 1);
                    g.drawLine(ordersX - (itemSpacing >> 1) - 1, ordersY - 2, ordersX + (itemSpacing >> 1), ordersY - 2);
                }

                // required ingredients
                g.setColor(0, 0, 0);
                // Ingredient cells go round a 2 by 3 grid. Cell c sits in column c / 3, and in
                // rows 2, 1, 0, 0, 1, 2 for c = 0 to 5. getFirstCell picks the start so the
                // items stay together at the bottom; two items take cells 5 and 0, the two bottom
                // cells.
                int lastSlot = getFirstCell((byte) 6, order.itemCount);
                // Three items start at cell 5 and take cells 5, 0 and 1; four start at 4 and take
                // 4, 5, 0 and 1.
                for (int a = 0; a < order.itemCount; a++) {

                    // Cell 0 gives column 0 and row (|0 - 5| + 1) / 2 - 1 = 2, 20 pixels down;
                    // cell 3 gives column 1, 8 pixels right, and row 0.
                    int curX = ordersX + lastSlot / 3 * 8 - (getImage(21).getWidth() + 8 >> 1);
                    int curY = ordersY + ((MainCanvas.abs((lastSlot << 1) - 5) + 1 >> 1) - 1) * 10;

                    // Items 1 to 5 each have an image; any other value draws nothing but still
                    // takes a cell.
                    switch (order.items[a]) {
                        case 1:
                            g.drawImage(getImage(22), curX, curY, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 2:
                            g.drawImage(getImage(25), curX, curY, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 3:
                            g.drawImage(getImage(24), curX, curY, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 4:
                            g.drawImage(getImage(21), curX, curY, Graphics.TOP | Graphics.LEFT);
                            break;
                        case 5:
                            g.drawImage(getImage(23), curX, curY, Graphics.TOP | Graphics.LEFT);
                            break;
                        default:
                            break;
                    }
                    if (++lastSlot >= 6) {
                        lastSlot = 0;
                    }
                }

                // customer
                int typeY = MainCanvas.screenHeight - (2 + getImage(26).getHeight() + 8);
                int typeX = ordersX;
                // The customer frame comes from customerImages indexed by the middle item; with
                // items {2, 4, 4} that is items[1] = 4, and a middle item of 0 or 1 keeps frame 0.
                int midIndex = order.items.length >> 1;
                int frame = 0;
                if (order.items[midIndex] != 1 && order.items[midIndex] != 0) {
                    frame = order.customerImages[order.items[midIndex]];
                }
                // Kind 1 switches from image 19 to 20 while its order flickers in mode 2.
                switch (order.kind) {
                    case 0:
                        if (slotTimers[orderIndex] != 0 && slotMode == 2) {
                            g.drawImage(getImage(-1), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        g.drawImage(getImage(-1), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 1:
                        if (slotTimers[orderIndex] != 0 && slotMode == 2) {
                            g.drawImage(getImageFrame(20, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        g.drawImage(getImageFrame(19, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 2:
                        if (slotTimers[orderIndex] != 0 && slotMode == 2) {
                            g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 3:
                        if (slotTimers[orderIndex] != 0 && slotMode == 2) {
                            g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 4:
                        if (slotTimers[orderIndex] != 0 && slotMode == 2) {
                            g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    case 5:
                        if (slotTimers[orderIndex] != 0 && slotMode == 2) {
                            g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                            break;
                        }
                        g.drawImage(getImageFrame(-1, frame), typeX, typeY, Graphics.BOTTOM | Graphics.HCENTER);
                        break;
                    default:
                        break;
                }

                // timer indicator
                if (slotTimers[orderIndex] != 0) {
                    // The indicator shows frame (500 - t) / 250: frame 0 from 500 down to 251 ms,
                    // frame 1 from 250 down to 1. Mode 1 uses image 51, mode 2 image 53.
                    switch (slotMode) {
                        case 1: {
                            int curFrame = (500 - slotTimers[orderIndex]) / 250;
                            drawFrames(getImage(51), typeX, typeY - 45, curFrame, 2, Graphics.BOTTOM | Graphics.HCENTER, true, g);
                            break;
                        }
                        case 2: {
                            int curFrame = (500 - slotTimers[orderIndex]) / 250;
                            drawFrames(getImage(53), typeX, typeY - 45, curFrame, 2, Graphics.BOTTOM | Graphics.HCENTER, true, g);
                            break;
                        }
                        default:
                            break;
                    }
                }

                // patience bar
                int barY = typeY + (4 + (getImage(26).getHeight() >> 1));
                // The empty bar is drawn whole, then the fill is clipped to the patience share.
                g.drawImage(getImage(26), typeX, barY, Graphics.VCENTER | Graphics.HCENTER);
                // patience is counted out of 10 and fills from the right end of the bar. Patience
                // 4 on a 30-pixel bar shows the rightmost 12 pixels.
                int progressW = order.patience * getImage(27).getWidth() / 10;
                int barX = typeX - (getImage(27).getWidth() >> 1);
                g.setClip(barX + getImage(27).getWidth() - progressW, 0, progressW, MainCanvas.screenHeight);
                g.drawImage(getImage(27), barX, barY, Graphics.VCENTER | Graphics.LEFT);
                g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);

                // Only drawn orders advance x, so skipped null entries leave no gap.
                ordersX += 29;
            }
        }

        // This animation follows the wall clock rather than elapsedTime: 4 frames of 150 ms over
        // 600 ms.
        if (levelE > 0) {
            int effectFrame = (int) (System.currentTimeMillis() % 600L) / 150;
            drawFrames(getImage(-1), 65, MainCanvas.screenHeight + 0, effectFrame, 4, Graphics.BOTTOM | Graphics.HCENTER, true, g);
        }

        // score box and score bar
        int indent = (score >= 10000) ? 5 : 0;
        // A five-digit score moves the box 5 pixels left to fit one more 6-pixel digit.
        indent += 0;
        g.setColor(0, 0, 0);
        g.drawRect(MainCanvas.screenWidth - (63 + indent), 1, 59, 11);

        g.setColor(8169433);
        g.fillRect(MainCanvas.screenWidth - (62 + indent), 2, 58, 10);

        // The bar grows up from y 58 and is barLevel pixels high; marks are drawn at 58 minus
        // highMarkY and lowMarkY.
        g.setColor(0, 0, 0);
        g.drawRect(MainCanvas.screenWidth - 10, 2, 8, 56);
        g.fillRect(MainCanvas.screenWidth - 9, 3, 7, 57);
        g.setColor(8169433);
        g.drawRect(MainCanvas.screenWidth - 9, 2, 6, 56);

        g.setColor(16708967);
        g.fillRect(MainCanvas.screenWidth - 8, 58 - barLevel, 5, barLevel);
        g.setColor(8169433);

        // A highMarkY of -1 leaves out the upper mark and its icon.
        if (highMarkY != -1) {
            g.drawLine(MainCanvas.screenWidth - 8, 58 - highMarkY, MainCanvas.screenWidth - 4, 58 - highMarkY);
            g.drawImage(getImage(61), MainCanvas.screenWidth - 10, 58 - highMarkY, Graphics.VCENTER | Graphics.HCENTER);
        }
        g.drawLine(MainCanvas.screenWidth - 8, 58 - lowMarkY, MainCanvas.screenWidth - 4, 58 - lowMarkY);
        g.drawImage(getImage(62), MainCanvas.screenWidth - 10, 58 - lowMarkY + 0, Graphics.VCENTER | Graphics.HCENTER);

        drawNumber(Integer.toString(score), 7 + MainCanvas.screenWidth - (60 + indent + 0), 4, g);

        int tempX = MainCanvas.screenWidth >> 1;
        // popupCounter grows by 50 per paint rather than by time, so each popup lasts 40 paints.
        // Both popups share the counter, and the expert popup is checked first.
        if (!expertShown && score >= maxScore) {
            if (popupCounter < 2000) {
                MainCanvas.drawText(TextStrings.get(50), tempX + 0, 10, Graphics.VCENTER | Graphics.HCENTER, g, false);
                popupCounter += 50;
            } else if (popupCounter >= 2000) {
                expertShown = true;
                popupCounter = 0;
            }
        }

        if (!goalShown && score >= targetScore) {
            if (popupCounter < 2000) {
                MainCanvas.drawText(TextStrings.get(49), tempX + 0, 10, Graphics.VCENTER | Graphics.HCENTER, g, false);
                popupCounter += 50;
            } else if (popupCounter >= 2000) {
                goalShown = true;
                popupCounter = 0;
            }
        }

        // tutorial message with its pointer bubbles
        if (hintTimer != 0) {

            int previewsY = 0;

            // The pointer list ends at a -1 entry or after 10 entries. Top-row ids 1 to 4 use
            // frame 1; ids 0 and 5 to 7 use frame 2 and set previewsY to 5, which then stays for
            // every later pointer; ids above 7 use frame 0 anchored at the bottom.
            for (int a = 0; a < queuedMessageIds.length && queuedMessageIds[a] != -1; a++) {

                int curX = slotPositions[queuedMessageIds[a]][0];

                if (queuedMessageIds[a] <= 7) {

                    int frame;
                    if (queuedMessageIds[a] >= 1 && queuedMessageIds[a] <= 4) {
                        frame = 1;
                    } else {
                        frame = 2;
                        previewsY = 5;
                    }
                    // Position 7 shares its x with position 6, so its pointer moves to rightSlotX.
                    if (queuedMessageIds[a] == 7) {
                        curX = rightSlotX;
                    }

                    drawFrames(getImage(59), curX, slotPositions[queuedMessageIds[a]][1] + previewsY, frame, 4, Graphics.TOP | Graphics.HCENTER, false, g);
                } else {
                    drawFrames(getImage(59), curX, slotPositions[queuedMessageIds[a]][1] + previewsY, 0, 4, Graphics.BOTTOM | Graphics.HCENTER, false, g);
                }
            }

            g.setColor(0);
            // The message starts 5 pixels below the screen middle and wraps across the full width.
            int curY = (MainCanvas.screenHeight >> 1) + 5;
            int width = MainCanvas.screenWidth;
            GameMIDletDINER.drawWrapped(g, message, 0, curY, width, Graphics.TOP | Graphics.LEFT);
        }

        // floating score texts
        g.setColor(0);
        for (int a = 0; a < bubbleTimers.length; a++) {
            if (bubbleTimers[a][0] != -1) {
                // Texts rise 20 pixels over their 1000 ms; at 500 ms left they are 10 pixels up.
                int shiftY = (1000 - bubbleTimers[a][0]) * 20 / 1000;
                MainCanvas.drawColoredText(bubbleTexts[a][0], slotPositions[a][0], slotPositions[a][1] - shiftY, MainCanvas.screenWidth, Graphics.TOP | Graphics.HCENTER, g, false, 16708967);
                MainCanvas.drawColoredText(bubbleTexts[a][1], slotPositions[a][0], slotPositions[a][1] + MainCanvas.lineHeight - shiftY, MainCanvas.screenWidth, Graphics.TOP | Graphics.HCENTER, g, false, 16708967);
            }
        }

        // sliding hint banner
        if (popupTimer > 0) {
            // The banner holds still for the first 1000 ms of popupTimer's 2200. It then slides
            // right by up to bannerSlideWidth over the last 1200 ms, so at 600 ms left it is halfway.
            int newX = popupTimer > 1200 ? 0 : (1200 - popupTimer) * bannerSlideWidth / 1200;
            // suppressBanner skips the banner for a single paint and is cleared at once.
            if (!MainCanvas.suppressBanner) {
                MainCanvas.drawBanner(g, MainCanvas.backCommand.getPriority() == 1000, TextStrings.get(1), MainCanvas.hudOffsetX + newX, messageY, true);
            }
            MainCanvas.suppressBanner = false;
        }
    }

    /**
     * For each of positions 0 to 15 with a non-zero cooldown, draws up to two charge icons; while
     * the cooldown is still positive it also draws the position's key label.
     */
    public static final void paintSlots(Graphics g) {
        int curY = 0;
        for (int a = 0; a < slotCooldowns.length; a++) {

            if (slotCooldowns[a] != 0) {

                int offset;
                // Table icons sit lower as the table holds more items: rowOffset plus half a
                // rowOffset per two items, so 4 items add rowOffset + 2 * (rowOffset >> 1).
                // Top-row icons sit 6 pixels above the position.
                if (a >= 8 && a <= 13) {
                    offset = rowOffset + (slots[a - 8].slotCount >> 1) * (rowOffset >> 1);
                } else if (a <= 7) {
                    offset = -6;
                } else {
                    offset = 0;
                }

                curY = slotPositions[a][1] + offset;

                // no more than two load icons
                for (int b = 0; b < slotCharges[a] && b < 2; b++) {

                    // Positions 6 and 7 share one x, so their icons shift half a scaled 17 left
                    // and right.
                    int curX = slotPositions[a][0] + b * getImage(40).getWidth();

                    if (a == 6) {
                        curX -= scaleByScreen(17, false) >> 1;
                    } else if (a == 7) {
                        curX += scaleByScreen(17, false) >> 1;
                    }

                    g.drawImage(getImage(40), curX, curY, Graphics.VCENTER | Graphics.HCENTER);
                }
            }

            if (a == 7) {
                curY += 0;
            }

            // key label
            if (slotCooldowns[a] > 0) {

                byte label = keyLabels[a];
                if (label == -1) {
                    // A -1 label is replaced by the label of the position held by worker a - 1, so
                    // a worker shows the key of its table.
                    label = keyLabels[workers[a - 1].heldItem];
                }

                int curX = slotPositions[a][0];
                if (a == 6) {
                    curX = midSlotX;
                } else if (a == 7) {
                    curX = rightSlotX;
                }

                // For the first 400 ms of the 800 the label uses image 67 with black text, then
                // image 66 with white text.
                if (slotCooldowns[a] > 400) {
                    g.drawImage(getImage(67), curX, curY, Graphics.VCENTER | Graphics.HCENTER);
                    g.setColor(0);
                    MainCanvas.drawText(Integer.toString(label), curX, curY, Graphics.VCENTER | Graphics.HCENTER, g, false);
                } else {
                    g.drawImage(getImage(66), curX, curY, Graphics.VCENTER | Graphics.HCENTER);
                    g.setColor(16777215);
                    MainCanvas.drawText(Integer.toString(label), curX, curY, Graphics.VCENTER | Graphics.HCENTER, g, false);
                }
            }
        }
    }

    /**
     * Draws the cook at cursorX, cursorY in the pose given by moveDirection. Each hand shows
     * either an empty-hand sprite or image 36 with the carried item's image, and a carried item 3
     * adds a numbered badge above that hand.
     */
    public static final void paintCook(Graphics g) {

        // counts shown above the hands and images of the held items
        int leftCount = 0, rightCount = 0;
        int leftItem = -1, rightItem = -1;

        // Item 1 draws image 16, 2 hudIconD, 3 hudIconH, 4 image 17 and 5 hudIconG; any other
        // value counts as an empty hand.
        switch (handItems[0]) {
            case 1:
                leftItem = 16;
                break;
            case 2:
                leftItem = hudIconD;
                break;
            case 3:
                leftItem = hudIconH;
                // For item 3 the count is the key of its table. handSlots holds a table position,
                // 8 to 13, and minus 4 gives 4 to 9, the same as keyLabels for those positions.
                leftCount = handSlots[0] - 4;
                break;
            case 4:
                leftItem = 17;
                break;
            case 5:
                leftItem = hudIconG;
                break;
            default:
                break;
        }

        switch (handItems[1]) {
            case 1:
                rightItem = 16;
                break;
            case 2:
                rightItem = hudIconD;
                break;
            case 3:
                rightItem = hudIconH;
                rightCount = handSlots[1] - 4;
                break;
            case 4:
                rightItem = 17;
                break;
            case 5:
                rightItem = hudIconG;
                break;
            default:
                break;
        }

        // walkTimer % 40 / 8 runs 0 to 4 in steps of 8 pixels, and 4 is shown as 2, so the legs
        // cycle 0, 1, 2, 3, 2. walkTimer 35 gives 4 and shows frame 2.
        int cursorFrame;
        if (walkTimer % 40 / 8 == 4) {
            cursorFrame = 2;
        } else {
            cursorFrame = walkTimer % 40 / 8;
        }

        switch (moveDirection) {

            case 0:
                g.drawImage(getImage(31), cursorX - 1, cursorY, Graphics.TOP | Graphics.HCENTER);
                g.drawImage(getImage(28), cursorX, cursorY, Graphics.BOTTOM | Graphics.HCENTER);

                if (leftItem == -1) {
                    g.drawImage(getImage(35), cursorX + 19, cursorY - 42, Graphics.TOP | Graphics.RIGHT);
                } else {
                    g.drawImage(getImage(36), cursorX + 19, cursorY - 42, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(getImage(leftItem), cursorX - 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                }

                if (rightItem == -1) {
                    MainCanvas.drawImageMirrored(g, getImage(35), cursorX - 17, cursorY - 42, Graphics.TOP | Graphics.LEFT);
                    break;
                }
                MainCanvas.drawImageMirrored(g, getImage(36), cursorX - 17, cursorY - 42, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getImage(rightItem), cursorX + 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                break;

            // Pose 1 animates the legs and the empty hands with cursorFrame while a full hand
            // stays still.
            case 1:
                drawFrames(getImage(32), cursorX - 1, cursorY, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);
                g.drawImage(getImage(28), cursorX, cursorY, Graphics.BOTTOM | Graphics.HCENTER);

                if (leftItem == -1) {
                    drawFrames(getImage(37), cursorX + 19, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.RIGHT, true, g);
                } else {
                    g.drawImage(getImage(36), cursorX + 19, cursorY - 42, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(getImage(leftItem), cursorX - 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                }

                if (rightItem == -1) {
                    MainCanvas.drawFramesMirrored(getImage(37), cursorX - 17, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.LEFT, true, g);
                    break;
                }
                MainCanvas.drawImageMirrored(g, getImage(36), cursorX - 17, cursorY - 42, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getImage(rightItem), cursorX + 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                break;

            case 2:
                drawFrames(getImage(33), cursorX, cursorY, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);

                if (leftItem == -1) {
                    drawFrames(getImage(38), cursorX, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);
                } else {
                    g.drawImage(getImage(36), cursorX + 19, cursorY - 42, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(getImage(leftItem), cursorX - 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                }

                g.drawImage(getImage(29), cursorX, cursorY, Graphics.BOTTOM | Graphics.HCENTER);

                if (rightItem == -1) {
                    MainCanvas.drawFramesMirrored(getImage(38), cursorX, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);
                    break;
                }
                MainCanvas.drawImageMirrored(g, getImage(36), cursorX - 17, cursorY - 42, Graphics.TOP | Graphics.LEFT);
                g.drawImage(getImage(rightItem), cursorX + 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                break;

            // In pose 3 the hands swap sides: rightItem is drawn at the -15 offset and leftItem at
            // +15, with image 30 drawn last over them.
            case 3:
                drawFrames(getImage(34), cursorX, cursorY, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);

                if (rightItem == -1) {
                    drawFrames(getImage(37), cursorX + 19, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.RIGHT, true, g);
                } else {
                    g.drawImage(getImage(36), cursorX + 19, cursorY - 42, Graphics.TOP | Graphics.RIGHT);
                    g.drawImage(getImage(rightItem), cursorX - 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                }

                if (leftItem == -1) {
                    MainCanvas.drawFramesMirrored(getImage(37), cursorX - 19, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.LEFT, true, g);
                } else {
                    MainCanvas.drawImageMirrored(g, getImage(36), cursorX - 19, cursorY - 42, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(getImage(leftItem), cursorX + 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                }
                g.drawImage(getImage(30), cursorX, cursorY, Graphics.BOTTOM | Graphics.HCENTER);
                break;

            // Pose 4 is pose 2 drawn mirrored.
            case 4:
                MainCanvas.drawFramesMirrored(getImage(33), cursorX, cursorY, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);

                if (rightItem == -1) {
                    MainCanvas.drawFramesMirrored(getImage(39), cursorX, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);
                } else {
                    MainCanvas.drawImageMirrored(g, getImage(36), cursorX - 17, cursorY - 42, Graphics.TOP | Graphics.LEFT);
                    g.drawImage(getImage(rightItem), cursorX + 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                }

                MainCanvas.drawImageMirrored(g, getImage(29), cursorX, cursorY, Graphics.BOTTOM | Graphics.HCENTER);

                if (leftItem == -1) {
                    drawFrames(getImage(39), cursorX, cursorY - 42, cursorFrame, 4, Graphics.TOP | Graphics.HCENTER, true, g);
                    break;
                }
                g.drawImage(getImage(36), cursorX + 19, cursorY - 42, Graphics.TOP | Graphics.RIGHT);
                g.drawImage(getImage(leftItem), cursorX - 15, cursorY - 42 + 22, Graphics.BOTTOM | Graphics.HCENTER);
                break;

            default:
                break;
        }

        // first hand count
        if (leftCount != 0) {
            // An 11 by 12 box with the count sits 65 to 70 pixels above cursorY over each hand.
            g.setColor(16777215);
            g.fillRect(cursorX - 15 - 4, cursorY - 42 - 23 - 5, 11, 12);
            g.setColor(0);
            g.drawRect(cursorX - 15 - 4, cursorY - 42 - 23 - 5, 11, 12);
            drawNumber(Integer.toString(leftCount), cursorX - 15 - 1, cursorY - 42 - 23 - 1, g);
        }

        // second hand count
        if (rightCount != 0) {
            g.setColor(16777215);
            g.fillRect(cursorX + 15 - 4, cursorY - 42 - 23 - 5, 11, 12);
            g.setColor(0);
            g.drawRect(cursorX + 15 - 4, cursorY - 42 - 23 - 5, 11, 12);
            drawNumber(Integer.toString(rightCount), cursorX + 15 - 1, cursorY - 42 - 23 - 1, g);
        }
    }

    /**
     * Wraps the focus when a LEFT or RIGHT press ended at the edge of the list, but only if it was
     * repeated at most once, so one press at the end wraps and a long hold stops there.
     * repeatCounter is cleared every time.
     */
    public static final void handleNavRelease(int key) {

        if (repeatCounter <= 1 && atListEdge) {

            // wrap around at the ends of the order list
            if (key == Canvas.RIGHT) {
                focusIndex = 0;
                if (pickedOrder != -1) {
                    pickedOrder = 0;
                }
            } else if (key == Canvas.LEFT) {
                focusIndex = ordersQueue.size - 1;
                if (focusIndex >= maxSlots) {
                    focusIndex = maxSlots - 1;
                }
                if (pickedOrder != -1) {
                    pickedOrder = focusIndex;
                }
            }
        }

        repeatCounter = 0;
    }

    /**
     * Handles one key code or command and returns the next canvas state: PAUSED for back, RESULT
     * for the pound and star keys when enabled, otherwise PLAYING. It also records the key and
     * time used to detect a held key on the next call.
     */
    public static final byte handleCommand(int key, Command cmd) {

        // The back command returns PAUSED, the same code update returns while exitRequested is set.
        if (cmd == MainCanvas.backCommand) {
            exitRequested = true;
            firstTick = true;
            MainCanvas.inputState.pressed = 0;
            return MainCanvas.PAUSED;
        }

        // Same restart of the banner as in update, whichever runs first.
        if (firstTick) {
            firstTick = false;
            popupTimer = 2200;
        }

        // same key again within a second
        boolean held = lastKey == key && System.currentTimeMillis() - lastKeyTime <= 1000L;

        // Any key resets the end-of-level idle countdown.
        idleTime = 0;

        // A different key, or the same key after a second, closes the hold window at once and
        // scores that table.
        if (!held && moveTimer > 0) {
            moveTimer = 0;
            slots[selectedSlot].scoreSeating();
            selectedSlot = -1;
        }

        // during the tutorial only the expected keys are accepted
        if (eventType != 0) {

            // While the cook still has path steps queued, the tutorial ignores every key.
            if (queueHead != queueTail) {
                return MainCanvas.PLAYING;
            }

            // In stage 1 event 2 keys wait until the 2500 ms hint has counted down.
            if (stage == 1 && eventType == 2 && hintTimer >= 0) {
                return MainCanvas.PLAYING;
            }

            // Event 15 lets through only key 4 while eventTarget is 0 and only key 5 while it is
            // 1.
            if (eventType == 15) {
                if (eventTarget == 0 && key != Canvas.KEY_NUM4) {
                    return MainCanvas.PLAYING;
                }
                if (eventTarget == 1 && key != Canvas.KEY_NUM5) {
                    return MainCanvas.PLAYING;
                }
            } else if (eventType == 7 || eventType == 9) {
                // Events 7 and 9 let through only keys 4 and 5.
                if (key != Canvas.KEY_NUM4 && key != Canvas.KEY_NUM5) {
                    return MainCanvas.PLAYING;
                }
            } else if (eventType == 8) {
                // Event 8 needs the key of the table a worker holds: key 4 for position 8, key 5
                // for position 9. Worker 0 is checked before worker 1, and with neither holding a
                // table every key passes.
                if (workers[0].heldItem != -1) {
                    if ((key != Canvas.KEY_NUM4 || workers[0].heldItem != 8)
                            && (key != Canvas.KEY_NUM5 || workers[0].heldItem != 9)) {
                        return MainCanvas.PLAYING;
                    }
                } else if (workers[1].heldItem != -1
                        && (key != Canvas.KEY_NUM4 || workers[1].heldItem != 8)
                        && (key != Canvas.KEY_NUM5 || workers[1].heldItem != 9)) {
                    return MainCanvas.PLAYING;
                }
            } else if (eventType == 10) {
                // Events 10 and 12 look at tables 0 and 1: if table 0 is in state 5 (event 10) or
                // 7 (event 12) only key 5 passes, otherwise if table 1 is, only key 4 passes.
                if (slots[0].state == 5) {
                    if (key != Canvas.KEY_NUM5) {
                        return MainCanvas.PLAYING;
                    }
                } else if (slots[1].state == 5 && key != Canvas.KEY_NUM4) {
                    return MainCanvas.PLAYING;
                }
            } else if (eventType == 12) {
                if (slots[0].state == 7) {
                    if (key != Canvas.KEY_NUM5) {
                        return MainCanvas.PLAYING;
                    }
                } else if (slots[1].state == 7 && key != Canvas.KEY_NUM4) {
                    return MainCanvas.PLAYING;
                }
            }
        }

        switch (key) {
            // LEFT with no focus jumps to the last visible order; at index 0 it only sets
            // atListEdge for handleNavRelease. A picked order follows the focus.
            case Canvas.LEFT:
                if (focusIndex == -1) {
                    focusIndex = ordersQueue.size - 1;
                    if (focusIndex >= maxSlots) {
                        focusIndex = maxSlots - 1;
                    }
                } else if (focusIndex > 0) {
                    focusIndex--;
                    atListEdge = false;
                } else {
                    atListEdge = true;
                }

                if (pickedOrder != -1) {
                    pickedOrder = focusIndex;
                }

                if (held) {
                    repeatCounter++;
                }
                break;

            // RIGHT with no focus picks the first order if there is one; at the last visible order
            // it sets atListEdge.
            case Canvas.RIGHT:
                if (focusIndex == -1) {
                    if (ordersQueue.size > 0) {
                        focusIndex = 0;
                    }
                } else if (focusIndex < ordersQueue.size - 1 && focusIndex < maxSlots - 1) {
                    focusIndex++;
                    atListEdge = false;
                } else {
                    atListEdge = true;
                }

                if (pickedOrder != -1) {
                    pickedOrder = focusIndex;
                }

                if (held) {
                    repeatCounter++;
                }
                break;

            // FIRE on the already picked order drops the pick; otherwise the focused order is
            // picked, and with no focus pickedOrder becomes -1.
            case Canvas.FIRE:
                if (pickedOrder == focusIndex) {
                    pickedOrder = -1;
                    break;
                }
                pickedOrder = focusIndex;
                if (hintTimer != 0) {
                    showMessage((byte) 1, (byte) 15, (byte) 1);
                }
                break;

            // Pound and star act only while the MIDlet's active flag is set: pound sets score to
            // targetScore and records a win, star sets score to 0 and records a result with win
            // set, which recordScore reads as a pass.
            case Canvas.KEY_POUND:
                if (!GameMIDletDINER.active) {
                    break;
                }
                score = targetScore;
                recordScore(true);
                return MainCanvas.RESULT;

            case Canvas.KEY_STAR:
                if (!GameMIDletDINER.active) {
                    break;
                }
                score = 0;
                recordScore(true);
                return MainCanvas.RESULT;

            // Key 0 walks to tool 4 only with no order picked, a showLevel above 0 and waitingFlag
            // clear.
            case Canvas.KEY_NUM0:
                if (pickedOrder == -1 && showLevel != 0 && !waitingFlag) {
                    queueAction(key, held);
                }
                break;

            // Keys 1 to 3 queue walks only while no order is picked.
            case Canvas.KEY_NUM1:
            case Canvas.KEY_NUM2:
            case Canvas.KEY_NUM3:
                if (pickedOrder != -1) {
                    break;
                }
                queueAction(key, held);
                break;

            // Key 4 is ignored for a kind 7 table, or in tutorial event 1 when an order is picked
            // and eventTarget is not 0. With no order picked and no hold window the cook walks
            // there; otherwise handleSlotKey seats or rotates.
            case Canvas.KEY_NUM4:
                if (eventType == 1 && eventTarget != 0 && pickedOrder != -1 || slots[0].kind == 7) {
                    break;
                }
                if (pickedOrder == -1 && moveTimer <= 0) {
                    queueAction(key, held);
                    break;
                }
                handleSlotKey(0, held);
                break;

            case Canvas.KEY_NUM5:
                if (eventType == 1 && eventTarget != 1 && pickedOrder != -1 || slots[1].kind == 7) {
                    break;
                }
                if (pickedOrder == -1 && moveTimer <= 0) {
                    queueAction(key, held);
                    break;
                }
                handleSlotKey(1, held);
                break;

            // Keys 6 to 9 work like 4 and 5 for tables 2 to 5, without the tutorial check.
            case Canvas.KEY_NUM6:
                if (slots[2].kind != 7) {
                    if (pickedOrder == -1 && moveTimer <= 0) {
                        queueAction(key, held);
                        break;
                    }
                    handleSlotKey(2, held);
                }
                break;

            case Canvas.KEY_NUM7:
                if (slots[3].kind != 7) {
                    if (pickedOrder == -1 && moveTimer <= 0) {
                        queueAction(key, held);
                        break;
                    }
                    handleSlotKey(3, held);
                }
                break;

            case Canvas.KEY_NUM8:
                if (slots[4].kind != 7) {
                    if (pickedOrder == -1 && moveTimer <= 0) {
                        queueAction(key, held);
                        break;
                    }
                    handleSlotKey(4, held);
                }
                break;

            case Canvas.KEY_NUM9:
                if (slots[5].kind != 7) {
                    if (pickedOrder == -1 && moveTimer <= 0) {
                        queueAction(key, held);
                        break;
                    }
                    handleSlotKey(5, held);
                }
                break;

            default:
                break;
        }

        // After a held key 3, lastKey becomes -1 so a third press starts fresh instead of counting
        // as held again.
        if (held && key == Canvas.KEY_NUM3) {
            lastKey = -1;
        } else {
            lastKey = key;
        }

        lastKeyTime = System.currentTimeMillis();

        return MainCanvas.PLAYING;
    }

    /**
     * Pushes the position a key stands for onto recentCommands, adding a charge and an 800 ms
     * label to it. When the ring is full nothing is queued; an open key 3 window is first closed
     * with a -2 stop step unless this key is 3 again.
     */
    public static final void queueAction(int key, boolean hold) {

        // Index the head moves to; with 20 cells, a head of 19 moves to 0, and if recentTail is
        // there the ring is full.
        int curQueuePos = recentHead + 1;
        if (curQueuePos >= recentCommands.length) {
            curQueuePos = 0;
        }

        // -2 = no position selected
        byte command = -2;

        if (curQueuePos != recentTail) {
            // The stop step closes the key 3 window before this command, so walk drops the hands'
            // items when it reaches it.
            if (repeatTimer != 0 && key != Canvas.KEY_NUM3) {

                // queue a stop step
                recentCommands[recentHead] = -2;
                recentHead = (byte) curQueuePos;
                curQueuePos++;
                if (curQueuePos >= recentCommands.length) {
                    curQueuePos = 0;
                }
            }

            repeatTimer = 0;
            // The stop step took a cell, so fullness is checked again before the command itself.
            if (curQueuePos == recentTail) {
                return;
            }

            switch (key) {
                case Canvas.KEY_NUM0:
                    command = toolSlots[4].position;
                    break;

                case Canvas.KEY_NUM1:
                    command = toolSlots[0].position;
                    break;

                case Canvas.KEY_NUM2:
                    if (stunChance > 0) {
                        command = toolSlots[2].position;
                    }
                    break;

                case Canvas.KEY_NUM3:
                    // A second NUM3 press within a second, on a level whose coffeeLevel is above 0,
                    // takes back the first press's charge and walks to toolSlots[1] instead.
                    if (hold && coffeeLevel > 0) {
                        slotCharges[toolSlots[3].position]--;
                        if (slotCharges[toolSlots[3].position] <= 0) {
                            slotCharges[toolSlots[3].position] = 0;
                            slotCooldowns[toolSlots[3].position] = 0;
                        }
                        command = toolSlots[1].position;
                        break;
                    }
                    command = toolSlots[3].position;
                    if (coffeeLevel != 0) {
                        repeatTimer = 1000;
                    }
                    break;

                case Canvas.KEY_NUM4:
                    // Table keys go through getTableDestination, which may send the cook to a
                    // worker instead.
                    command = getTableDestination(0);
                    break;

                case Canvas.KEY_NUM5:
                    command = getTableDestination(1);
                    break;

                case Canvas.KEY_NUM6:
                    command = getTableDestination(2);
                    break;

                case Canvas.KEY_NUM7:
                    command = getTableDestination(3);
                    break;

                case Canvas.KEY_NUM8:
                    command = getTableDestination(4);
                    break;

                case Canvas.KEY_NUM9:
                    command = getTableDestination(5);
                    break;

                default:
                    break;
            }

            // Every queued command adds a charge to its position and shows that position's key
            // label for 800 ms; walk takes the charge off on arrival. The command must be a
            // position below 16. A command of -2, such as NUM2 without stunChance, queues nothing.
            if (command != -2) {

                slotCharges[command]++;
                slotCooldowns[command] = 800;

                recentCommands[recentHead] = command;
                recentHead = (byte) curQueuePos;
            }
        }
    }

    /**
     * Starts the next queued command: clears waitingFlag and Unit.warmupTicks and plans a path to
     * the command's position. With the ring empty the cook stands still and the walk animation
     * restarts.
     */
    public static final void processNextCommand() {
        if (recentTail == recentHead) {
            moveDirection = 0;
            walkTimer = 0;
            return;
        }
        waitingFlag = false;
        Unit.warmupTicks = 0;
        planPath(recentCommands[recentTail]);
        recentTail++;
        if (recentTail >= recentCommands.length) {
            recentTail = 0;
        }
    }

    // index of the gate the destination lies behind, -1 if none
    public static final int gateForDestination(int unusedSlot) {
        // The result depends only on destinationSlot's x. Normal layout on a 176-pixel-wide
        // screen, gates 60 and 118: x 31 gives 0, 89 gives 1, 147 gives 2. In the three-gate
        // layout an x between gates 0 and 1 gives 0, any other x left of gate 2 gives 1, and the
        // rest -1.
        int gate;
        if (hasBonus) {
            if (slotPositions[destinationSlot][0] > gateX[0] && slotPositions[destinationSlot][0] < gateX[1]) {
                gate = 0;
            } else if (slotPositions[destinationSlot][0] < gateX[2]) {
                gate = 1;
            } else {
                gate = -1;
            }
        } else if (slotPositions[destinationSlot][0] < gateX[0]) {
            gate = 0;
        } else if (slotPositions[destinationSlot][0] < gateX[1]) {
            gate = 1;
        } else {
            gate = 2;
        }
        return gate;
    }

    /**
     * True only when a table stands at position 8 + column + 3 * row and its kind is 0; column 1
     * row 1 is position 12. A column of -1 or a position with no table gives false.
     */
    public static final boolean isTableIdle(int column, int row) {
        if (column == -1) {
            return false;
        }
        int index = findSlotIndex((byte) (8 + column + 3 * row));
        if (index == -1) {
            return false;
        }
        if (slots[index].kind == 0) {
            return true;
        }
        return false;
    }

    // plans the path to the given position, passing through a gate when needed
    public static final void planPath(int target) {
        // -2 queues position 7 and then the stop step, so the cook walks to position 7 before
        // letting go of the hands' items.
        if (target == -2) {
            enqueuePath(new int[]{7, -2});
            return;
        }
        // Same y as the current end point needs no gate.
        if (slotPositions[target][1] == slotPositions[destinationSlot][1]) {
            enqueuePath(new int[]{target, -1});
            return;
        }
        // The gate with the least horizontal distance start to gate plus gate to target wins. It
        // is encoded as 22 + gate index, beyond every position, so walk can tell it apart.
        int bestDistance = MainCanvas.screenWidth;
        int bestGate = 0;
        for (int a = 0; a < gateX.length; a++) {
            int distance = MainCanvas.abs(slotPositions[destinationSlot][0] - gateX[a]) + MainCanvas.abs(gateX[a] - slotPositions[target][0]);
            if (distance < bestDistance) {
                bestDistance = distance;
                bestGate = a;
            }
        }
        int gateStep = bestGate + slotPositions.length;
        // From the top row or first table row (0 to 10) a target in that range is direct. A
        // second-row table goes through the gate first only when the first-row table in the
        // start's column has kind 0. Other targets go via position 14, with the gate first when
        // either table in that column has kind 0.
        if (destinationSlot <= 10) {
            if (target <= 10) {
                enqueuePath(new int[]{target, -1});
                return;
            }
            if (target > 10 && target <= 13) {
                int gate = gateForDestination(destinationSlot);
                if (isTableIdle(gate, 0)) {
                    enqueuePath(new int[]{gateStep, target, -1});
                    return;
                }
                enqueuePath(new int[]{target, -1});
                return;
            }
            int gate = gateForDestination(destinationSlot);
            if (!isTableIdle(gate, 0) && !isTableIdle(gate, 1)) {
                enqueuePath(new int[]{14, target, -1});
                return;
            }
            enqueuePath(new int[]{gateStep, 14, target, -1});
            return;
        }
        // From the second table row, top and first-row targets pass the gate first when the
        // first-row table of the start's column has kind 0; second-row targets are direct; the
        // rest go gate, 14, target.
        if (destinationSlot > 10 && destinationSlot <= 13) {
            if (target <= 10) {
                int gate = gateForDestination(destinationSlot);
                if (isTableIdle(gate, 0)) {
                    enqueuePath(new int[]{gateStep, target, -1});
                    return;
                }
                enqueuePath(new int[]{target, -1});
                return;
            }
            if (target > 10 && target <= 13) {
                enqueuePath(new int[]{target, -1});
                return;
            }
            enqueuePath(new int[]{gateStep, 14, target, -1});
            return;
        }
        // From position 15 the three-gate layout goes direct. Otherwise a target up to 10 goes via
        // 14 and the gate when either column 0 table has kind 0; a higher target goes that way
        // only when the second-row table of column 0 has kind 0.
        if (destinationSlot == 15) {
            if (hasBonus) {
                enqueuePath(new int[]{target, -1});
                return;
            }
            if (target <= 10) {
                if (!isTableIdle(0, 0) && !isTableIdle(0, 1)) {
                    enqueuePath(new int[]{target, -1});
                    return;
                }
                enqueuePath(new int[]{14, gateStep, target, -1});
                return;
            }
            if (isTableIdle(0, 1)) {
                enqueuePath(new int[]{14, gateStep, target, -1});
                return;
            }
            enqueuePath(new int[]{target, -1});
        }
    }

    public static final void enqueuePath(int[] steps) {
        // A copy of the tail is first advanced once per step; if it meets queueHead the whole path
        // is dropped, so a path is queued entirely or not at all.
        int tail = queueTail;
        for (int a = 0; a < steps.length; a++) {
            tail++;
            if (tail >= commandQueue.length) {
                tail = 0;
            }
            if (tail == queueHead) {
                return;
            }
        }
        // The entry before the terminator is where the cook ends up, and planPath plans the
        // next path from there. A path needs at least two entries.
        destinationSlot = (byte) steps[steps.length - 2];
        for (int a = 0; a < steps.length; a++) {
            pushPathStep(steps[a]);
        }
    }

    /**
     * Runs update with the milliseconds since the previous call. When input has been idle longer
     * than idleTimeout it sets timedOut and returns 26 without updating. A gap over 1500 ms counts
     * as 1 ms, so the scene does not jump after a long stall.
     */
    public static final byte tick() {
        if (lastTickTime == -1L) {
            lastTickTime = System.currentTimeMillis();
        }
        // now is one millisecond ahead, so two calls in the same millisecond still give a delta of
        // at least 1.
        long now = System.currentTimeMillis() + 1L;
        if (MainCanvas.lastInputTime != 0L && now - MainCanvas.lastInputTime > MainCanvas.idleTimeout) {
            MainCanvas.timedOut = true;
            return 26;
        }
        int delta = (int) (now - lastTickTime);
        if (delta > 1500) {
            delta = 1;
        }
        byte result = update(delta);
        lastTickTime = now;
        return result;
    }

    /**
     * Advances the scene by delta ms in a fixed order: banner, end-of-level check, tutorial timer,
     * walking, tables and cooking, floating texts, key labels, key 3 window, effect timers,
     * workers and tools, Unit.stage, spawning, hold window and order patience. The end check runs
     * before anything moves, so a finished level returns RESULT without a last move.
     */
    public static final byte update(int delta) {
        // Returns PAUSED before anything moves, so a requested exit freezes the scene.
        if (exitRequested) {
            SoundPlayer.stop();
            MainCanvas.inputState.pressed = 0;
            return MainCanvas.PAUSED;
        }
        if (firstTick) {
            firstTick = false;
            popupTimer = 2200;
        }
        if (popupTimer > 0) {
            popupTimer -= delta;
        }

        // end the level once nothing is left to do
        if (levelComplete) {
            // finished needs an empty queue, empty hands, no seated order and every table in state
            // 0; idle needs only an empty queue and no seated order.
            boolean finished = true;
            boolean idle = true;
            if (ordersQueue.size > 0) {
                finished = false;
                idle = false;
            } else {
                idleTime += delta;
            }
            if (finished) {
                for (int a = 0; a < handItems.length; a++) {
                    if (handItems[a] != 0) {
                        finished = false;
                        break;
                    }
                }
            }
            if (finished || idle) {
                for (int a = 0; a < slots.length; a++) {
                    if (slots[a].order != null) {
                        idle = false;
                        finished = false;
                        idleTime = 0;
                        break;
                    }
                    if (slots[a].state != 0) {
                        finished = false;
                    }
                }
            }
            // The level ends when everything is done, or after 10 s with no orders waiting and no
            // table with an order seated. It never ends while a tutorial message holds hintTimer at a
            // non-zero value. idleTime restarts whenever some table has an order.
            if (finished && hintTimer == 0 || idle && idleTime >= 10000 && hintTimer == 0) {
                recordScore(score >= targetScore);
                return MainCanvas.RESULT;
            }
        }

        // tutorial progression
        if (hintTimer > 0) {
            hintTimer -= delta;
            if (hintTimer <= 0) {
                // When stage 0's timer ends, two fixed orders of one and two items arrive, the
                // first is focused, and hintTimer -1 waits for the next message.
                if (stage == 0) {
                    stage = 1;
                    Order first = new Order((byte) 3, (byte) 1, new byte[]{1});
                    setOrderTimers(first, (byte) 0);
                    ordersQueue.add(first);
                    Order second = new Order((byte) 3, (byte) 2, new byte[]{1, 1});
                    setOrderTimers(second, (byte) 0);
                    ordersQueue.add(second);
                    focusIndex = 0;
                    showMessage((byte) 0, (byte) 0, (byte) 1);
                    hintTimer = -1;
                } else if (stage == 1) {
                    // In stage 1 the timer repeats step 2 while event 2 is on; otherwise stage 2
                    // starts and its closing message sets hintTimer to 3000. When that runs out
                    // hintTimer returns to 0 and the tutorial is over.
                    if (eventType == 2) {
                        showMessage((byte) 2, (byte) 15, (byte) 1);
                        hintTimer = -1;
                    } else {
                        stage = 2;
                        showMessage((byte) 0, (byte) 0, (byte) 0);
                    }
                } else {
                    hintTimer = 0;
                }
            }
        }

        elapsedTime += delta;
        walk(delta);

        boolean cookingDone = false;
        for (int a = 0; a < tableCount; a++) {
            // Tutorial events pin timers on every tick. Event 3 freezes the target table's wait
            // and event 4 freezes the other tables' waits. Event 5 holds any running cooking at 5 s,
            // and events 9 and 10 keep tables 0 and 1 from going under 1 s.
            if (eventType != 0) {
                if (eventType == 3) {
                    if (a == eventTarget) {
                        slots[a].stepProgress = 2000;
                    }
                } else if (eventType == 4) {
                    if (a != eventTarget) {
                        slots[a].stepProgress = 2000;
                    }
                } else if (eventType == 5) {
                    if (cookingTimers[a] != 0) {
                        cookingTimers[a] = 5000;
                    }
                } else if (eventType == 9 || eventType == 10) {
                    if (slots[0].stepProgress < 1000) {
                        slots[0].stepProgress = 2000;
                    }
                    if (slots[1].stepProgress < 1000) {
                        slots[1].stepProgress = 2000;
                    }
                }
            }
            slots[a].tick(delta);
            // Finished cooking is checked after the table's own tick, and a delta at least as
            // large as the time left ends it exactly at 0.
            if (cookingTimers[a] != 0) {
                if (delta >= cookingTimers[a]) {
                    cookingTimers[a] = 0;
                    cookingDone = true;
                    // When the cooking is done, the table's position goes into servedList. Only one
                    // sound plays, however many dishes were done this tick.
                    servedList.add(new Integer(slots[a].position));
                } else {
                    cookingTimers[a] -= delta;
                }
            }
        }
        if (cookingDone) {
            SoundPlayer.playSound(-1);
        }

        // Floating texts end at -1, the value paint treats as none.
        for (int a = 0; a < bubbleTimers.length; a++) {
            if (bubbleTimers[a][0] > 0) {
                if (delta >= bubbleTimers[a][0]) {
                    bubbleTimers[a][0] = -1;
                } else {
                    bubbleTimers[a][0] -= delta;
                }
            }
        }

        // A cooldown stops at -1 rather than 0, so paintSlots hides the label but keeps the charge
        // icons until walk clears them.
        for (int a = 0; a < slotCooldowns.length; a++) {
            if (slotCooldowns[a] != 0 && slotCooldowns[a] != -1) {
                if (delta >= slotCooldowns[a]) {
                    slotCooldowns[a] = -1;
                } else {
                    slotCooldowns[a] -= delta;
                }
            }
        }

        // When the key 3 window runs out a stop step is queued; if the ring is full it retries 5
        // ms later.
        if (repeatTimer != 0) {
            if (delta >= repeatTimer) {
                repeatTimer = 0;
                int next = recentHead + 1;
                if (next >= recentCommands.length) {
                    next = 0;
                }
                if (next == recentTail) {
                    repeatTimer = 5;
                } else {
                    recentCommands[recentHead] = -2;
                    recentHead = (byte) next;
                }
            } else {
                repeatTimer -= delta;
            }
        }

        if (flashTimer != 0) {
            if (delta > flashTimer) {
                flashTimer = 0;
            } else {
                flashTimer -= delta;
            }
        }
        if (shakeTimer != 0) {
            if (delta > shakeTimer) {
                shakeTimer = 0;
            } else {
                shakeTimer -= delta;
            }
        }

        for (int a = 0; a < workerCount; a++) {
            workers[a].tick(delta);
        }
        for (int a = 0; a < toolSlots.length; a++) {
            toolSlots[a].tick(delta);
        }

        // When Unit.stage runs out, Unit.warmupTicks gets the middle entry of showLevel's group of
        // three in stageTimings; showLevel 2 reads index 7.
        if (Unit.stage != 0) {
            Unit.stage -= delta;
            if (Unit.stage <= 0) {
                Unit.stage = 0;
                Unit.warmupTicks = GameTables.stageTimings[showLevel * 3 + 1];
            }
        }

        // Only the current template's delay counts down. When all have spawned and no tutorial
        // timer is set, the level is marked complete.
        if (spawnIndex < spawnDelays.length) {
            spawnDelays[spawnIndex] -= delta;
            if (spawnDelays[spawnIndex] <= 0) {
                spawnNextOrder();
            }
        } else if (hintTimer == 0) {
            levelComplete = true;
        }

        if (moveTimer > 0) {
            if (delta >= moveTimer) {
                moveTimer = 0;
                slots[selectedSlot].scoreSeating();
                selectedSlot = -1;
            } else {
                moveTimer -= delta;
            }
        }

        // A 0 ms tick still moves patienceTimer by 1.
        int step = delta;
        if (delta == 0) {
            step = 1;
        }
        // Only the visible orders lose patience; later ones wait untouched.
        for (int a = 0; a < ordersQueue.size && a < maxSlots; a++) {
            Order order = (Order) ordersQueue.get(a);
            if (order.patienceTimer != 0) {
                order.patienceTimer -= step;
                // A patienceTimer of 0 means no timer, so landing exactly on 0 is turned into -1 to still
                // trigger below. A patienceTimer that starts at 0, as for rows whose column 8 is 0, never
                // counts down.
                if (order.patienceTimer == 0) {
                    order.patienceTimer = -1;
                }
            }
            // The flicker counts down to exactly 0, the value that lets it restart.
            if (slotTimers[a] > 0) {
                if (slotTimers[a] <= delta) {
                    slotTimers[a] = 0;
                } else {
                    slotTimers[a] -= delta;
                }
            }
            // An order on its last point flickers continuously in mode 2, restarting each time the
            // flicker ends.
            if (order.patience == 1 && slotTimers[a] == 0) {
                slotTimers[a] = 500;
                slotMode = 2;
            }
            if (order.patienceTimer < 0) {
                // The last patience point is kept while that order is picked for seating, and
                // patienceFrozen stops all loss. patienceTimer is reloaded either way.
                if (!patienceFrozen && (order.patience != 1 || a != pickedOrder)) {
                    order.losePatience(1);
                }
                slotTimers[a] = 500;
                slotMode = 2;
                order.patienceTimer = levelConfig[order.level][8];
            }
            // A picked order is never dropped, even at 0 patience, until it is unpicked.
            if (order.patience <= 0 && pickedOrder != a) {
                dropOrder(a);
            }
        }
        return MainCanvas.PLAYING;
    }

    // the customer leaves without being served
    public static final void dropOrder(int index) {
        // The penalty is column 5 of the order's level row, or penaltyTable by level group when
        // that column is -1. Level row 4 has -1, so on level number 23 the penalty is
        // penaltyTable[2] = 750.
        int penalty;
        if (levelConfig[((Order) ordersQueue.get(index)).level][5] == -1) {
            penalty = -penaltyTable[(MainCanvas.levelNumber - 1) / 10];
        } else {
            penalty = -levelConfig[((Order) ordersQueue.get(index)).level][5];
        }
        addScore(penalty);
        // Indices after the removed order shift down by one, so a later pick and the focus move
        // with them.
        if (pickedOrder == index) {
            pickedOrder = -1;
        } else if (pickedOrder > index) {
            pickedOrder--;
            focusIndex--;
        }
        slotTimers[index] = 0;
        ordersQueue.removeAt(index);
        // Unlike assignOrderToSlot, a focus past the end is cleared to -1 rather than clamped.
        if (focusIndex >= ordersQueue.size) {
            focusIndex = -1;
        }
        // The penalty floats over the order's panel spot, position 16 plus its queue index.
        showBubble((byte) (16 + index), Integer.toString(penalty), "", (byte) 1);
        System.gc();
    }

    // moves the cook along the queued path
    public static final void walk(int delta) {
        if (queueHead != queueTail) {
            // step is walkSpeed * delta / 100 pixels, computed with 5 extra bits; walkSpeed 30 and
            // delta 50 give (1500 << 5) / 100 >> 5 = 15.
            int step = ((walkSpeed * delta << 5) / 100) >> 5;
            // Pixels left after reaching an entry go to the next one, so a long tick can pass
            // several entries.
            do {
                byte next = commandQueue[queueHead];
                if (next == -2) {
                    // stop step: drop what is in the hands
                    moveDirection = 0;
                    walkTimer = 0;
                    boolean dropped = false;
                    for (int hand = 0; hand < 2; hand++) {
                        // Items 0 and 1 stay in the hands. Any other item is let go, and an item 3
                        // also goes back to be cooked again.
                        if (handItems[hand] != 1 && handItems[hand] != 0) {
                            if (handItems[hand] == 3) {
                                startCooking(handSlots[hand]);
                            }
                            clearHand(hand);
                            dropped = true;
                            if (hintTimer != 0) {
                                showMessage((byte) 12, (byte) 0, (byte) 1);
                            }
                        }
                    }
                    if (dropped) {
                        advanceRotation();
                    }
                    // The stop step takes back the charge that key 3 put on toolSlots[3]'s
                    // position; arrivals there skip their own charge removal.
                    slotCharges[toolSlots[3].position]--;
                    if (slotCharges[toolSlots[3].position] <= 0) {
                        slotCharges[toolSlots[3].position] = 0;
                        slotCooldowns[toolSlots[3].position] = 0;
                    }
                    popPathStep();
                    processNextCommand();
                } else {
                    if (next == -1) {
                        // arrived: use the position the cook stands at
                        moveDirection = 0;
                        walkTimer = 0;
                        boolean found = false;
                        // The unit at cursorSlot is looked up among tables first, then workers,
                        // then tools; the first match acts.
                        for (int a = 0; a < slots.length; a++) {
                            if (slots[a].position != cursorSlot) {
                                continue;
                            }
                            // A failed action cancels everything: all charges and labels, worker
                            // claims, the key 3 window, and both rings are emptied.
                            if (!slots[a].tryAction()) {
                                for (int b = 0; b < slotCooldowns.length; b++) {
                                    slotCooldowns[b] = 0;
                                    slotCharges[b] = 0;
                                }
                                for (int b = 0; b < workerAssigned.length; b++) {
                                    workerAssigned[b] = false;
                                }
                                repeatTimer = 0;
                                queueHead = queueTail;
                                recentHead = recentTail;
                                return;
                            }
                            found = true;
                            break;
                        }
                        if (!found) {
                            for (int a = 0; a < workers.length; a++) {
                                if (workers[a].position == cursorSlot) {
                                    if (!workers[a].tryAction()) {
                                        for (int b = 0; b < slotCooldowns.length; b++) {
                                            slotCooldowns[b] = 0;
                                            slotCharges[b] = 0;
                                        }
                                        for (int b = 0; b < workerAssigned.length; b++) {
                                            workerAssigned[b] = false;
                                        }
                                        repeatTimer = 0;
                                        queueHead = queueTail;
                                        recentHead = recentTail;
                                        return;
                                    }
                                    found = true;
                                    break;
                                }
                            }
                        }
                        if (!found) {
                            for (int a = 0; a < toolSlots.length; a++) {
                                if (toolSlots[a].position == cursorSlot) {
                                    if (!toolSlots[a].tryAction()) {
                                        for (int b = 0; b < slotCooldowns.length; b++) {
                                            slotCooldowns[b] = 0;
                                            slotCharges[b] = 0;
                                        }
                                        for (int b = 0; b < workerAssigned.length; b++) {
                                            workerAssigned[b] = false;
                                        }
                                        repeatTimer = 0;
                                        queueHead = queueTail;
                                        recentHead = recentTail;
                                        return;
                                    }
                                    found = true;
                                    break;
                                }
                            }
                        }
                        // One charge comes off the reached position; the -1 terminator is popped
                        // and the next command starts.
                        if (found) {
                            if (cursorSlot != toolSlots[3].position) {
                                slotCharges[cursorSlot]--;
                                if (slotCharges[cursorSlot] <= 0) {
                                    slotCharges[cursorSlot] = 0;
                                    slotCooldowns[cursorSlot] = 0;
                                }
                            }
                            popPathStep();
                            processNextCommand();
                            return;
                        }
                        continue;
                    }
                    int dy;
                    int dx;
                    // Gate entries, numbered from 22, move only horizontally to the gate's x.
                    // Position entries move along one axis at a time, vertically first when both x
                    // and y differ.
                    if (next >= slotPositions.length) {
                        dy = 0;
                        dx = gateX[next - slotPositions.length] - cursorX;
                    } else {
                        dx = slotPositions[next][0] - cursorX;
                        dy = slotPositions[next][1] - cursorY;
                        if (dx != 0 && dy != 0) {
                            dx = 0;
                        }
                    }
                    // Moving right is pose 4, left 2, down 1, up 3; only moving adds to walkTimer.
                    if (dx > 0) {
                        moveDirection = 4;
                        walkTimer += step;
                    } else if (dx < 0) {
                        moveDirection = 2;
                        walkTimer += step;
                    } else if (dy > 0) {
                        moveDirection = 1;
                        walkTimer += step;
                    } else if (dy < 0) {
                        moveDirection = 3;
                        walkTimer += step;
                    }
                    // When the step reaches the entry the cook snaps onto it and keeps the
                    // leftover pixels; otherwise he moves the full step and the tick ends.
                    if (step >= MainCanvas.abs(dx) + MainCanvas.abs(dy)) {
                        cursorX += dx;
                        cursorY += dy;
                        cursorSlot = commandQueue[queueHead];
                        step -= MainCanvas.abs(dx) + MainCanvas.abs(dy);
                        // A position entry is popped only once x matches too, so after a vertical
                        // leg the same entry is walked again for its horizontal leg.
                        if (next >= slotPositions.length || slotPositions[next][0] - cursorX == 0) {
                            popPathStep();
                        }
                    } else {
                        if (dx < 0) {
                            cursorX -= step;
                        } else if (dx > 0) {
                            cursorX += step;
                        }
                        if (dy < 0) {
                            cursorY -= step;
                        } else if (dy > 0) {
                            cursorY += step;
                        }
                        step = 0;
                    }
                }
            } while (step > 0 && queueHead != queueTail);
            return;
        }
        processNextCommand();
    }

    /**
     * Puts item into the first empty hand with its source position. Returns false only when both
     * hands are full; items 1 and 4 mark positions 0 and 7 busy.
     */
    public static final boolean takeIntoHand(byte item, byte slot) {
        if (handItems[0] != 0 && handItems[1] != 0) {
            return false;
        }
        switch (item) {
            case 1:
                slotOccupied[0] = true;
                break;
            case 4:
                slotOccupied[7] = true;
                break;
            default:
                break;
        }
        if (handItems[0] == 0) {
            handItems[0] = item;
            handSlots[0] = slot;
        } else if (handItems[1] == 0) {
            handItems[1] = item;
            handSlots[1] = slot;
        }
        return true;
    }

    /**
     * Empties the hand and clears the busy flag the item set: position 0 for item 1, 7 for item 4,
     * or its table's flag (8 plus table index) for item 3 when that table exists.
     */
    public static final void clearHand(int hand) {
        switch (handItems[hand]) {
            case 1:
                slotOccupied[0] = false;
                break;
            case 3:
                if (findSlotIndex(handSlots[hand]) != -1) {
                    slotOccupied[8 + findSlotIndex(handSlots[hand])] = false;
                }
                break;
            case 4:
                slotOccupied[7] = false;
                break;
            default:
                break;
        }
        handItems[hand] = 0;
        handSlots[hand] = -1;
    }

    public static final void startCooking(byte position) {
        // position must belong to a table whose order is set, or the lookups below fail. The cooking
        // lasts GameTables.cookingTimes[cookingLevel].
        int index = findSlotIndex(position);
        cookingTimers[index] = GameTables.cookingTimes[cookingLevel];
        if (slots[index].order.hint != 0) {
            showMessage((byte) 5, (byte) -1, slots[index].order.hint);
        }
    }

    /**
     * Appends one step; when the ring is full the step is dropped without notice.
     */
    public static final void pushPathStep(int step) {
        int next = queueTail + 1;
        if (next == commandQueue.length) {
            next = 0;
        }
        if (next != queueHead) {
            commandQueue[queueTail] = (byte) step;
            queueTail = (byte) next;
        }
    }

    /**
     * Reads and advances the head without checking for empty; callers check head against tail
     * first.
     */
    public static final byte popPathStep() {
        byte step = commandQueue[queueHead];
        queueHead++;
        if (queueHead == commandQueue.length) {
            queueHead = 0;
        }
        return step;
    }

    /**
     * Type 1 reads column 1 of level's row and type 5 column 2; any other type gives 0.
     */
    public static final int getLevelTime(byte type, byte level) {
        switch (type) {
            case 1:
                return levelConfig[level][1];
            case 5:
                return levelConfig[level][2];
            default:
                return 0;
        }
    }

    /**
     * Index of the table standing at position, -1 if none; table a normally stands at a + 8.
     */
    public static final int findSlotIndex(byte position) {
        int index = -1;
        for (int a = 0; a < tableCount; a++) {
            if (position == slots[a].position) {
                index = a;
                break;
            }
        }
        return index;
    }

    /**
     * Start cell for count items going round a ring of total cells, so they stay together at the
     * bottom. With total 6: one item starts at 0, two or three at 5, four or five at 4, six at 3.
     * A count above total, 0 or above 6 gives -1.
     */
    public static final byte getFirstCell(byte total, byte count) {
        if (total < count) {
            return -1;
        }
        switch (count) {
            case 1:
                return 0;
            case 2:
            case 3:
                return (byte) (total - 1);
            case 4:
            case 5:
                return (byte) (total - 2);
            case 6:
                return (byte) (total - 3);
            default:
                return -1;
        }
    }

    public static final void releaseImage(int id, int variant) {
        ImageBank.release(id, variant);
    }

    // low 16 bits are the image index, high bits the frame
    public static final Image getImage(int index) {
        return getImageFrame(index & 0xffff, index >> 16);
    }

    public static final Image getImageFrame(int index, int frame) {
        return ImageBank.getFrame(index, frame);
    }

    /**
     * File 5 entry level, the same entry loadLevel opened.
     */
    public static final void releaseLevelFile(int level) {
        LevelFile.release(5, 1 + (level - 1));
        System.gc();
    }

    /**
     * Frees the image ids of the current level group and sets currentLevel to -1, so the next
     * resetLevel loads its ids again. Does nothing when no group is loaded.
     */
    public static final void releaseImages() {

        if (currentLevel == -1) {
            return;
        }

        switch (currentLevel) {
            case 0:
                releaseImage(41, 0);
                releaseImage(42, 0);
                releaseImage(43, 0);
                releaseImage(54, 0);
                releaseImage(55, 0);
                releaseImage(4, 0);
                releaseImage(5, 0);
                releaseImage(6, 0);
                releaseImage(7, 0);
                releaseImage(15, 0);
                releaseImage(12, 0);
                releaseImage(14, 0);
                break;

            case 1:
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(7, 0);
                releaseImage(15, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                break;

            case 2:
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                break;

            case 3:
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                releaseImage(-1, 0);
                break;

            default:
                break;
        }

        System.gc();

        currentLevel = -1;
    }

    public static final void stopSound() {
        releaseImage(-1, 0);
    }

    /**
     * Draws one frame of a strip image.
     *
     * @param image    image to be drawn
     * @param x        anchor x
     * @param y        anchor y
     * @param frame    frame number
     * @param maxFrame total count of frames in the image
     * @param anchor   anchor flags
     * @param vertical true to split by height, false to split by width
     * @param g        graphics to draw
     */
    public static final void drawFrames(Image image, int x, int y, int frame, int maxFrame, int anchor, boolean vertical, Graphics g) {

        // The frame size is the strip size divided by maxFrame along the split direction.
        int frameW, frameH;
        if (vertical) {
            frameH = image.getHeight() / maxFrame;
            frameW = image.getWidth();
        } else {
            frameH = image.getHeight();
            frameW = image.getWidth() / maxFrame;
        }

        // The anchor is applied to one frame, not the whole strip, so a centred frame centres on
        // x.
        int curX = x, curY = y;
        if ((anchor & Graphics.RIGHT) == Graphics.RIGHT) {
            curX -= frameW;
        } else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER) {
            curX -= frameW >> 1;
        }

        if ((anchor & Graphics.BOTTOM) == Graphics.BOTTOM) {
            curY -= frameH;
        } else if ((anchor & Graphics.VCENTER) == Graphics.VCENTER) {
            curY -= frameH >> 1;
        }

        // The clip is the frame's box; shifting the strip back by frame frames puts the wanted
        // frame inside it. With a 40-pixel-high strip of 4 frames and frame 2, the strip is drawn
        // 20 pixels up and rows 20 to 29 show.
        g.setClip(curX, curY, frameW, frameH);

        if (vertical) {
            curY -= frame * frameH;
        } else {
            curX -= frame * frameW;
        }

        g.drawImage(image, curX, curY, Graphics.TOP | Graphics.LEFT);

        // The clip is reset to the full screen so later drawing is not cut.
        g.setClip(0, 0, MainCanvas.screenWidth, MainCanvas.screenHeight);
    }

    /**
     * Draws a string of digits with the digit strip image.
     */
    public static final void drawNumber(String number, int x, int y, Graphics g) {
        // Each character picks frame Character.digit of the ten-frame image 63, and digits sit 6
        // pixels apart; "305" spans 18 pixels.
        int curX = x;
        for (int a = 0; a < number.length(); a++) {
            int digit = Character.digit(number.charAt(a), 10);
            drawFrames(getImage(63), curX, y, digit, 10, Graphics.TOP | Graphics.LEFT, true, g);
            curX += 6;
        }
    }

    /**
     * Stores the result of the current level.
     */
    public static final void recordScore(boolean win) {

        // Marks the current level passed when needed, raises its best score, then saves scores;
        // levelNumber counts from 1, hence index levelNumber - 1.
        System.gc();

        previousBest = MainCanvas.bestScores[MainCanvas.levelNumber - 1];
        // The level counts as passed when the caller reports a win or maxScore is reached; the
        // best score only ever grows.
        if (win || score >= maxScore) {
            MainCanvas.levelPassed[MainCanvas.levelNumber - 1] = true;
        }

        if (score > MainCanvas.bestScores[MainCanvas.levelNumber - 1]) {
            MainCanvas.bestScores[MainCanvas.levelNumber - 1] = score;
        }

        GameMIDletDINER.saveScores();
    }

    /**
     * Adds score (positive or negative), never going below zero.
     */
    public static final void addScore(int count) {
        // A drop below zero clamps to 0; score 300 with count -500 gives 0.
        if (score + count < 0) {
            score = 0;
        } else {
            score += count;
        }

        // With scoreScale 10000, a score of 6000 gives a bar 33 pixels high; anything over the
        // scale is capped at 55.
        barLevel = (score - scoreBase) * 55 / scoreScale;
        if (barLevel > 55) {
            barLevel = 55;
        }
    }

    /**
     * Awards the score for an event, with a multiplier for repeated events.
     */
    public static final void showEventBonus(byte event) {

        // Event 5 never counts as a repeat; a different event restarts the count at 0. The repeat
        // count is updated even when the event is worth nothing.
        if (event != 5 && lastBonusEvent == event) {
            eventRepeat++;
        } else {
            lastBonusEvent = event;
            resetRepeat();
        }

        int pts = GameTables.scoreTable[event];
        if (pts == 0) {
            return;
        }

        // Points multiply by eventRepeat + 1: with scoreTable[event] 100 and eventRepeat 2 the
        // bubble shows +300 and the event's name with x3.
        String scoreLabel = new StringBuffer().append("+").append(Integer.toString(pts + eventRepeat * pts)).toString();

        String tempText;
        if (eventRepeat == 0) {
            tempText = " ";
        } else {
            String name = " ";
            // Only events 0, 2, 3 and 4 have a name; others show a blank before the multiplier.
            switch (lastBonusEvent) {
                case 0:
                    name = TextStrings.get(96);
                    break;
                case 2:
                    name = TextStrings.get(94);
                    break;
                case 3:
                    name = TextStrings.get(93);
                    break;
                case 4:
                    name = TextStrings.get(95);
                    break;
                default:
                    break;
            }
            tempText = new StringBuffer().append(name).append(" x").append(Integer.toString(eventRepeat + 1)).toString();
        }
        // The text floats over the position the cook last reached.
        showBubble(cursorSlot, scoreLabel, tempText, (byte) 0);

        addScore(pts + eventRepeat * pts);
    }

    public static final void resetRepeat() {
        eventRepeat = 0;
    }

    /**
     * Cycles comboStep between 1 and 2, starts the 800 ms flash and plays a sound; walk calls it
     * when the stop step lets go of an item.
     */
    public static final void advanceRotation() {
        comboStep++;
        if (comboStep >= 3) {
            comboStep = 1;
        }
        flashTimer = 800;

        SoundPlayer.playSound(-1);
    }

    /**
     * Advances the tutorial and sets the hint message for the given step.
     */
    public static final void showMessage(byte step, byte target, byte flag) {
        String text;
        // Every call first sets hintTimer to -1, even one that returns early, and update does not
        // count -1 down; only steps that set 3000 or 2500 start a countdown. Early returns leave
        // message and pointers unchanged.
        hintTimer = -1;
        if (stage == 0) {
            // Stage 0 shows a fixed text per step. Step 1 points at tables 8 and 9, steps 3, 4 and
            // 11 point at target, step 7 starts event 15, step 8 ends the scripted events, and
            // step 13 only records the selected table.
            switch (step) {
                case 0:
                    text = TextStrings.get(100);
                    queuedMessageIds[0] = -1;
                    break;
                case 1:
                    text = TextStrings.get(101);
                    queuedMessageIds[0] = 8;
                    queuedMessageIds[1] = 9;
                    queuedMessageIds[2] = -1;
                    break;
                case 2:
                    text = TextStrings.get(102);
                    queuedMessageIds[0] = -1;
                    break;
                case 3:
                    text = TextStrings.get(104);
                    queuedMessageIds[0] = target;
                    queuedMessageIds[1] = -1;
                    break;
                case 4:
                    text = TextStrings.get(103);
                    queuedMessageIds[0] = target;
                    queuedMessageIds[1] = -1;
                    break;
                case 5:
                    text = TextStrings.get(105);
                    queuedMessageIds[0] = -1;
                    break;
                case 6:
                    text = TextStrings.get(106);
                    queuedMessageIds[0] = -1;
                    break;
                case 7:
                    text = TextStrings.get(107);
                    eventType = 15;
                    queuedMessageIds[0] = -1;
                    break;
                case 8:
                    text = TextStrings.get(108);
                    eventType = 0;
                    queuedMessageIds[0] = -1;
                    break;
                case 9:
                    text = TextStrings.get(109);
                    queuedMessageIds[0] = -1;
                    break;
                case 10:
                    text = TextStrings.get(111);
                    queuedMessageIds[0] = -1;
                    break;
                case 11:
                    text = TextStrings.get(112);
                    queuedMessageIds[0] = target;
                    queuedMessageIds[1] = -1;
                    break;
                case 12:
                    text = TextStrings.get(113);
                    queuedMessageIds[0] = -1;
                    hintTimer = 3000;
                    break;
                case 13:
                    eventTarget = selectedSlot;
                    return;
                default:
                    text = "error";
                    break;
            }
        } else if (stage == 1) {
            // In stage 1 each step acts only when eventType holds the expected value and then
            // moves it on, so a step called out of order changes nothing but hintTimer.
            switch (step) {
                case 0:
                    text = TextStrings.get(114);
                    queuedMessageIds[0] = -1;
                    levelComplete = true;
                    break;
                case 1:
                    if (eventType != 0) {
                        return;
                    }
                    text = TextStrings.get(115);
                    queuedMessageIds[0] = -1;
                    eventType = 1;
                    break;
                // Step 13 with flag 1 clears the pointers and runs step 2.
                case 13:
                    if (flag != 1) {
                        return;
                    }
                    queuedMessageIds[0] = -1;
                    // fall through
                case 2:
                    if (eventType == 1) {
                        text = TextStrings.get(117);
                        hintTimer = 2500;
                        queuedMessageIds[0] = -1;
                        eventType = 2;
                    } else if (eventType == 2) {
                        text = TextStrings.get(118);
                        queuedMessageIds[0] = -1;
                        eventType = 3;
                    } else {
                        // Going from event 3 to 4 releases the frozen table by clearing its
                        // stepProgress.
                        if (eventType == 3) {
                            slots[eventTarget].stepProgress = 0;
                            eventType = 4;
                        }
                        return;
                    }
                    queuedMessageIds[0] = -1;
                    break;
                case 3:
                    if (eventType == 5) {
                        text = TextStrings.get(121);
                        queuedMessageIds[0] = -1;
                        break;
                    }
                    return;
                case 4:
                    if (eventType == 4) {
                        text = TextStrings.get(119);
                    } else {
                        if (eventType != 5) {
                            return;
                        }
                        text = TextStrings.get(120);
                    }
                    queuedMessageIds[0] = -1;
                    break;
                case 5:
                    // Going from event 4 to 5 releases tables 0 and 1 together.
                    if (eventType == 4) {
                        slots[0].stepProgress = 0;
                        slots[1].stepProgress = 0;
                        eventType = 5;
                        return;
                    }
                    if (eventType == 5) {
                        eventType = 6;
                    }
                    return;
                case 6:
                    if (eventType == 6) {
                        eventType = 7;
                        text = TextStrings.get(122);
                        queuedMessageIds[0] = -1;
                        break;
                    }
                    return;
                case 7:
                    if (eventType == 7) {
                        eventType = 8;
                        return;
                    }
                    if (eventType == 8) {
                        eventType = 9;
                        text = TextStrings.get(123);
                        queuedMessageIds[0] = -1;
                        break;
                    }
                    return;
                case 8:
                    if (eventType == 9) {
                        eventType = 10;
                        return;
                    }
                    if (eventType == 10) {
                        text = TextStrings.get(124);
                        // Event 11 starts tables 0 and 1 with 3000 of stepProgress.
                        slots[0].stepProgress = 3000;
                        slots[1].stepProgress = 3000;
                        eventType = 11;
                        queuedMessageIds[0] = -1;
                        break;
                    }
                    return;
                case 9:
                    if (eventType == 11) {
                        text = TextStrings.get(125);
                        queuedMessageIds[1] = -1;
                        break;
                    }
                    return;
                case 10:
                    if (eventType == 11) {
                        eventType = 12;
                        return;
                    }
                    if (eventType == 12) {
                        eventType = 13;
                        text = TextStrings.get(126);
                        queuedMessageIds[0] = -1;
                        break;
                    }
                    return;
                case 11:
                    return;
                case 12:
                    if (eventType == 13) {
                        eventType = 14;
                        return;
                    }
                    if (eventType == 14) {
                        text = TextStrings.get(127);
                        queuedMessageIds[0] = -1;
                        hintTimer = 3000;
                        break;
                    }
                    return;
                default:
                    text = "";
                    break;
            }
        } else {
            // In stage 2 every step shows the closing text for 3000 ms, after which update ends
            // the tutorial.
            text = TextStrings.get(128);
            queuedMessageIds[0] = -1;
            hintTimer = 3000;
        }

        message = text;
    }

    public static final void raiseCombo() {
        if (combo < maxCombo) {
            combo++;
        }
    }

    public static final void lowerCombo() {
        if (combo > 0) {
            combo--;
        }
    }

    /**
     * Starts the flicker timers of the visible orders and gives them the patience.
     */
    public static final void givePatienceToWaiting(int amount) {

        // A positive amount starts a 500 ms mode 1 flicker on every visible order; then each
        // visible order gains amount through gainPatience.
        if (amount > 0) {
            for (int a = 0; a < ordersQueue.size && a < maxSlots; a++) {
                slotTimers[a] = 500;
                slotMode = 1;
            }
        }

        for (int a = 0; a < ordersQueue.size && a < maxSlots; a++) {
            ((Order) ordersQueue.get(a)).gainPatience(amount);
        }
    }

    /**
     * Starts a 1000 ms floating text at position; update counts it down and paint raises it 20
     * pixels over that time.
     */
    public static final void showBubble(byte position, String line1, String line2, byte animName) {
        bubbleTimers[position][0] = 1000;
        bubbleTimers[position][1] = animName;
        bubbleTexts[position][0] = line1;
        bubbleTexts[position][1] = line2;
    }
}
