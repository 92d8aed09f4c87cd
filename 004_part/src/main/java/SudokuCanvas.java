/*
 * Runs a whole MIDP Sudoku game on one GameCanvas. run() paces a loop of about 60 ms per frame,
 * and each frame calls repaint and serviceRepaints so that paint() first turns key events into
 * edge bits in updateInput and then lets drawState() update and draw whatever the static state
 * number selects. changeState() performs the entry work of each state, while menus are driven by
 * the packed menuTable through setMenu, handleInput and goBack. Puzzle play keeps an off-screen
 * boardImage that refreshBoard either rebuilds or patches from the board's dirty and fading cell
 * lists, with boardState and actionMode choosing the input handling and hint effects. Images,
 * sounds and strings come from packed .dat files read through per-file offset tables, and much of
 * the loading is spread one piece per frame, keyed by stateTimer.
 */
import com.sprintpcs.media.Clip;
import com.sprintpcs.media.Player;
import com.sprintpcs.media.Vibrator;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.rms.RecordStore;

/**
 * The constructor passes false to GameCanvas, so key events still reach keyPressed, keyRepeated
 * and keyReleased, and Runnable lets run() act as the game loop. Most fields are static and are
 * read and written freely by the drawing helpers, the input code and the static helpers such as
 * drawSnow and sequenceDone.
 */
public final class SudokuCanvas extends GameCanvas implements Runnable {

    /** Color palette. Entry [18] is the background, [16] the highlight. */
    public static final int[] PALETTE = {16777215, 16752022, 13622169, 16739424, 11068282, 16768988, 16760505,
            8355711, 0, 6524457, 12396544, 13480104, 1214463, 7855479, 6579813, 5592405, 16221745, 10066329,
            1074035, 11912580, 14548992, 2398040, 1074326, 12044388};

    /**
     * Incremented once per pass of run()'s loop, paused passes included. Blinking effects test
     * (frameCount & 0xF) > 7, which is true for 8 frames out of every 16, so at 60 ms per frame a
     * prompt turns on and off about every half second.
     */
    public static long frameCount;
    /**
     * Per-state frame counter that changeState and showNotify reset to 0. drawDialog reads it as
     * typing progress at five characters per frame, drawOverlay as the scroll position of wide bar
     * texts, and drawTutorial step 22 parks it at 1000 once the board has been drawn.
     */
    public static int animFrame;

    /** Forces the next refreshBoard() to rebuild the board image. */
    private static boolean boardLocked = false;

    /**
     * When false, menuCount hides the last item of screen 1. When true, changeState(6) from the
     * menu goes to the prompt of state 17 instead of starting at once, and setMenu(1) places the
     * cursor on the last item.
     */
    public boolean canContinue;
    /**
     * When false, menuCount drops the last item of screen 33; when true, setMenu(33) opens with
     * the cursor on item 1.
     */
    public boolean hintsEnabled;
    /**
     * Set by setMenu and by every handled navigation key; drawMenu uses it to reload the
     * background on screen 78 and the font preview on screen 66 once per change, then clears it.
     */
    public boolean menuChanged;
    /**
     * Kept equal to themeIndex > 2 by drawThemeGrid. When true, drawGroup draws black grid lines
     * instead of the box overlay image, and drawCellState and drawSelection skip the overlay.
     */
    public boolean altPage;
    /**
     * Kept equal to themeIndex % 3 == 0. When true, cells get no fill color and numbers use
     * palettes 8, 9 and 10, and highlightCross and drawLinkedCells return at once because the
     * highlight colors would not differ.
     */
    public boolean compact = true;

    /**
     * Intro animation during state 1; enterState later reloads it from the win resource, and state
     * 8 plays it as a looping animation over the finished board. changeState(5) and changeState(9)
     * drop it.
     */
    public GameSprite titleSprites;
    public SpriteAnimator titleLayer;
    /**
     * Looping animation behind the main menu carousel, loaded lazily by drawPuzzleMenu and dropped
     * by enterState step 10 when a game starts.
     */
    public GameSprite extraSprites;
    public SpriteAnimator extraLayer;

    /**
     * Value of the URL-OPERATOR application property, or null when absent. State 20 treats null,
     * "NO" in any case and the empty string alike as no link and then shows only one soft key.
     */
    public static String operatorUrl;
    /**
     * False only when URL-OPERATOR equals "del" ignoring case; then the main menu skips its item
     * at index 4, both in handleInput's cursor moves and in drawPuzzleMenu's neighbor labels.
     */
    public static boolean operatorNotDel;
    /**
     * Chooses which page state 20 draws: false shows the logos and texts, true shows the
     * confirmation page whose confirm key sets the exit URI and quits.
     */
    public static boolean igpPageDone;
    /**
     * Both logo images are loaded by changeState(20) and set to null when state 20 goes back to
     * the menu.
     */
    public static Image gameloftLogo;
    public static Image visitLogo;

    /** Timestamp (ms) of the previous game-loop frame. */
    public static long lastTick;

    /** True while the app is in the background. */
    public static boolean paused;

    /**
     * While set, each paint raises blinkCount until it reaches 2, and then paint clears the flag.
     * State 8 reads it to record sound 0 as current instead of playing it.
     */
    public static boolean blinking = false;
    private static int blinkCount = 0;

    /**
     * Three rows of block sizes set in the constructor.
     */
    private int[][] sizeTable;

    /** Localized UI strings (loaded from /text.dat). */
    public String[] texts;

    /** Per-resource offset tables: resOffsets[resIndex][elementIndex]. */
    public int[][] resOffsets;

    /** Per-resource element counts. */
    public int[] resCounts;

    /**
     * The array index is the res argument of the loaders: 0 backgrounds, 1 sounds, 2 strings, 3
     * general sprites and images, 4 number fonts, 5 win animation. loadOffsets reads the header of
     * all six.
     */
    public static final String[] RESOURCE_FILES = {"/bg.dat", "/sound.dat", "/text.dat", "/res.dat", "/font.dat",
            "/win.dat"};

    /** Preloaded resource bytes; null means the element is read from the stream. */
    public byte[][] resData;

    /**
     * Keys held at the previous updateInput call; the difference to heldKeys yields justPressed.
     */
    public static int prevKeys = 0;
    /**
     * Keys that went down since the previous frame. Bits come from keyMask, so 0x810 means key 53
     * ('5') or key code -5, 0x80810 adds key code -6, 0x100000 is key code -7, 0x101 and 0x4002
     * are up and down (arrow or '2'/'8'), and 0x404 and 0x1008 are left and right (arrow or
     * '4'/'6').
     */
    public static int justPressed = 0;
    /**
     * keyPressed replaces the set with the new key alone, keyRepeated ORs into it, and updateInput
     * clears it one frame after a release; handleBoard reads it directly so held direction keys
     * keep moving the cursor.
     */
    public static int heldKeys = 0;
    /**
     * keyReleased copies heldKeys here; any nonzero value makes the next updateInput clear
     * heldKeys.
     */
    public static int releasedKeys = 0;
    /**
     * While set, paint returns right after updateInput without drawing. updateInput clears it on
     * its second call, so one frame is skipped, and because prevKeys is copied from heldKeys
     * meanwhile, keys held during the skip never show up in justPressed.
     */
    public static boolean suspendRender;
    /**
     * Counts suspended frames for updateInput: 0 on the first, then it resets and ends the
     * suspension.
     */
    private int holdCounter;
    /**
     * Top-level state dispatched by drawState; -1 ends run()'s loop. Setting it through
     * changeState keeps prevState, animFrame and inputLatched in step with the entry actions.
     */
    public static int state;
    /**
     * States 13, 14, 18 and 19 branch on it to decide which screen to return to or which text to
     * show.
     */
    public static int prevState;
    /**
     * Puzzle variant passed to board.generate. Mode 4 also relates both diagonals, mode 5 runs the
     * actionTable steps, mode 3 never shows wrong entries, mode 7 turns into mode 8 after its
     * first sweep, and modes 0 to 4 index the statistics arrays.
     */
    public static int mode = 1;
    /**
     * Shared step counter: the constructor sets -20 for loadLayers' first step, states 2, 6 and 11
     * add 10 per frame to drive loadLayers and enterState from 10 to 90, and state 14 uses it as a
     * frame count.
     */
    public int stateTimer;
    /**
     * Current tutorial step, an index into actionTable from 0 to 47; handleBoard raises it past 47
     * when the tutorial ends, after which dispatchAction returns at once.
     */
    public int actionId;
    /**
     * The single shared puzzle model; release() sets it to null before exit.
     */
    public static SudokuBoard board = new SudokuBoard();
    /**
     * Graphics of the paint call in progress, set at the start of every paint; the drawing helpers
     * draw through it and only make sense while paint runs.
     */
    public static Graphics gfx;
    /**
     * Off-screen 240x320 image holding the drawn board; refreshBoard builds it and then patches
     * changed cells into it through boardGfx, and most dialogs use it as their background.
     */
    public static Image boardImage;
    public static Graphics boardGfx;
    public Image bgImage;
    /**
     * Bits 0 to 6 start set. changeState(9) sets bit i + 7 for achievement rule i, so bits 7 to 14
     * unlock later items; drawMenu on screen 78 treats item n as locked while bit n is clear, and
     * pickBackground only picks unlocked backgrounds.
     */
    public static int unlockMask = 127;
    /**
     * Set by changeState(9) to rule index + 8 (8 to 13) for the first six achievement rules; state
     * 18 shows it with texts[158] and bonusStage - 5, so rule 2 gives 10 and the number 5.
     */
    public static int bonusStage;
    /**
     * Set to 1 or 2 for the last two achievement rules; state 18 shows texts[54] or texts[55]
     * after any bonusStage message has been confirmed.
     */
    public static int extraStage;
    /**
     * Indexed by mode 0 to 4 like the other statistics arrays; enterState increments it when a
     * fresh puzzle is generated, not when one is solved.
     */
    public int[] wonCounts;
    public int[] playCounts;
    public int[] bestTimes;
    public int[] timeTotals;
    public int[] sessionTimes;
    public int[] moveTotals;
    /**
     * Running mean of the percentage of cells that were correct on their first entry, updated per
     * solved puzzle in changeState(9).
     */
    public int[] avgPercent;
    /**
     * 0 means number keys enter digits directly and only arrows move; other values let '2', '4',
     * '6' and '8' move too. With 2, digits are chosen by cycling selDigit with left and right and
     * confirming with '5' or key code -5.
     */
    public byte controlScheme;
    public byte themeIndex;
    public byte numberFontStyle;
    /**
     * 0 means no background chosen (pickBackground alternates); n selects background n - 1, except
     * that pickBackground maps 3 back to 0.
     */
    public byte chosenBackground;
    public static GameSprite numberFont;
    public static GameSprite fontSprites;
    public static GameSprite dialogSprites;
    public static GameSprite textSprites;
    public static GameSprite hudSprites;
    public static GameSprite uiSprites;
    public static SpriteAnimator cursorLayer;
    public static GameSprite panelSprites;
    public static SpriteAnimator panelLayer;
    /**
     * Body text of the dialog panel; '^' characters split lines, as setupCreditLine shows when
     * laying out text.
     */
    public String noteText;
    /**
     * Text typed into the speech bubble by drawDialog; null hides the bubble.
     */
    public String dialogText;
    /**
     * Set by showNotify when it interrupts the banner of state 14 late in its run, so state 14
     * redraws the menu underneath once before continuing.
     */
    public static boolean pendingDraw;
    /**
     * Chosen on the start screen of state 4; playSound does nothing while it is false.
     */
    public static boolean audioOn;
    public static boolean vibrateOn = false;
    /**
     * drawCursor outlines the cursor's row and column only when this is set; menu 93 shows it as
     * option 0 for true and 1 for false.
     */
    public static boolean rowColumnOutline;
    public static boolean autoHint = false;
    /**
     * Needed for the automatic hint outline (together with autoHint); when false, menu 57 hides its
     * last item.
     */
    public static boolean hintsAllowed;
    /**
     * In play, enables the '*' key that opens the hint menu and the "*:" label in the bottom bar.
     * drawPuzzleMenu also reuses it as the scroll direction of a wide label, true meaning
     * leftwards.
     */
    public static boolean boardHints;
    /**
     * Enables note entry with the '#' key (bit 0x40000) and its "#:" label in the bottom bar.
     */
    public static boolean penMode;
    /**
     * While true, key code -6 in state 7 opens the pause menu and showNotify pauses the game; the
     * check sweep and results clear it.
     */
    public static boolean boardActive;
    /**
     * True when the decremented launches counter went below zero; pickBackground then uses
     * background 0 until enterState clears the flag.
     */
    public static boolean firstRun;
    public static boolean fromGame;
    public static boolean secretFound;
    /**
     * 0 in normal use, -1 after asking for candidates on a given cell and -2 when points are
     * short; drawOptionList picks texts[133], texts[155] or the cursor's description from it.
     */
    public static int hintResult;
    public static int launches;

    /** Pairs of (mode, minutes limit); 0 minutes means no limit. */
    public static final int[] achievementRules = {5, 0, 0, 0, 1, 15, 2, 30, 3, 45, 4, 0, 2, 0, 3, 0};
    /**
     * One-byte record body holding secretFound as 1 or 0.
     */
    public static byte[] saveBuf = new byte[1];

    /**
     * Menu definitions. Entry [screen] holds the item count (low byte), the parent
     * screen and parent cursor; the following entries hold the item text index,
     * target screen and option values.
     */
    public static int[] menuTable = {0, 11, 6956, 6957, 88, 8625, 25792, 12334, 10303, 56, 47, 107, 62, 9, 60, 44,
            159, 130, 14638, 135, 199, 42, 47, 3, 48, 49, 50, 261, 51, 65588, 131125, 196662, 262199, 131330, 458930,
            458814, 3, 57, 58, 59, 327937, 704643135, 5, 51, 52, 53, 54, 55, 262408, 16449, 16960, 21631, 23996,
            25281, 19289, 135, 199, 199942, 60, 16449, 16960, 21631, 23996, 25281, 77825, 603979902, 143361,
            1140850812, 6, 81, 81, 81, 81, 81, 81, 405506, 90, 20059, 84737, 1342177386, 2, 0, 208897, 1442840701, 6,
            128, 128, 128, 128, 128, 128, 274433, 1593835714, 2, 136, 137, 339969, 1593835715, 0, 0};
    /**
     * Index of the current screen's header in menuTable.
     */
    public static int screenId;
    /**
     * Screen shown before the last setMenu; goBack's parent lookup does not use it, but a header
     * with no items returns to it and state 14 reads it to choose its banner text.
     */
    public static int prevScreen;
    /**
     * Item index on the current screen; handleInput wraps it modulo itemCount.
     */
    public static int cursor;
    /**
     * Option index within the selected item's option list, wrapped modulo the option count.
     */
    public static int selItem;
    /**
     * Item count of the current screen after menuCount removed hidden items.
     */
    public static int itemCount;
    /**
     * Set by setMenu for screens 1, 75, 27, 33 and for 48 in state 5; in state 5 it selects the
     * carousel of drawPuzzleMenu over the list of drawMenu, and leaving such a screen plays sound
     * 5.
     */
    public static boolean menuActive = true;
    /**
     * True for screens 64, 40, 93 and 98, which drawMenu draws without the board preview and with
     * the status line near the top.
     */
    public boolean noGrid;

    /** Key sequence that unlocks the full-version link. */
    public static final int[] cheatKeys = {1024, 16384, 512, 8192, 16384};
    public static int cheatIndex;
    /**
     * Line length used by drawUpgradeUrl to wrap the upgrade link.
     */
    public static int charsPerLine = 15;
    public String titleText;
    public String statusText;
    public String[] menuTexts;
    public String[] menuSubTexts;
    public boolean redraw;
    public boolean redrawHeader;
    /**
     * Menu and option drawn last by drawMenu; setMenuItem compares against them, and -1 makes the
     * next setMenuItem call redraw.
     */
    public int menuId;
    public int menuSel;
    /**
     * drawPuzzleMenu sets it to -8 or 8 when the carousel moves and halves it each frame, 8, 4, 2,
     * 1, 0, so each slide lasts four frames; while it is above 4 or below -4 the labels still
     * center on the previous item.
     */
    public int slideOffset;
    /**
     * Loaded from board.loadGrid(0, 0); for the theme preview a positive entry marks a given, and
     * otherwise its low five bits are the digit the preview expects.
     */
    public short[][] noteGrid;
    /**
     * Loaded from board.loadGrid(51, 0); drawThemeGrid swaps it in as board.values while drawing
     * the preview board.
     */
    public short[][] previewGrid;
    /**
     * Cursor column and row, 0 to 8, used as the first and second index of every board array.
     */
    public static int selCol;
    public static int selRow;
    /**
     * Top-left pixel of the grid; drawCursor outlines 220 pixel strips starting here.
     */
    public static int gridX;
    public static int gridY;
    /**
     * Frame counter of the current board animation: 3 at the start of a cursor slide and 1 or 2
     * during the check sweep.
     */
    public int animTicks;
    /**
     * Direction of the last cursor move, -1, 0 or 1 per axis; drawLinkedCells and the slide
     * animation derive the previous cell from it.
     */
    public byte dirX;
    public byte dirY;
    public int lastCol;
    public int lastRow;
    /**
     * Last value passed to setCell; -10000 marks "nothing to redraw as notes" for refreshBoard.
     */
    public int lastValue;
    /**
     * Digit 0 to 9 picked with left and right in control scheme 2; setBoardState(1) resets it to
     * 5.
     */
    public byte selDigit;
    /**
     * Pixel left edges of the nine columns and tops of the nine rows, filled by loadLayers from
     * gridX and gridY.
     */
    public short[] colX;
    public short[] rowY;
    /**
     * Sub-state of the board screen; setBoardState documents the values and runs their entry
     * actions.
     */
    public static int boardState;
    /**
     * Index of the background in use, set by pickBackground or drawBackground; also picks
     * drawCursor's color from themeColors.
     */
    public int bgIndex;
    /**
     * Hint currency: enterState sets 20, 10, 0, 100 or 40 by mode, and the hint menu charges 2, 4
     * or 10 for its three items.
     */
    public static int points;
    /**
     * Hint in progress: 0 none, 1 candidate list, 2 reveal of a random empty cell, 3 check sweep
     * over the board; run() only counts play time while it is 0.
     */
    public static int actionMode;
    /**
     * Set when the board had error marks at the moment the check was requested from menu 83; check
     * state 9 then shows a failure text instead of running board.checkSolution.
     */
    public static boolean hadError;
    /**
     * Play time in milliseconds, advanced by run() in states 7 and 16 while no hint runs; the HUD
     * shows it and drawHud ends the session at 91000.
     */
    public static long timerVal;
    public int moveCount;
    /**
     * 81 flags in three ints, bit col*9+row, recording cells that already received a value;
     * setCell uses it so correctCount counts only first entries.
     */
    public int[] filledBits;
    /**
     * Empty cells of the puzzle when it started, the divisor of the correct-entry percentage.
     */
    public int cellTotal;
    public int correctCount;
    /**
     * Requests one board.findHint call from refreshBoard when autoHint and hintsAllowed are both
     * set.
     */
    public boolean dirtyBoard;
    /**
     * Set by setCell; setBoardState(1) turns it into dirtyBoard so the automatic hint is searched
     * again after a change.
     */
    public boolean cellChanged;

    /** Tutorial text per step: low byte text index, second byte alternate text, -1 none. */
    public static final int[] actionTable = {0, 1, 2, -1, 3, 4, 5, 6, 7, 8, 9, 10, -1, 11, 12, 13, 14, 15, 16, 17, 18,
            19, 19, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29, 10014, -1, 31, 10272, -1, 41, 163, 33, 163, 34, -1, 35, 36,
            37, 38};
    /**
     * Remembers that tutorial step 39 or 41 has been entered once, so entering it again jumps
     * ahead.
     */
    public boolean actionFlag;
    public boolean recentAction;
    /**
     * True while check state 9 shows the outcome of board.checkSolution; cleared when that message
     * is confirmed.
     */
    public boolean showingResult;
    /**
     * 4 is normal digit entry; 0 to 3 are the four note slots, advanced by setBoardState(8) after
     * each note.
     */
    public int insertMode;
    /**
     * Undo marker: 0 none, 1 a move can be undone, 2 the last undo can be reversed; drawOverlay
     * shows icon 72 or 73 accordingly.
     */
    public int pendingMove;
    public int pendCol;
    public int pendRow;
    /**
     * Cell and value saved by markSelection before a change, swapped with the current value on
     * each undo.
     */
    public int pendVal;
    public String hintText;
    /**
     * Counts 40 frames down and back during the check sweep; drawOverlay shows texts[61] at 39 and
     * clears it at 20 to make it blink.
     */
    public int flashTimer;
    /**
     * Frame counter for hint and entry animations: the reveal hint ends at 39 and an entry
     * animation ends after 27 idle frames.
     */
    public static long idleTicks;

    /** Widths of the ten board grid lines. */
    public static final int[] lineWidths = {3, 1, 1, 3, 1, 1, 3, 1, 1, 3};
    /**
     * Character argument of drawDialog, which selects panelLayer animation 2*slot while typing and
     * 2*slot+1 afterwards.
     */
    public static int SLOT_0 = 0;
    public static int SLOT_1 = 1;
    public static int SLOT_2 = 2;
    public static int SLOT_3 = 3;
    /**
     * Layout argument of drawDialog: PANEL_1 is the hint panel that moves to the top when the
     * cursor row is past 3, PANEL_2 highlights the cursor row of a list, PANEL_3 drops the text
     * panel, and PANEL_4 and PANEL_5 place the tutorial bubble differently.
     */
    public static int PANEL_0 = 0;
    public static int PANEL_1 = 1;
    public static int PANEL_2 = 2;
    public static int PANEL_3 = 3;
    public static int PANEL_4 = 4;
    public static int PANEL_5 = 5;
    /**
     * Set by clearKeys when it swallows a key press and by drawDialog once the bubble text is
     * fully shown; while set, clearKeys lets key presses through.
     */
    public boolean inputLatched;
    /**
     * Box frame image from resource 3, drawn at each box's top-left minus 2 pixels.
     */
    public Image gridOverlay;
    /**
     * Indexed by bgIndex in drawCursor to color the row and column outline.
     */
    public static int[] themeColors = {12169983, 16252786, 16734720, 9938908, 14572308, 16771704, 15576159,
            15576159, 14927682, 14869595, 10919935, 16050276, 14536535};
    /**
     * Opening size of the pause menu: drawPauseMenu clips it to 60*timerStep by 80*timerStep
     * pixels, so 4 is fully open and 0 is closed.
     */
    public static int timerStep;
    /**
     * drawCellGroup styles: HL_NONE and HL_RED show the block's solution digits (HL_RED also
     * outlines the block in red), HL_GREEN outlines the first box red and the block green and
     * marks a digit, HL_SILENT marks without the block outline.
     */
    public static int HL_NONE = 0;
    public static int HL_RED = 1;
    public static int HL_GREEN = 2;
    public static int HL_SILENT = 3;
    /**
     * Play time at which a timed tutorial step began; handleBoard advances such a step 3000 ms
     * later.
     */
    public long stampMs;
    /**
     * Position, fall speed, drift and flag of each of the 100 confetti pieces drawn by drawSnow.
     */
    private static int[] snowX;
    private static int[] snowY;
    private static int[] snowSpeed;
    private static int[] snowDrift;
    private static byte[] snowFlag;
    /**
     * Sideways shift added to all confetti each frame, -1 or 1, redrawn when windTimer runs out.
     */
    private static int windDir;
    private static int windTimer;
    /**
     * False until drawSnow has created the pieces; resetGame and the leave of state 8 clear it so
     * the next use starts fresh.
     */
    private static boolean snowReady = false;
    public static boolean snowMoving = true;
    /**
     * Per-character data of the credits page: glyph, resting x, y and current x; creditCount
     * characters are in use.
     */
    public static char[] creditChars;
    public static int[] creditTargetX;
    public static int[] creditY;
    public static int[] creditPosX;
    public static int creditCount;
    /**
     * Index of the character that starts farthest away, which arrives last and decides when the
     * page is complete.
     */
    public static int creditLast;
    public boolean creditsStarted;
    public boolean creditLineReady;
    public static long lastInputMs;
    /**
     * Shared counter: frames left on the current credits page, and the x position of a scrolling
     * main menu label.
     */
    public static long animX;
    /**
     * Start and end positions of the text lines of a credits page, two entries per line.
     */
    public int[] creditMarks;
    public static int creditLine;
    public static int creditLineCount;
    /**
     * Clip index playing now, -1 for none.
     */
    public static int currentSound;
    public static int musicLoops;
    /**
     * Ten MIDI clips loaded by loadSounds; an entry stays null when creating its Clip failed, and
     * playSound skips it.
     */
    private static Clip[] clips = new Clip[10];
    public static Random random = new Random();

    public SudokuCanvas() {
        // false keeps key events delivered to the key callbacks.
        super(false);
        sizeTable = new int[][] {
            {128, 512, 512, 512, 512},
            {2048, 2048, 2048, 4096, 4096, 4096},
            {32768, 32768, 8192}
        };
        resOffsets = new int[6][];
        resCounts = new int[6];
        resData = new byte[][] {null, null, null, null, null, null, null};
        stateTimer = 0;
        wonCounts = new int[5];
        playCounts = new int[5];
        bestTimes = new int[5];
        timeTotals = new int[5];
        sessionTimes = new int[5];
        moveTotals = new int[5];
        avgPercent = new int[5];
        controlScheme = 0;
        themeIndex = 0;
        numberFontStyle = 0;
        chosenBackground = 0;
        titleText = new String();
        statusText = new String();
        redraw = true;
        menuId = -1;
        menuSel = -1;
        colX = new short[9];
        rowY = new short[9];
        moveCount = 0;
        filledBits = new int[]{0, 0, 0};
        cellTotal = 0;
        correctCount = 0;
        dirtyBoard = false;
        cellChanged = false;
        pendingMove = 0;
        creditMarks = new int[20];
        // GloftPSDKd.instance is the running MIDlet, whose application properties hold the
        // operator link.
        operatorUrl = GloftPSDKd.instance.getAppProperty("URL-OPERATOR");
        operatorNotDel = operatorUrl == null || operatorUrl.toLowerCase().compareTo("del") != 0;
        setFullScreenMode(true);
        // Reads the saved flag so secretFound is known before the first menu.
        syncSave(false);
        // -20 makes the first loadLayers call in state 1 load offsets, strings and the intro
        // animation.
        stateTimer = -20;
        // launches starts at 0, so firstRun is true unless launches was raised before this
        // constructor runs; loadLayers later resets it to 0.
        launches--;
        firstRun = launches < 0;
    }

    /** Main game loop: one frame about every 60 ms until the state becomes -1. */
    public final void run() {
        // The canvas becomes visible before the loop so paint calls start arriving.
        Display.getDisplay(GloftPSDKd.instance).setCurrent(this);
        lastTick = System.currentTimeMillis();
        // State 1 is the intro animation that loads the first resources.
        state = 1;

        while (state != -1)
        {
            if (paused)
            {
                Thread.yield();
            }
            // Play time only advances in states 7 and 16 while no hint action runs; a frame that
            // took 65 ms adds 65 ms to timerVal.
            if ((state == 7 || state == 16) && actionMode == 0 && !paused)
                timerVal = timerVal + (System.currentTimeMillis() - lastTick);

            // Taken after the time was added, so the next frame measures only its own length.
            lastTick = System.currentTimeMillis();
            frameCount++;

            // While paused the loop sleeps 10 ms per pass and skips painting, so no state code
            // runs in the background.
            if (paused)
            {
                try
                {
                    Thread.sleep(10L);
                    continue;
                }
                catch (Exception ex1) { continue; }
            }

            // serviceRepaints makes paint run before the wait below, so each pass is exactly one
            // update and draw.
            repaint();
            serviceRepaints();
            try
            {
                // Busy-waits with yields until 60 ms have passed since the frame started, capping
                // the loop at about 16 frames per second; longer frames are not shortened.
                while (System.currentTimeMillis() - lastTick < 60L) {
                    Thread.yield();
                }
            }
            catch (Exception ex1) { }
        }

        // Resources are dropped and the display cleared before the MIDlet quits.
        if (state == -1) {
            release();
            Display.getDisplay(GloftPSDKd.instance).setCurrent(null);
        }
        GloftPSDKd.quitApp();
    }

    public final void paint(Graphics g)
    {
        // blinking lasts for two painted frames.
        if (blinking && blinkCount < 2)
            blinkCount++;

        if (blinkCount == 2)
            blinking = false;

        // Also covers paints requested while hideNotify has paused the game.
        if (paused)
            return;

        gfx = g;
        // Input must be turned into justPressed before any state code runs, so every state sees
        // the same edges for one frame.
        updateInput();
        if (suspendRender)
            return;
        // handleSoftKeys runs after drawing so the soft key presses are seen by the state code
        // before being released.
        drawState();
        handleSoftKeys();
    }

    /** Pauses the game and stops any playing sound. */
    public final void hideNotify() {
        // Clearing the key sets stops keys held at the moment of hiding from acting after the
        // return.
        paused = true;
        justPressed = 0;
        heldKeys = 0;
        if (audioOn && currentSound >= 0) {
            stopAll();
        }
        if (audioOn)
        {
            try
            {
                // The short sleep gives the player time to stop before the game thread goes on.
                Thread.sleep(50L);
                return;
            }
            catch (Exception ex1) { return; }
        }
    }

    /** Forces a full redraw and resumes the game. */
    public final void showNotify()
    {
        if (audioOn)
        {
            try
            {
                Thread.sleep(50L);
            }
            catch (Exception ex1) { }
        }
        redraw = true;
        redrawHeader = true;
        animFrame = 0;
        // Skips the first frame after returning, and clears the key edges of that frame.
        suspendRender = true;
        // State 14 with stateTimer above 1 is its blinking banner; the menu under it must be drawn
        // again.
        if (state == 14 && stateTimer > 1) {
            pendingDraw = true;
        }
        // Resetting lastTick keeps the time spent hidden out of timerVal.
        lastTick = System.currentTimeMillis();
        // 4 makes the pause menu appear fully open at once.
        timerStep = 4;
        justPressed = 0;
        heldKeys = 0;
        // Returning during play, from a pause screen or from the pause animation always lands on
        // the pause menu of screen 13.
        if ((state == 7 && boardActive) || state == 10 || (state == 19 && fromGame))
        {
            setMenu(13);
            changeState(10);
        }
        // Only a real return from hideNotify restarts the menu music; other states keep their own
        // cursor.
        if (menuActive && state != 15 && state != 26 && state != 27)
        {
            cursor = 0;
            if (paused) playSound(1);
        }
        paused = false;
    }

    /** Loads the localized strings from /text.dat. */
    public final int loadStrings(int ignored)
    {
        try
        {
            // The String class only serves to reach getResourceAsStream. The file holds one
            // unsigned byte with the count, then that many readUTF strings, each a two-byte length
            // and modified UTF-8 bytes.
            DataInputStream dis = new DataInputStream("".getClass().getResourceAsStream("/text.dat"));

            int count = dis.read() & 0xFF;
            // An old table is released first so both tables are never held at once on a small
            // heap.
            if (texts != null)
            {
                for (int k = 0; k < count; k++)
                    texts[k] = null;
                texts = null;
                System.gc();
                Thread.yield();
            }
            texts = new String[count];
            for (int k = 0; k < count; k++)
            {
                texts[k] = dis.readUTF();
            }
            dis.close();
        }
        catch (Exception ex)
        {
            System.out.println(ex + ": Error while loading string");
        }
        // Version string substitution
        int hashIdx;
        // Only the first '#' is replaced; without one the text stays unchanged.
        if ((hashIdx = texts[138].indexOf("#")) >= 0)
            texts[138] = texts[138].substring(0, hashIdx) + "1.0.3" + texts[138].substring(hashIdx + 1);
        return 0;
    }

    /** Loads a whole resource file into memory, unless already loaded. */
    public final void loadResource(int index)
    {
        if (resData[index] == null)
        {
            try
            {
                InputStream is = getClass().getResourceAsStream(RESOURCE_FILES[index]);
                // The whole file, header included, goes into a buffer of fixed size; other indices
                // get no buffer here.
                if (index == 3) resData[index] = new byte[76800];
                else if (index == 0) resData[index] = new byte[102400];
                is.read(resData[index]);
                is.close();
                return;
            }
            catch (Exception ex) { return; }
        }
    }

    /** Drops a loaded resource file from memory. */
    public final void unloadResource(int index)
    {
        resData[index] = null;
        System.gc();
    }

    /** Loads one element of a resource file into the given sprite. */
    public final void loadSpriteSet(int index, GameSprite target, int res)
    {
        // Resource 3 is always brought into memory first, so its elements are cut from the cached
        // bytes.
        if (res == 3)
        {
            loadResource(3);
        }
        if (resData[res] != null)
        {
            // The element starts after the count and offset table: with 10 elements the header
            // takes 2 + 40 bytes, so an element at offset 100 begins at byte 142.
            target.load(resData[res], 2 + resCounts[res] * 4 + resOffsets[res][index]);
            return;
        }
        // Files not cached are read element by element from a fresh stream.
        target.load(readChunk(index, res), 0);
    }

    /** Loads one image from a resource file; (2, 0) is a plain white screen. */
    public final Image loadImage(int index, int res)
    {
        Image image = null;
        // Background 2 is not stored in the file; this case builds a 240x320 white image in its
        // place.
        if (index == 2 && res == 0)
        {
            Image white = Image.createImage(240, 320);
            Graphics g = white.getGraphics();
            g.setColor(16777215);
            g.fillRect(0, 0, 240, 320);
            return white;
        }
        // Because background 2 is synthesized, later background indices are one lower in the file,
        // so background 3 reads element 2.
        if (index > 2)
            if (res == 0) index--;
        try
        {
            if (resData[res] != null)
            {
                // The element length is the difference to the next offset.
                image = Image.createImage(resData[res],
                    2 + resCounts[res] * 4 + resOffsets[res][index], resOffsets[res][index + 1] - resOffsets[res][index]);
            }
            else
            {
                byte[] chunk;
                image = Image.createImage(chunk = readChunk(index, res), 0, chunk.length);
            }
        }
        catch (Exception ex) { ex.printStackTrace(); }
        return image;
    }

    /**
     * Reads the offset table of every resource file:
     * a 2-byte little-endian count followed by 4-byte little-endian offsets.
     */
    public final void loadOffsets()
    {
        for (int ri = 0; ri < 6; ri++)
        {
            String resName = RESOURCE_FILES[ri];
            try
            {
                InputStream is = getClass().getResourceAsStream(resName);
                byte[] hdr = new byte[2];
                is.read(hdr);
                // Little-endian count: bytes 0x0A and 0x00 give 10 elements.
                resCounts[ri] = (hdr[0] & 0xFF) | ((hdr[1] & 0xFF) << 8);

                // Each offset is four little-endian bytes read in order; any read failure leaves
                // this file's table incomplete and moves on to the next file.
                resOffsets[ri] = new int[resCounts[ri]];
                byte[] ob = new byte[4];
                for (int oi = 0; oi < resCounts[ri]; oi++)
                {
                    is.read(ob);
                    resOffsets[ri][oi] = (ob[0] & 0xFF) | ((ob[1] & 0xFF) << 8)
                                       | ((ob[2] & 0xFF) << 16) | ((ob[3] & 0xFF) << 24);
                }
                is.close();
                System.gc();
            }
            catch (Exception ex) { }
        }
    }

    /** Reads a single element's bytes from a resource file. */
    public final byte[] readChunk(int index, int res)
    {
        byte[] chunk = null;
        InputStream is;
        try
        {
            is = getClass().getResourceAsStream(RESOURCE_FILES[res]);

            // Skip the header (element count + offset table) and the preceding elements
            is.skip(2 + resCounts[res] * 4 + resOffsets[res][index]);

            // The element length is the next offset minus this one, so index must be below the
            // last table entry.
            chunk = new byte[resOffsets[res][index + 1] - resOffsets[res][index]];
            is.read(chunk);
            is.close();
        }
        catch (Exception ex) { }
        System.gc();
        return chunk;
    }

    public final void keyPressed(int keyCode)
    {
        // A press replaces the whole set, so only the newest key counts as held.
        heldKeys = keyMask(keyCode);
    }

    public final void keyRepeated(int keyCode)
    {
        // Repeats add the key back in case a release cleared it.
        heldKeys |= keyMask(keyCode);
    }

    public final void keyReleased(int keyCode)
    {
        // The released set is not cleared here; updateInput does it at the next frame so the press
        // is seen at least once.
        releasedKeys = heldKeys;
    }

    /** Computes the keys pressed since the previous frame. */
    private final void updateInput()
    {
        if (suspendRender)
        {
            // Copying heldKeys here makes justPressed zero during the skipped frame, so presses in
            // that frame are dropped.
            prevKeys = heldKeys;
            if (holdCounter >= 1)
            {
                holdCounter = 0;
                suspendRender = false;
            } else
            {
                holdCounter++;
            }
        }
        // Only bits that were clear last frame and are set now count as pressed: prev 0 and held
        // 16 give 16, and the next frame with held still 16 gives 0.
        justPressed = ~prevKeys & heldKeys;
        if (releasedKeys != 0) {
            // A release seen during this frame clears all held keys only after justPressed was
            // computed, so a tap shorter than a frame still registers.
            heldKeys = 0;
        }
        releasedKeys = 0;
        prevKeys = heldKeys;
    }

    /** Soft keys get no release event on some handsets; release them after one frame. */
    private final void handleSoftKeys()
    {
        // 0x80000 and 0x100000 are the bits keyMask gives key codes -6 and -7.
        if ((heldKeys & 0x80000) != 0)
            keyReleased(-6);
        if ((heldKeys & 0x100000) != 0)
            keyReleased(-7);
    }

    private final int keyMask(int kc)
    {
        // Arrow and select codes -1 to -5 map to bits 1 to 16, number keys '1' to '9' (codes 49 to
        // 57) to bits 128 to 32768, '0' to 65536, '*' to 131072, '#' to 262144, and key codes -6,
        // -7 and -8 to the top three bits; anything else gives 0.
        switch (kc)
        {
        case -8:
            return 2097152;
        case -7:
            return 1048576;
        case -6:
            return 524288;
        case -5:
            return 16;
        case -4:
            return 8;
        case -3:
            return 4;
        case -2:
            return 2;
        case -1:
            return 1;
        case 35:
            return 262144;
        case 42:
            return 131072;
        case 48:
            return 65536;
        case 49:
            return 128;
        case 50:
            return 256;
        case 51:
            return 512;
        case 52:
            return 1024;
        case 53:
            return 2048;
        case 54:
            return 4096;
        case 55:
            return 8192;
        case 56:
            return 16384;
        case 57:
            return 32768;
        }
        return 0;
    }

    /** Returns the digit 1-9 of the highest pressed number key. */
    public final byte pressedDigit()
    {
        byte digit = 0;
        // Dividing by 128 moves key '1' to bit 0, so the count of shifts is the highest key
        // pressed: '5' gives 2048/128 = 16, which takes five shifts. With '2' and '4' together,
        // (256 + 1024)/128 = 10 takes four shifts and gives 4.
        for (int i = (justPressed & 0xFF80) / 128; i != 0; i >>= 1)
        {
            digit++;
        }
        return digit;
    }

    /** Updates and draws the current state. */
    private final void drawState()
    {
        try {
        // Each case updates and draws one frame of its state; most read justPressed once and call
        // changeState to leave.
        switch (state)
        {
            case 1:
                loadLayers();
                // Until frame 39 the intro animation plays; stateTimer -15 then keeps the next
                // loadLayers calls from repeating the -20 or -10 steps.
                if (titleLayer.frame < 39)
                {
                    gfx.setColor(0);
                    gfx.fillRect(0, 0, 240, 320);
                    titleLayer.update(0, 0, 0, true);
                    stateTimer = -15;
                    return;
                }
                titleSprites = null;
                titleLayer = null;
                System.gc();
                // -10 makes loadLayers, called first thing in state 4, set up the grid positions,
                // cursor sprites and fonts once.
                stateTimer = -10;
                changeState(4);
                return;
            case 2:
                // Ten frames, stateTimer 0 to 90, each calling loadLayers for one loading step
                // while the countdown shows stateTimer/10 digits.
                if (stateTimer < 100)
                {
                    loadLayers();
                    drawCountdown();
                    stateTimer += 10;
                    return;
                }
                changeState(5);
                return;
            case 4:
                loadLayers();
                // Resetting to 0 after the one -10 load step keeps loadLayers idle while this
                // screen waits.
                stateTimer = 0;
                gfx.setColor(PALETTE[18]);
                gfx.setClip(0, 0, 240, 320);
                gfx.fillRect(0, 0, 240, 320);
                fontSprites.drawTextBlock(gfx, texts[121], 120, 140, 3);
                drawSoftKeys(gfx, texts[79], texts[78]);
                // 0x180810 accepts key '5', key code -5, -6 or -7; only -7, outside 0x80810,
                // leaves the sound off.
                if ((justPressed & 0x180810) != 0)
                {
                    if ((justPressed & 0x80810) != 0)
                    {
                        audioOn = true;
                    }
                    currentSound = -1;
                    heldKeys = 0;
                    justPressed = 0;
                    boardGfx = null;
                    setMenu(1);
                    changeState(2);
                }
                return;
            case 5:
                if (boardImage != null)
                {
                    boardImage = null;
                    System.gc();
                }
                handleInput();
                // handleInput may have changed state already, and then the menu of state 5 must
                // not be drawn.
                if (state == 5)
                {
                    // Screens that set menuActive use the carousel; the others draw as lists
                    // through setMenuItem and drawMenu.
                    if (!menuActive)
                    {
                        setMenuItem(screenId, selItem);
                        drawMenu();
                        return;
                    }
                    drawPuzzleMenu();
                }
                return;
            case 6:
            case 11:
                fromGame = true;
                // enterState runs a loading step at stateTimer 10 to 70; only state 6 generates a
                // new puzzle, state 11 keeps the current one.
                if (stateTimer < 100)
                {
                    drawCountdown();
                    enterState(state == 6);
                    stateTimer += 10;
                    return;
                }
                board.mode = mode;
                // State 11 outside mode 4 goes straight to play; mode 5 starts play in tutorial
                // board state 10; the rest show the puzzle dialog of state 12 first.
                if (state != 6 && mode != 4)
                {
                    changeState(7);
                    return;
                }
                if (mode == 5)
                {
                    changeState(7);
                    setBoardState(10);
                    return;
                }
                changeState(12);
                return;
            case 7:
                // Only key code -6 pressed alone, and only while the board accepts it, opens the
                // pause menu through the opening animation of state 19.
                if (justPressed == 524288 && boardActive)
                {
                    prevScreen = 0;
                    setMenu(13);
                    if (screenId == 13) changeState(19);
                    else changeState(10);
                }
                updateBoardLogic();
                // No empty cell left means the puzzle is complete and state 8 takes over.
                if (board.emptyCount == 0)
                    changeState(8);
                // '*' opens the hint menu, or menu 83 in modes 6 and 7, unless a candidate hint is
                // shown or the check sweep is running.
                if (boardHints && actionMode != 1 && (justPressed & 0x20000) != 0 &&
                    (actionMode != 3 || boardState != 7))
                {
                    if (mode != 6 && mode != 7) setMenu(23);
                    else setMenu(83);
                    changeState(10);
                }
                return;
            case 8:
                board.hintCell = -1;
                // While the check sweep of board state 7 runs, only board logic is updated; its
                // switch to 1 starts the sound once.
                if (boardState == 7)
                {
                    updateBoardLogic();
                    if (boardState == 1)
                    {
                        if (!blinking) playSound(0);
                        else currentSound = 0;
                        idleTicks = 0L;
                    }
                    return;
                }
                if (boardState == 1)
                {
                    if (blinking) currentSound = 0;
                    gfx.setClip(0, 0, 240, 320);
                    gfx.drawImage(boardImage, 0, 0, 20);
                    if (mode != 6)
                    {
                        drawSnow(gfx);
                        titleLayer.update(0, 0, 0, true);
                    }
                    drawHud();
                    // The center label blinks, drawn for 8 of every 16 frames.
                    if ((frameCount & 0xFL) > 7L) drawButtons(null, null, null, false);
                    else drawButtons(null, texts[100], null, false);
                    // Key '5' or code -5 leaves for the exit screen, and confetti is rebuilt on
                    // its next use.
                    if ((justPressed & 0x810) != 0)
                    {
                        snowReady = false;
                        changeState(26);
                        return;
                    }
                }
                return;
            case 9:
                try
                {
                    if (mode != 6)
                    {
                        clearKeys();
                        drawDialog(bgImage, noteText, SLOT_0, PANEL_0);
                        drawSoftKeys(gfx, null, texts[103]);
                        if (noteText != null)
                        {
                            // Labels line up with the lines of noteText: time, moves and correct
                            // percentage, one label every four '^' separators.
                            String labels = texts[82] + "^^" + "^^" + texts[117] + "^^" + "^^" + texts[119];
                            fontSprites.selectPalette(8);
                            fontSprites.drawText(gfx, labels, 8, 170, 20);
                            fontSprites.selectPalette(0);
                        }
                    }
                }
                catch (Exception ex) { }
                // Mode 6 skips the result and continues at once.
                if ((justPressed & 0x80810) == 0 && mode != 6)
                    return;
                changeState(18);
                return;
            case 10:
                // In mode 3 the hint menu shows only texts[120] and any key returns to play.
                if (screenId == 23 && mode == 3)
                {
                    clearKeys();
                    dialogText = texts[120];
                    drawDialog(boardImage, null, SLOT_2, PANEL_0);
                    if (justPressed != 0) changeState(7);
                    return;
                }
                handleInput();
                // handleInput may already have left state 10 for another screen.
                if (state != 10)
                    return;
                if (screenId == 23)
                {
                    drawOptionList();
                } else if (screenId == 83)
                {
                    dialogText = mode == 7 ? texts[181] : texts[94];
                    drawDialog(boardImage, null, SLOT_2, PANEL_3);
                    drawSoftKeys(gfx, texts[79], texts[78]);
                    // Confirming menu 83 requests the check: hadError records whether any cell was
                    // marked wrong, and board state 9 shows the outcome.
                    if ((justPressed & 0x80810) != 0)
                    {
                        board.checkState = 0;
                        hadError = (SudokuBoard.errorBits[0] | SudokuBoard.errorBits[1]
                                | SudokuBoard.errorBits[2]) != 0;
                        setBoardState(9);
                        changeState(7);
                    } else if ((justPressed & 0x100000) != 0)
                    {
                        changeState(7);
                    }
                } else if (screenId != 93 && screenId != 98 && screenId != 64 && screenId != 66 && screenId != 84)
                {
                    drawPauseMenu();
                } else
                {
                    setMenuItem(screenId, selItem);
                    drawMenu();
                }
                // The pause screens use much memory for the backdrop, so memory is collected twice
                // on leaving.
                if (state != 10) {
                    System.gc();
                    System.gc();
                    animFrame = 0;
                }
                return;
            case 12:
                clearKeys();
                drawDialog(boardImage, noteText, SLOT_1, PANEL_0);
                drawSoftKeys(gfx, null, texts[103]);
                if ((justPressed & 0x80810) != 0)
                    changeState(7);
                return;
            case 13:
            {
                // The selected item's whole table entry decides the question: 130 restart, 159
                // clear the puzzle, 47 exit, 42 leave to the menu; returning from state 18 always
                // asks about restarting.
                boolean restart = menuTable[screenId + cursor + 1] == 130 || prevState == 18;
                boolean resetPuzzle = menuTable[screenId + cursor + 1] == 159;
                boolean exit = menuTable[screenId + cursor + 1] == 47;
                int textIdx;
                if (restart) textIdx = mode == 6 ? 101 : 131;
                else if (resetPuzzle) textIdx = 165;
                else textIdx = 191;
                if (!exit) dialogText = texts[textIdx];
                else dialogText = "^^^Do you really^^want to exit?";
                // Coming from state 18 the board image may be gone, so the background image is
                // used instead.
                drawDialog(prevState == 18 ? bgImage : boardImage, null, SLOT_2, PANEL_3);
                drawSoftKeys(gfx, texts[79], texts[78]);
                if ((justPressed & 0x80810) != 0)
                {
                    if (exit)
                    {
                        changeState(26);
                        return;
                    }
                    pendingMove = 0;
                    // Leaving to the menu resets the game and goes through state 14 with
                    // stateTimer 1, which clears the screen before state 5 draws; modes 7 and up
                    // put the cursor on item 2.
                    if (menuTable[screenId + cursor + 1] == 42)
                    {
                        resetGame();
                        setMenu(1);
                        changeState(5);
                        stateTimer = 1;
                        changeState(14);
                        if (mode >= 7) cursor = 2;
                        return;
                    }
                    if (restart)
                    {
                        changeState(6);
                        return;
                    }
                    if (resetPuzzle)
                    {
                        dirtyBoard = true;
                        insertMode = 4;
                        board.remaining = 0;
                        board.emptyCount = 0;
                        // Values are copied back from the givens and empty cells are counted
                        // again, so emptyCount and remaining match the untouched puzzle.
                        for (int i = 0; i < 9; i++)
                            for (int j = 0; j < 9; j++)
                            {
                                if (board.given[j][i] == 0) board.emptyCount++;
                                board.values[j][i] = (short) (byte) board.given[j][i];
                            }
                        // All error marks are cleared, because no entered value is left on the
                        // board.
                        SudokuBoard.errorBits[0] = SudokuBoard.errorBits[1] = SudokuBoard.errorBits[2] = 0;
                        board.dirtyCount = 0;
                        board.fadeCount = 0;
                        board.remaining = board.emptyCount;
                        drawAllCells(false);
                        highlightCross(selCol, selRow, true);
                        changeState(7);
                        setBoardState(1);
                        insertMode = 4;
                        redrawBoard();
                    }
                    return;
                }
                if ((justPressed & 0x100000) != 0)
                {
                    if (exit)
                    {
                        changeState(10);
                        return;
                    }
                    if (prevState == 18)
                    {
                        changeState(5);
                        setMenu(1);
                        stateTimer = 1;
                        changeState(14);
                        if (mode >= 7) cursor = 2;
                        return;
                    }
                    changeState(10);
                }
                return;
            }
            case 14:
                if (stateTimer <= 1)
                {
                    // stateTimer 1 clears the whole screen, 0 only the bottom bar from y 275,
                    // before returning to prevState.
                    int y = stateTimer == 1 ? 0 : 275;
                    gfx.setClip(0, y, 240, 320 - y);
                    gfx.setColor(PALETTE[18]);
                    gfx.fillRect(0, 0, 240, 320);
                    fontSprites.drawText(gfx, texts[122], 120, 284, 17);
                    stateTimer = 0;
                    changeState(prevState);
                    suspendRender = true;
                } else
                {
                    if (pendingDraw)
                    {
                        menuChanged = false;
                        drawMenu();
                    }
                    gfx.setClip(0, 275, 240, 45);
                    String str;
                    int idx;
                    // texts[123] holds two alternatives around '#': the second is shown for
                    // screens 64 and 78, for 84 when launches is 2 and for 93 when launches is 4.
                    if ((idx = (str = texts[123]).indexOf('#')) >= 0)
                    {
                        if (prevScreen != 64 && prevScreen != 78 && (launches != 2 || prevScreen != 84)
                                && (launches != 4 || prevScreen != 93))
                            str = str.substring(0, idx);
                        else str = str.substring(idx + 1);
                    }
                    gfx.setColor(PALETTE[18]);
                    gfx.fillRect(0, 280, 240, 40);
                    // The banner text shows for 8 of every 15 frames, and the banner ends after
                    // 140 frames.
                    if (stateTimer % 15 > 7)
                        fontSprites.drawText(gfx, str, 120, 284, 17);
                    stateTimer++;
                    if (stateTimer > 140)
                    {
                        // After the theme preview the board image is rebuilt so the new theme
                        // shows when play resumes.
                        if (prevScreen == 84 && fromGame) { boardLocked = true; refreshBoard(); }
                        if (!fromGame) bgImage = null;
                        menuId = -1;
                        changeState(prevState);
                        stateTimer = 0;
                        suspendRender = true;
                    }
                }
                gfx.setClip(0, 0, 240, 320);
                pendingDraw = false;
                return;
            case 15:
                stopSound(1);
                drawPanel(texts[189], texts[78], texts[79], PALETTE[18]);
                if ((justPressed & 0x80810) != 0)
                    changeState(26);
                if ((justPressed & 0x100000) != 0)
                {
                    // Declining the quit prompt returns to the menu with the cursor on item 8.
                    cursor = 8;
                    changeState(5);
                }
                return;
            case 16:
                drawCredits();
                drawSoftKeys(gfx, texts[104], null);
                if ((justPressed & 0x100000) != 0)
                {
                    // Credit arrays are freed as soon as the credits close.
                    creditChars = null;
                    creditTargetX = null;
                    creditY = null;
                    creditPosX = null;
                    System.gc();
                    changeState(5);
                }
                return;
            case 17:
                playSound(1);
                if (redraw)
                {
                    drawPanel(null, null, null, PALETTE[18]);
                    redraw = false;
                }
                if ((justPressed & 0x80810) != 0)
                {
                    canContinue = false;
                    changeState(6);
                    return;
                }
                if ((justPressed & 0x100000) != 0) {
                    changeState(5);
                }
                return;
            case 18:
                // With nothing unlocked, the game is reset and either the menu (mode 5) or the
                // restart question of state 13 follows.
                if (bonusStage == 0 && extraStage == 0)
                {
                    resetGame();
                    if (mode == 5)
                    {
                        changeState(5);
                        stateTimer = 1;
                        changeState(14);
                        setMenu(1);
                        if (mode >= 7) cursor = 2;
                        return;
                    }
                    changeState(13);
                    return;
                }
                gfx.setClip(0, 0, 240, 320);
                gfx.drawImage(bgImage, 0, 0, 20);
                drawBand(100, 120, 2205126);
                if (bonusStage > 0)
                {
                    // bonusStage 8 to 13 selects texts[158] and the number bonusStage - 5, so 10
                    // shows 5; the texts[157] branch covers values up to 5.
                    fontSprites.drawTextBlock(gfx,
                            texts[175] + ":^^^^" + (bonusStage <= 5 ? texts[157] : texts[158])
                            + " " + (bonusStage <= 5 ? bonusStage - 3 : bonusStage - 5),
                            120, 130, 17);
                    if ((justPressed & 0x80810) != 0)
                    {
                        // Clearing bonusStage moves on to the extra unlock, or to the reset branch
                        // above when there is none.
                        bonusStage = 0;
                        if (extraStage > 0)
                            playSound(4);
                    }
                } else
                {
                    fontSprites.drawTextBlock(gfx,
                            texts[176] + ":^^^^" + (extraStage == 1 ? texts[54] : texts[55]),
                            120, 130, 17);
                    if ((justPressed & 0x80810) != 0)
                        extraStage = 0;
                }
                drawSnow(gfx);
                drawHeaderBars(0);
                drawSoftKeys(gfx, null, texts[103]);
                return;
            case 19:
            {
                // Coming from play the menu opens: timerStep climbs from 0 to 4, then state 10
                // takes over. Coming from the pause menu it closes: timerStep falls from 5 below
                // 0, then play resumes. Any key finishes the animation at once.
                boolean fromPlay = prevState == 7;
                redrawHeader = true;
                drawPauseMenu();
                if (justPressed != 0 || (fromPlay && timerStep >= 4) || (!fromPlay && timerStep < 0))
                {
                    timerStep = 3;
                    changeState(fromPlay ? 10 : 7);
                }
                timerStep += fromPlay ? 1 : -1;
                return;
            }
            case 20:
                // First page of the promotion screen; the link and its confirm key appear only for
                // a usable operator URL.
                if (!igpPageDone)
                {
                    gfx.setColor(-16777216);
                    gfx.setClip(0, 0, 240, 320);
                    gfx.fillRect(0, 0, 240, 320);
                    drawGradient(gfx, 240, 320, 0, 255, 0, false, 0, 320);
                    gfx.drawImage(gameloftLogo, 120, 35, 17);

                    fontSprites.selectPalette(20);
                    fontSprites.drawTextBlock(gfx, texts[211], 120, 70, 3);
                    fontSprites.drawTextBlock(gfx, texts[213], 120, 165, 3);

                    fontSprites.selectPalette(0);
                    fontSprites.drawTextBlock(gfx, texts[212], 120, 150, 3);
                    fontSprites.drawTextBlock(gfx, texts[214], 120, 180, 3);
                    // compareTo of "NO" and of "" against the upper-cased URL treats both words as
                    // no link.
                    if (operatorUrl != null && operatorUrl.toUpperCase().compareTo("NO") != 0
                            && operatorUrl.toUpperCase().compareTo("") != 0)
                    {
                        drawSoftKeys(gfx, texts[104], texts[103]);
                        if ((int) (frameCount % 12L) < 8)
                            gfx.drawImage(visitLogo, 120, 280, 17);
                    }
                    else
                    {
                        drawSoftKeys(gfx, texts[104], null);
                    }
                    if ((justPressed & 0x80810) != 0)
                    {
                        if (operatorUrl != null && operatorUrl.toUpperCase().compareTo("NO") != 0
                                && operatorUrl.toUpperCase().compareTo("") != 0)
                            igpPageDone = true;
                        return;
                    }
                    if ((justPressed & 0x100000) != 0) {
                        gameloftLogo = null;
                        visitLogo = null;
                        setMenu(1);
                        changeState(5);
                    }
                    return;
                }
                drawGradient(gfx, 240, 320, 0, 255, 0, false, 0, 320);
                drawSoftKeys(gfx, texts[104], texts[103]);
                fontSprites.selectPalette(0);
                fontSprites.drawTextBlock(gfx, texts[210], 120, 140, 3);
                if ((justPressed & 0x80810) != 0)
                {
                    // The second page's confirm key hands the operator URL to the platform as exit
                    // address and quits.
                    com.sprintpcs.util.System.setExitURI(operatorUrl);
                    GloftPSDKd.quitApp();
                }
                if ((justPressed & 0x100000) != 0) {
                    igpPageDone = false;
                }
                return;
            case 25:
                drawPanel(texts[189], texts[78], texts[79], PALETTE[18]);
                if ((justPressed & 0x80810) != 0)
                    changeState(-1);
                if ((justPressed & 0x100000) != 0)
                    changeState(7);
                return;
            case 26:
                // The screen is drawn once per entry; redraw is set by changeState(26).
                if (redraw)
                {
                    redraw = false;
                    gfx.setClip(0, 0, 240, 320);
                    gfx.drawImage(bgImage, 0, 0, 20);
                    drawBox(30, 115, 180, 170, 2205126);
                    fontSprites.selectPalette(0);
                    fontSprites.drawTextBlock(gfx, texts[205], 120, 140, 3);
                    // texts[206] is drawn twice, one pixel apart in two palettes, giving it a
                    // shadow.
                    fontSprites.drawTextBlock(gfx, texts[206], 121, 181, 3);
                    fontSprites.selectPalette(20);
                    fontSprites.drawTextBlock(gfx, texts[206], 120, 180, 3);
                    fontSprites.drawTextBlock(gfx, texts[207], 120, 205, 3);
                    fontSprites.selectPalette(0);
                    fontSprites.drawTextBlock(gfx, texts[208], 120, 270, 3);
                    gfx.setColor(0);
                    gfx.fillRect(0, 298, 240, 320);
                    drawSoftKeys(gfx, texts[204], texts[203]);
                }
                // Completing the key sequence opens the upgrade link page, but only when the
                // MIDlet-FULLVERSION-URL property is non-empty.
                if (sequenceDone())
                {
                    cheatIndex = 0;
                    try
                    {
                        if (GloftPSDKd.instance.getAppProperty("MIDlet-FULLVERSION-URL").length() > 0)
                            changeState(27);
                    }
                    catch (Exception ex1) { }
                }
                if ((justPressed & 0x180810) != 0)
                {
                    // The confirm keys leave through the upgrade URL when one exists; key code -7
                    // quits directly.
                    if ((justPressed & 0x80810) != 0)
                    {
                        if (GloftPSDKd.instance.getAppProperty("MIDlet-FULLVERSION-URL").length() > 0)
                        {
                            com.sprintpcs.util.System.setExitURI(
                                    GloftPSDKd.instance.getAppProperty("MIDlet-FULLVERSION-URL"));
                            GloftPSDKd.quitApp();
                        }
                        return;
                    }
                    GloftPSDKd.quitApp();
                }
                return;
            case 27:
                if (redraw)
                {
                    redraw = false;
                    drawBox(0, 0, 239, 297, 2205126);
                    gfx.setColor(0);
                    gfx.fillRect(0, 298, 240, 320);
                    drawUpgradeUrl();
                    drawSoftKeys(gfx, texts[104], null);
                }
                if ((justPressed & 0x100000) != 0)
                    changeState(26);
                return;
            default:
                return;
        }
        } catch (Exception ex) {
            return;
        }
    }

    /** Switches to a new state and performs its entry actions. */
    public final void changeState(int newState)
    {
        // Entry actions run before state changes, so they can still read the old state; the common
        // tail then records prevState.
        switch (newState)
        {
            case 5:
                fromGame = false;
                redraw = true;
                suspendRender = true;
                fontSprites.selectPalette(0);
                if (titleSprites != null)
                {
                    titleSprites = null;
                    titleLayer = null;
                    System.gc();
                }
                // States 15, 14, 17 and 20 are drawn over the menu background, which is kept for
                // them.
                if (state != 15 && state != 14 && state != 17 && state != 20)
                    bgImage = null;
                if (state == 16) menuActive = true;
                if (state == 20) { menuActive = true; cursor = 4; }
                if (menuActive) playSound(1);
                break;

            case 6:
                // Starting from the menu while a game can be continued asks first; this recursive
                // call has already done the tail, so it returns.
                if (state == 5 && canContinue && mode <= 4)
                {
                    changeState(17);
                    return;
                }

            case 11:
                // No case break before this: state 6 falls through to share the reset of
                // stateTimer and actionId with state 11.
                if (screenId != 13)
                    playSound(5);
                stateTimer = 0;
                actionId = 0;
                break;

            case 8:
                penMode = false;
                actionId = 0;
                insertMode = 4;
                // Mode 6 simply redraws and stops; other modes run the check sweep of board state
                // 7 with actionMode 3 over all cells.
                if (mode == 6)
                {
                    drawAllCells(true);
                    setBoardState(1);
                } else
                {
                    highlightCross(selCol, selRow, false);
                    actionMode = 3;
                    setBoardState(7);
                }
                selRow = 0;
                selCol = 0;
                drawButtons(null, null, null, false);
                break;

            case 9:
            {
                // Each rule whose mode matches, whose limit is 0 or not reached and whose bit is
                // clear unlocks. A mode 2 win in 20 minutes on a fresh mask meets both rule 3 (30
                // minutes) and rule 6 (no limit), setting bonusStage 11 and extraStage 1.
                int timeSpent = (int) (timerVal / 1000L);
                for (int i = 0; i < achievementRules.length / 2; i++) {
                    if (mode == achievementRules[2 * i] && (timeSpent < achievementRules[2 * i + 1] * 60
                            || achievementRules[2 * i + 1] == 0)
                            && (unlockMask & 1 << i + 8 - 1) == 0)
                    {
                        unlockMask |= 1 << i + 8 - 1;
                        if (i < achievementRules.length / 2 - 2)
                            bonusStage = i + 8;
                        else extraStage = i - (achievementRules.length / 2 - 2) + 1;
                    }
                }
                if (mode <= 4)
                {
                    // The first play of a mode always records its time as best.
                    if (timeSpent < bestTimes[mode] || playCounts[mode] == 0)
                        bestTimes[mode] = timeSpent;
                    timeTotals[mode] += timeSpent;
                    sessionTimes[mode] += timeSpent;
                    playCounts[mode]++;
                    moveTotals[mode] += moveCount;
                    if (cellTotal != 0)
                    {
                        // Running mean: an average of 80 over one play and a new 90 percent give
                        // (80*1 + 90)/2 = 85.
                        avgPercent[mode] = (avgPercent[mode] * (playCounts[mode] - 1)
                                + correctCount * 100 / cellTotal) / playCounts[mode];
                    }
                    canContinue = false;
                    board.emptyCount = 0;
                    // Time, move count and correct percentage, laid out to match the labels drawn
                    // by state 9.
                    noteText = "^^" + formatTime(timerVal / 1000L) + "^^" + "^^" + moveCount + "^^" + "^^"
                            + correctCount * 100 / cellTotal + "%";
                    dialogText = text(75) + text(83 + randomInt(5));
                } else
                {
                    noteText = null;
                    dialogText = texts[161];
                }
                if (titleSprites != null)
                {
                    titleSprites.setState(0);
                    titleSprites = null;
                    titleLayer = null;
                    System.gc();
                }
                break;
            }

            case 10:
                redraw = true;
                redrawHeader = true;
                break;

            case 12:
            {
                menuActive = false;
                screenId = -1;
                int idx = texts[66].indexOf(":");
                // The puzzle number is put after the first ':' of texts[66], with a space before
                // it.
                dialogText = texts[66].substring(0, idx + 1) + " " + board.puzzleNumber + texts[66].substring(idx + 1);
                // 81 - cellTotal is the number of given cells.
                noteText = text(67) + ":^^" + text(51 + mode) + "^^" + text(69) + ":^^" + (81 - cellTotal) + "^^"
                        + text(71) + ":^^" + points;
                break;
            }

            case 14:
                if (mode == 14)
                    return;
                if (stateTimer == 100) { }
                break;

            case 16:
                creditsStarted = false;
                creditLineReady = false;
                menuActive = false;
                playSound(5);
                break;

            case 17:
                redraw = true;
                break;

            case 18:
                menuActive = false;
                if (bonusStage == 0 && extraStage == 0)
                    break;
                playSound(4);
                break;

            case 19:
                if (state == 7)
                {
                    timerStep = 0;
                    break;
                }
                // Entering from play opens from step 0; from elsewhere the menu closes from step
                // 5.
                timerStep = 5;
                break;

            case 20:
                igpPageDone = false;
                try
                {
                    // The logo images exist only while the promotion page can be shown.
                    visitLogo = Image.createImage("/visitIGP.png");
                    gameloftLogo = Image.createImage("/gameloftIGP.png");
                    break;
                }
                catch (Exception ex) { break; }

            case 26:
                stopSound(currentSound);
                redraw = true;
                cheatIndex = 0;
                try
                {
                    // The exit screen uses resource 3 element 3 as its backdrop.
                    bgImage = loadImage(3, 3);
                    break;
                }
                catch (Exception ex) { break; }

            case 27:
                redraw = true;
                break;

            default:
                break;
        }

        // Every change clears the typing latch and frame counter, so dialogs of the new state
        // start typing from the beginning.
        inputLatched = false;
        animFrame = 0;
        prevState = state;
        state = newState;
    }

    /** Loads the number font used for the board digits. */
    public final void loadNumberFont(byte slot)
    {
        // The style is stored here; drawMenu's preview restores the previous value after calling
        // this.
        numberFontStyle = slot;
        numberFont = null;
        numberFont = new GameSprite();
        loadSpriteSet(slot, numberFont, 4);
        // Five palettes: 0 to 3 are prepared here, 4 is assigned and cleared by drawCountdown.
        numberFont.setPaletteCount(5);
        numberFont.assignPalette(0, 14);
        numberFont.assignPalette(1, 8);
        numberFont.assignPalette(2, 9);
        numberFont.assignPalette(3, 10);
        for (int i = 0; i <= 3; i++)
            numberFont.prepareImages(i, 0, -1, -1);
    }

    /** Loads resources step by step, keyed by stateTimer. */
    public final void loadLayers()
    {
        // Called every frame of states 1, 2 and 4, so each stateTimer value runs its step once;
        // most steps return right after loading to spread the work over frames.
        if (stateTimer == -20)
        {
            loadOffsets();
            loadStrings(0);
            loadResource(3);
            titleSprites = new GameSprite();
            loadSpriteSet(0, titleSprites, 3);
            titleLayer = new SpriteAnimator(titleSprites);
            titleLayer.setAnimation(0);
            titleLayer.setPosition(120, 160);
            titleLayer.looping = false;
            return;
        }
        // -10 runs once in state 4 before stateTimer is reset to 0.
        if (stateTimer == -10) {
            launches = 0;
            gridX = 10;
            gridY = 47;
            for (int i = 0; i < 9; i++)
            {
                // Cells are 24 pixels apart with 2 extra after each box: column 3 gets 72 + 2 =
                // 74, so colX[3] is 84; column 8 gets 192 + 4 = 196, so its right edge is at 10 +
                // 196 + 23 = 229.
                int k = i * 24 + i / 3 * 2;
                colX[i] = (short) (k + gridX);
                rowY[i] = (short) (k + gridY);
            }
            // Null checks keep resources from being loaded twice, since these steps can run again
            // after a return to state 4.
            if (uiSprites == null)
            {
                uiSprites = new GameSprite();
                loadSpriteSet(8, uiSprites, 3);
                uiSprites.prepareImages(0, 0, -1, -1);
                cursorLayer = new SpriteAnimator(uiSprites);
            }
            if (fontSprites == null)
            {
                fontSprites = new GameSprite();
                loadSpriteSet(1, fontSprites, 3);
                fontSprites.setPaletteCount(2);
                fontSprites.assignPalette(0, 0);
                fontSprites.assignPalette(1, 20);
                fontSprites.prepareImages(0, 0, -1, -1);
                return;
            }
        } else
        {
            switch (stateTimer)
            {
                case 10:
                    if (numberFont == null)
                    {
                        loadNumberFont(numberFontStyle);
                        return;
                    }
                    break;
                case 20:
                    return;
                case 30:
                    if (textSprites == null)
                    {
                        textSprites = new GameSprite();
                        loadSpriteSet(5, textSprites, 3);
                    }
                    if (null != textSprites)
                    {
                        textSprites.setPaletteCount(2);
                        textSprites.assignPalette(1, 8);
                        textSprites.assignPalette(0, 11);
                        textSprites.prepareImages(0, 0, -1, -1);
                        return;
                    }
                    break;
                case 40:
                    // Step 40 loads all ten sounds in one frame.
                    loadSounds();
                    currentSound = -1;
                    fontSprites.prepareImages(1, 0, -1, -1);
                    return;
                case 50:
                    if (dialogSprites == null)
                    {
                        dialogSprites = new GameSprite();
                        loadSpriteSet(7, dialogSprites, 3);
                        return;
                    }
                    break;
                case 60:
                    if (panelSprites == null)
                    {
                        panelSprites = new GameSprite();
                        loadSpriteSet(9, panelSprites, 3);
                        panelLayer = new SpriteAnimator(panelSprites);
                        return;
                    }
                    break;
                case 70:
                    if (gridOverlay == null)
                    {
                        gridOverlay = loadImage(2, 3);
                        return;
                    }
                    break;
                case 80:
                    if (hudSprites == null)
                    {
                        hudSprites = new GameSprite();
                        loadSpriteSet(6, hudSprites, 3);
                        hudSprites.prepareImages(0, 0, -1, -1);
                        hudSprites.charSpacing = -1;
                    }
                    if (noteGrid == null)
                    {
                        // Both preview grids are loaded once together.
                        noteGrid = board.loadGrid(0, 0);
                        previewGrid = board.loadGrid(51, 0);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /** Releases all resources before exiting. */
    public final void release()
    {
        // Every large reference is dropped before the final collection, so nothing is kept while
        // the MIDlet exits.
        altPage = false;
        resData = null;
        resCounts = null;
        resOffsets = null;
        texts = null;
        colX = null;
        rowY = null;
        avgPercent = null;
        fontSprites = null;
        numberFont = null;
        uiSprites = null;
        textSprites = null;
        cursorLayer = null;
        clips = null;
        currentSound = -1;
        dialogSprites = null;
        panelSprites = null;
        panelLayer = null;
        hudSprites = null;
        themeColors = null;
        creditChars = null;
        creditTargetX = null;
        creditY = null;
        creditPosX = null;
        menuTable = null;
        snowFlag = null;
        snowDrift = null;
        snowSpeed = null;
        snowX = null;
        snowY = null;
        boardImage = null;
        bgImage = null;
        boardGfx = null;
        gfx = null;
        board = null;
        System.gc();
    }

    /** Reads or writes the saved flag in the record store. */
    public static final void syncSave(boolean toFile)
    {
        RecordStore store = null;
        try
        {
            // Record 1 holds one byte. An empty store only gets a new empty record in this call,
            // so neither reading nor writing happens then.
            store = RecordStore.openRecordStore("sudokudIGP", true);
            if (store.getNumRecords() < 1)
                store.addRecord(null, 0, 0);
            else if (toFile)
            {
                saveBuf[0] = (byte) (secretFound ? 1 : 0);
                store.setRecord(1, saveBuf, 0, saveBuf.length);
            } else if (store.getNumRecords() > 0)
            {
                store.getRecord(1, saveBuf, 0);
                // Any byte other than 1 reads as false.
                secretFound = saveBuf[0] == 1;
            }
            store.closeRecordStore();
            return;
        }
        catch (Exception e) { return; }
    }

    public final String text(int index)
    {
        return texts[index];
    }

    /** Opens a menu screen, remembering the previous one for back navigation. */
    public final void setMenu(int id)
    {
        boolean wasActive = menuActive;
        // Only these screens are drawn as the carousel by drawPuzzleMenu.
        menuActive = id == 1 || (id == 48 && state == 5) || id == 75 || id == 27 || id == 33;
        // Leaving the carousel outside a game plays sound 5.
        if (!menuActive && wasActive && !fromGame) playSound(5);
        cursor = 0;
        if (id == 13)
            cursor = 1;
        // Leaving the background chooser releases the cached background file.
        if (screenId == 78) unloadResource(0);
        // Screens that edit a setting start with their current value selected: control scheme,
        // chosen background (minus one), number style, theme, and on/off options where 0 means on.
        if (id == 64)
            selItem = controlScheme;
        else if (id == 33 && hintsEnabled) cursor = 1;
        else if (id == 78)
            selItem = chosenBackground > 0 ? chosenBackground - 1 : 0;
        else if (id == 66)
        {
            if (!fromGame)
                bgImage = null;
            selItem = numberFontStyle;
        }
        else if (id == 23)
            hintResult = 0;
        else if (id == 1 && canContinue)
            cursor = (menuTable[1] & 0xFF) - 1;
        else if (id == 93)
            selItem = rowColumnOutline ? 0 : 1;
        else if (id == 98)
            selItem = autoHint ? 0 : 1;
        else if (id == 84)
        {
            if (!fromGame) bgImage = null;
            selItem = themeIndex;
        }
        else selItem = 0;
        menuChanged = true;

        // prevScreen is recorded before the switch, so the screen being left is remembered.
        prevScreen = screenId;
        screenId = id;
        redraw = true;
    }

    /** Returns the number of items in the current menu, minus hidden ones. */
    public final int menuCount()
    {
        itemCount = menuTable[screenId] & 0xFF;
        // Hidden items are always the last of their screen, so lowering the count hides them.
        if (!canContinue && screenId == 1) itemCount--;
        if (!hintsEnabled && screenId == 33) itemCount--;
        if (!hintsAllowed && screenId == 57) itemCount--;
        return itemCount;
    }

    /** Handles menu navigation and item selection. */
    public final void handleInput()
    {
        menuCount();
        // (justPressed & (justPressed - 1)) == 0 holds only when at most one key bit is set, so
        // chords are ignored.
        if (itemCount != 0 && (justPressed & (justPressed - 1)) == 0)
        {
            // The top byte of the item points at its option count; items without options have 0
            // there.
            int optionsAt = menuTable[screenId + cursor + 1] >> 24;
            int optionCount = optionsAt > 0 ? menuTable[optionsAt] : 0;
            if (screenId == 23 && (justPressed & 0x4103) != 0)
            {
                animFrame = 0;
                inputLatched = false;
            }
            // Items with options react to left and right, plain items to up and down; either way
            // the list needs redrawing.
            if ((optionCount > 0 && (justPressed & 0x140C) != 0)
                    || (optionCount == 0 && itemCount > 0 && (justPressed & 0x4103) != 0))
            {
                redraw = true;
                menuChanged = true;
            }
            if (optionCount > 0)
            {
                if ((justPressed & 0x404) != 0)
                {
                    // Left steps backward with wrap: from 0 with 3 options, (0 + 3 - 1) % 3 = 2.
                    selItem = (selItem + optionCount - 1) % optionCount;
                    // On the background, number style and theme screens each change goes through
                    // state 14 with stateTimer 0, which clears the bottom bar and returns right
                    // away.
                    if (screenId == 78 || screenId == 66 || screenId == 84)
                    {
                        stateTimer = 0;
                        changeState(14);
                    }
                }
                else if ((justPressed & 0x1008) != 0)
                {
                    selItem = (selItem + 1) % optionCount;
                    if (screenId == 78 || screenId == 66 || screenId == 84)
                    {
                        stateTimer = 0;
                        changeState(14);
                    }
                }
            }
            if ((justPressed & 0x101) != 0)
            {
                // Screen 13 skips items that a mode does not offer: two in mode 5 and one in mode
                // 6, matching the rows drawPauseMenu hides.
                if (screenId == 13)
                {
                    if (cursor == 4 && mode == 5) cursor -= 2;
                    else if ((cursor == 3 && mode == 6) || (!canContinue && screenId == 1 && cursor == 0))
                        cursor--;
                }
                cursor = (cursor + itemCount - 1) % itemCount;
                hintResult = 0;
                // Skipping item 4 of the main menu hides the operator entry when operatorNotDel is
                // false.
                if (!operatorNotDel && cursor == 4 && screenId == 1)
                    cursor--;
            }
            else if ((justPressed & 0x4002) != 0)
            {
                if (screenId == 13)
                {
                    if (cursor == 1 && mode == 5) cursor += 2;
                    else if ((cursor == 1 && mode == 6) || (!canContinue && screenId == 1 && cursor == itemCount - 2))
                        cursor++;
                }
                cursor = (cursor + 1) % itemCount;
                hintResult = 0;
                if (!operatorNotDel && screenId == 1 && cursor == 4) cursor++;
            }
            if ((justPressed & 0x80810) != 0)
            {
                // A screen with no items only returns to the screen that opened it.
                if (menuTable[screenId] == 0)
                {
                    setMenu(prevScreen);
                    return;
                }
                // Target screen, value and label are unpacked from the selected item.
                int target = (menuTable[screenId + cursor + 1] & 0xFF00) >> 8;
                int value = (menuTable[screenId + cursor + 1] & 0xFF0000) >> 16;
                int label = menuTable[screenId + cursor + 1] & 0xFF;
                switch (screenId)
                {
                    case 1:
                        if (label == 107)
                        {
                            mode = 5;
                            changeState(6);
                        }
                        if (label == 56)
                            changeState(16);
                        else if (label == 47)
                            changeState(15);
                        if (label == 44)
                            changeState(26);
                        // The secret item records its discovery once, saves it, and opens the
                        // promotion page.
                        if (label == 192)
                        {
                            if (!secretFound)
                            {
                                secretFound = true;
                                syncSave(true);
                            }
                            setMenu(100);
                            changeState(20);
                        }
                        break;
                    case 13:
                        if (label == 60)
                            changeState(19);
                        else if (label == 44)
                            changeState(26);
                        else if (label == 42 || label == 130 || label == 159)
                            changeState(13);
                        if (label == 47)
                            changeState(13);
                        break;
                    case 23:
                    {
                        // The three hints cost 2, 4 and 10 points; the check is made before any
                        // change, so a hint costs nothing when it is refused.
                        int cost = cursor == 2 ? 10 : (cursor + 1) * 2;
                        if (points - cost >= 0)
                        {
                            // Candidates on a given cell are refused with hintResult -1 and no
                            // charge.
                            if (cursor == 0 && board.given[selCol][selRow] > 0)
                            {
                                hintResult = -1;
                                inputLatched = false;
                                animFrame = 0;
                                return;
                            }
                            points -= cost;
                            moveCount++;
                            actionMode = cursor + 1;
                            // actionMode is the hint item plus one: 1 candidates, 2 reveal a cell,
                            // 3 check sweep.
                            if (actionMode == 2)
                            {
                                idleTicks = 0L;
                                highlightCross(selCol, selRow, false);
                                int cell;
                                // Starts at a random cell and walks forward, wrapping at 81, until
                                // a cell with no value; this needs at least one empty cell, which
                                // play in state 7 keeps since an empty board count leads to state
                                // 8.
                                for (cell = randomInt(81); (board.remaining == 0 ? board.given[cell % 9][cell / 9]
                                        : (int) board.values[cell % 9][cell / 9]) > 0; cell = (cell + 1) % 81) { }
                                insertMode = 4;
                                selCol = cell % 9;
                                selRow = cell / 9;
                                // Clearing first and then restoring makes the cell a given with
                                // its solution digit.
                                setCell(selCol, selRow, 0);
                                restoreCell(selCol, selRow);
                                cursorLayer.setPosition(colX[selCol], rowY[selRow]);
                                setBoardState(7);
                                playAnim(0, true);
                            }
                            else flashTimer = 40;
                            if (actionMode == 1)
                            {
                                byte[] candidates = board.candidates(selCol, selRow);
                                hintText = "";
                                int count = 0;
                                for (int k = 1; k <= 9; k++)
                                    if (candidates[k] != 0) count++;
                                // No candidate left means the solution digit is shown instead.
                                if (count == 0)
                                    hintText = hintText + board.solution[selCol][selRow];
                                else
                                {
                                    int listed = 0;
                                    for (int k = 1; k <= 9; k++)
                                    {
                                        if (candidates[k] != 0)
                                        {
                                            // Candidates are listed as "1, 4^^X 9" for three or
                                            // more and "3 X 7" for two, where X is texts[134]
                                            // placed before the last one.
                                            if (++listed == count && count > 1)
                                            {
                                                if (count > 2)
                                                {
                                                    hintText = hintText + "^^";
                                                    hintText = hintText + texts[134];
                                                }
                                                else
                                                    hintText = hintText + " " + texts[134];
                                            }
                                            if (listed == 1)
                                                hintText = hintText + k;
                                            else
                                                hintText = hintText + (listed == count ? " " : ", ") + k;
                                        }
                                    }
                                }
                                if (count > 1)
                                    hintText = hintText + "^^" + texts[77];
                                else
                                    hintText = hintText + "^^" + texts[185];
                                insertMode = 4;
                                // The entry cursor animation is shown while the hint panel is
                                // open.
                                playAnim(controlScheme == 2 ? 12 : 16, true);
                                setBoardState(3);
                                playSound(2);
                                changeState(7);
                                return;
                            }
                            pendingMove = 0;
                            if (actionMode == 3)
                            {
                                animTicks = 0;
                                highlightCross(selCol, selRow, false);
                                selRow = 0;
                                selCol = 0;
                                boardActive = false;
                                boardHints = false;
                                penMode = false;
                                setBoardState(7);
                                refreshBoard();
                            }
                            // actionMode 2 plays sound 3 and actionMode 3 plays sound 4.
                            if (actionMode > 0)
                                playSound(2 + actionMode - 1);
                            changeState(7);
                            break;
                        }
                        hintResult = -2;
                        inputLatched = false;
                        animFrame = 0;
                        return;
                    }
                    case 27:
                        // The chosen option value becomes the mode; modes 3 and 4 do not start
                        // from this item.
                        mode = value;
                        if (mode != 3 && mode != 4)
                            changeState(6);
                        break;
                    default:
                        break;
                }
                // An item with a target ends handling here; only target 27 opens its screen.
                if (target != 0)
                {
                    if (target == 27)
                        setMenu(target);
                    return;
                }
            } else if ((justPressed & 0x100000) != 0)
                goBack();
            return;
        }
    }

    /** Goes back from the current menu screen. */
    public final void goBack()
    {
        // Leaving screens 40, 64 or 66 outside the pause menu drops the board graphics.
        if (state != 10 && (screenId == 40 || screenId == 64 || screenId == 66))
            boardGfx = null;
        if (screenId != 13 && screenId != 23)
        {
            // Bits 8-15 of the header are the parent screen and bits 16 and up the cursor to
            // restore there; a header of zero parent keeps the current screen.
            if ((menuTable[screenId] >> 8) != 0)
            {
                int parent;
                // Parent 48 means screen 57 while in a game; outside a game the restored cursor is
                // one less.
                if ((parent = (menuTable[screenId] >> 8) & 0xFF) == 48 && fromGame)
                    parent = 57;
                int parentCursor = menuTable[screenId] >> 16;
                if (parent == 48 && !fromGame)
                    parentCursor--;
                setMenu(parent);
                cursor = parentCursor;
            }
        }
        else
        {
            // The pause and hint menus have no parent in the table: the pause menu closes through
            // state 19, the hint menu returns straight to play.
            if (screenId == 13)
                changeState(19);
            else changeState(7);
            prevScreen = 0;
        }
        redraw = true;
        redrawHeader = true;
    }

    /** Formats seconds as "MM:SS", or "999+" for very long times. */
    public final String formatTime(long seconds)
    {
        int minutes = (int) (seconds / 60L);
        int secs = (int) (seconds % 60L);
        // 1000 minutes or more show as "999+", except on screen 40.
        if (minutes >= 1000 && screenId != 40) return "999+";

        // Two digits each, zero-padded: 125 seconds give "02:05".
        return (minutes < 10 ? "0" : "") + minutes + ":" + (secs < 10 ? "0" : "") + secs;
    }

    /** Advances the cheat key sequence; true once all five keys were entered. */
    public static final boolean sequenceDone()
    {
        // Only a press of the expected key moves the index; changeState(26) and a success reset
        // it.
        if ((justPressed & cheatKeys[cheatIndex]) != 0)
            cheatIndex++;
        if (cheatIndex == 5)
        {
            return true;
        }
        return false;
    }

    /** Draws the full-version URL, wrapped every charsPerLine characters. */
    public static final void drawUpgradeUrl()
    {
        int line = 0;
        int prevIndex = 0;
        int color = gfx.getColor();
        gfx.setColor(0);
        String url;
        // Shorter URLs fit on one line.
        if ((url = GloftPSDKd.instance.getAppProperty("MIDlet-FULLVERSION-URL")).length() < charsPerLine)
            gfx.drawString(url, 4, 4, 20);
        else
        {
            for (int k = 1; k < url.length(); k++)
            {
                // Wraps every charsPerLine characters at 20 pixel line spacing: a 40-character URL
                // prints 0-15, 15-30 and then the last 10.
                if (k % charsPerLine == 0)
                {
                    gfx.drawString(url.substring(prevIndex, k), 4, 4 + line * 20, 20);
                    prevIndex = k;
                    line++;
                    if (url.length() - k < charsPerLine)
                    {
                        gfx.drawString(url.substring(prevIndex, url.length()), 4, 4 + line * 20, 20);
                        break;
                    }
                }
            }
        }
        gfx.setColor(color);
    }

    /**
     * Draws a vertical three-color gradient in 5 pixel bands.
     * @param g the Graphics object to draw with
     * @param w total width to cover
     * @param h total height to cover
     * @param sC top color
     * @param mC middle color
     * @param eC bottom color
     * @param b true to keep the current clip
     * @param i y coordinate to start drawing from
     * @param j y coordinate to end the drawing at
     */
    public final void drawGradient(Graphics g, int w, int h, int sC, int mC, int eC, boolean b, int i, int j)
    {
        if (!b) g.setClip(0, 0, w, h);
        // Start and end are rounded down to multiples of 5 so bands line up.
        int m = i / 5 * 5, n = j / 5 * 5;
        int mY = h >> 1;
        for (int k = m; k <= n; k += 5)
        {
            int e, r, t;
            // Above the middle, each channel moves from sC to mC; below it from mC to eC. With h
            // 320, row 80 mixes sC and mC half and half.
            if (k < mY)
            {
                e = (mC >> 16 & 0xFF) * k / mY + (sC >> 16 & 0xFF) * (mY - k) / mY;
                r = (mC >> 8 & 0xFF) * k / mY + (sC >> 8 & 0xFF) * (mY - k) / mY;
                t = (mC & 0xFF) * k / mY + (sC & 0xFF) * (mY - k) / mY;
            }
            else
            {
                e = (eC >> 16 & 0xFF) * (k - mY) / mY + (mC >> 16 & 0xFF) * (h - k) / mY;
                r = (eC >> 8 & 0xFF) * (k - mY) / mY + (mC >> 8 & 0xFF) * (h - k) / mY;
                t = (eC & 0xFF) * (k - mY) / mY + (mC & 0xFF) * (h - k) / mY;
            }
            // Channels are masked to 0-255 each before mixing, and the top byte makes the color
            // opaque.
            g.setColor(0xFF000000 | e << 16 | r << 8 | t);
            g.fillRect(0, k, w, 5);
        }
    }

    /** Selects the menu and item to draw; marks the screen for redraw on change. */
    public final void setMenuItem(int menu, int sel)
    {
        // Nothing is redrawn when the same menu and option are requested again.
        if (this.menuId == menu && sel == this.menuSel) return;
        if (menu != -1)
            noGrid = menu == 64 || menu == 40 || menu == 93 || menu == 98;
        if (menu != 40) menuSubTexts = null;
        this.menuId = menu;
        this.menuSel = sel;
        redraw = true;
        redrawHeader = true;
    }

    /** Draws the current option menu. */
    public final void drawMenu()
    {
        // (1 << menuSel) & unlockMask: on the background chooser an option whose unlock bit is
        // clear shows as locked.
        boolean locked = (1 << menuSel & unlockMask) == 0 && menuId == 78;
        int statusY = noGrid ? 66 : 284;
        if (redraw)
        {
            gfx.setClip(0, 0, 240, 320);
            if ((menuId == 78 && !locked) || menuId == 84 || menuId == 66)
            {
                // A new background option reloads the whole background file and its image.
                if (menuId == 78 && menuChanged)
                {
                    bgImage = null;
                    loadResource(0);
                }
                try
                {
                    if (bgImage == null)
                    {
                        pickBackground();
                        bgImage = loadImage(0 + (menuId != 78 ? bgIndex : menuSel), 0);
                        suspendRender = true;
                    }
                    System.gc();
                    if (menuId == 66)
                    {
                        // The preview loads the highlighted font but restores numberFontStyle, so
                        // browsing does not commit the choice.
                        byte savedStyle = numberFontStyle;
                        // The preview loads the highlighted font only on a change, not every
                        // frame.
                        if (menuChanged) loadNumberFont((byte) menuSel);
                        numberFontStyle = savedStyle;
                    }
                    Thread.yield();
                    // The background fills only the area between the title and soft key bars.
                    gfx.setClip(0, 33, 240, 241);
                    gfx.drawImage(bgImage, 0, 0, 20);
                    gfx.setClip(0, 0, 240, 320);
                }
                catch (Exception ex) { }
            }
            else if (menuId != 78)
            {
                gfx.setColor(PALETTE[18]);
                gfx.setClip(0, 0, 240, 320);
                gfx.fillRect(0, 0, 240, 320);
            }
            if (menuId == 66)
                drawThemeGrid();
            else if (menuId == 84)
                drawThemeGrid();
            else if (menuTexts != null)
            {
                for (int i = 0; i < menuTexts.length; i++)
                {
                    // Options of screens 93 and 98 are centered, other lists left aligned at x 10.
                    fontSprites.drawTextBlock(gfx, menuTexts[i], menuId != 93 && menuId != 98 ? 10 : 120,
                            110 + i * 23, (menuId != 93 && menuId != 98 ? 4 : 1) | 0x10);
                    if (menuSubTexts != null)
                        fontSprites.drawText(gfx, menuSubTexts[i], 230, 110 + i * 23, 24);
                }
            }
            gfx.setClip(0, 0, 240, 320);
            if (!noGrid)
            {
                gfx.setClip(0, 33, 240, 241);
                // The theme screen switches to line grids for themes above 2, matching altPage in
                // drawThemeGrid.
                boolean secondPage = menuSel > 2;
                drawGroup(gfx, menuId == 84 ? secondPage : altPage);
                // Marks the background chosen earlier with frame 67.
                if (menuSel == chosenBackground - 1 && menuId == 78)
                    uiSprites.drawFrame(gfx, 67, 230, 265);
                gfx.setClip(0, 0, 240, 320);
                gfx.setColor(PALETTE[18]);
                gfx.fillRect(0, 0, 240, 32);
                gfx.fillRect(0, 275, 240, 45);
                gfx.setColor(PALETTE[16]);
                gfx.setColor(PALETTE[16]);
                gfx.drawLine(0, 274, 241, 274);
            }
            gfx.setColor(PALETTE[16]);
            gfx.drawLine(0, 32, 241, 32);
            fontSprites.drawText(gfx, titleText, 120, 10, 5);
            gfx.setColor(16777215);
            drawSoftKeys(gfx, texts[104], menuId != 40 && !locked ? texts[103] : null);
            suspendRender = true;
            redraw = false;
            menuChanged = false;
        }
        // A locked background shows a blinking description from texts[159 + menuSel].
        if (menuId == 78 && locked)
        {
            gfx.setColor(PALETTE[18]);
            gfx.fillRect(0, 33, 240, 242);
            uiSprites.drawFrame(gfx, 75, 109, 101);
            if (frameCount % 24L > 7L)
                fontSprites.drawTextBlock(gfx, texts[159 + menuSel], 120, 160, 17);
        }
        if (statusText != null)
            fontSprites.drawText(gfx, statusText, 120, statusY, 17);
        if (statusText != null)
        {
            gfx.setColor(PALETTE[18]);
            gfx.fillRect(30, statusY, 20, 9);
            gfx.fillRect(190, statusY, 20, 9);
            gfx.setClip(0, 0, 240, 320);
            // The arrow cycles through frames 60 to 62, each shown for two frames.
            uiSprites.drawFrame(gfx, 60 + (int) frameCount % 6 / 2, 120, statusY);
        }
    }

    /** Draws the soft key labels; the first is drawn on the right, the second on the left. */
    public final void drawSoftKeys(Graphics g, String rightKey, String leftKey)
    {
        fontSprites.selectPalette(0);
        // texts[103] and texts[104] are replaced by icon frames 78 and 76; any other label is
        // drawn as text, and in state 27 texts[104] is drawn as text too.
        if (leftKey != null)
        {
            if (leftKey.equals(texts[103]))
                uiSprites.drawFrame(g, 78, 16, 318);
            else if (leftKey.equals(texts[104]) && state != 27)
                uiSprites.drawFrame(g, 76, 16, 318);
            else
                fontSprites.drawText(g, leftKey, 2, 318, 36);
        }
        if (rightKey != null)
        {
            if (rightKey.equals(texts[103]))
            {
                uiSprites.drawFrame(g, 78, 239, 320);
                return;
            }
            if (rightKey.equals(texts[104]) && state != 27)
            {
                uiSprites.drawFrame(g, 76, 239, 320);
                return;
            }
            fontSprites.drawText(g, rightKey, 238, 318, 40);
        }
    }

    /** Draws the main menu with its sliding item list. */
    public final void drawPuzzleMenu()
    {
        // Animation 18 is set only once, so it keeps running across frames.
        if (cursorLayer.animation != 18)
        {
            cursorLayer.setAnimation(18);
            cursorLayer.looping = true;
            cursorLayer.setPosition(120, 250);
        }
        menuCount();
        try
        {
            if (redraw)
            {
                if (bgImage == null)
                {
                    bgImage = loadImage(3, 3);
                    System.gc();
                    suspendRender = true;
                }
                if (extraSprites == null)
                {
                    extraSprites = new GameSprite();
                    loadSpriteSet(4, extraSprites, 3);
                    // Images are prepared once per lazy load.
                    extraSprites.prepareImages(0, 0, -1, -1);
                    extraSprites.prepareImages(0, 0, -1, -1);
                    extraLayer = new SpriteAnimator(extraSprites);
                    extraLayer.setAnimation(0);
                    extraLayer.setPosition(120, 160);
                    extraLayer.looping = true;
                    System.gc();
                    suspendRender = true;
                }
            }
        } catch (Exception ex) { }
        // A textSprites palette state left by gameplay is reset to the menu palette before
        // drawing.
        if (textSprites.paletteState != 0)
        {
            textSprites.selectPalette(11);
            textSprites.prepareImages(0, 0, -1, -1);
            textSprites.setState(1);
            suspendRender = true;
        }
        gfx.setClip(0, 0, 240, 320);
        gfx.drawImage(bgImage, 0, 0, 20);
        extraLayer.update(0, 0, 0, true);
        gfx.setClip(0, 225, 240, 51);
        int shown = cursor;
        // A move starts a slide of 8 pixels only when no slide runs, so keys during a slide do not
        // stack.
        if ((justPressed & 0x101) != 0 && slideOffset == 0)
            slideOffset = -8;
        if ((justPressed & 0x4002) != 0 && slideOffset == 0)
            slideOffset = 8;
        if (slideOffset > 4) shown = cursor - 1;
        if (slideOffset < -4) shown = cursor + 1;
        // Three labels normally, five during a slide so the incoming one is drawn.
        for (int i = slideOffset == 0 ? -1 : -2; i < (slideOffset == 0 ? 2 : 3); i++)
        {
            GameSprite font = i == shown - cursor ? fontSprites : textSprites;
            if (i == shown - cursor) font.selectPalette(0);
            // Labels wrap modulo itemCount around the cursor.
            int label = menuTable[screenId + 1 + (i + itemCount + cursor) % itemCount] & 0xFF;
            // Skip the hidden entry at index 4 of the main menu
            if (i == -1 && cursor == 5 && screenId == 1 && !operatorNotDel)
            {
                label = menuTable[screenId + 1 + (-2 + itemCount + cursor) % itemCount] & 0xFF;
            } else if (i == 1 && cursor == 3 && screenId == 1 && !operatorNotDel)
            {
                label = menuTable[screenId + 1 + (2 + itemCount + cursor) % itemCount] & 0xFF;
            } else if (i == -2 && cursor == 5 && screenId == 1 && !operatorNotDel)
            {
                label = menuTable[screenId + 1 + (-3 + itemCount + cursor) % itemCount] & 0xFF;
            } else if (i == 2 && cursor == 3 && screenId == 1 && !operatorNotDel)
            {
                label = menuTable[screenId + 1 + (3 + itemCount + cursor) % itemCount] & 0xFF;
            }
            String itemText = texts[label];
            int x = 120;
            int y = 250 + slideOffset + i * 16;
            // Label 44 is colored when selected and resets the scroll position when not.
            if (label == 44)
            {
                if (i == shown - cursor)
                    fontSprites.selectPalette(20);
                else
                {
                    animX = 120L;
                    boardHints = true;
                }
            }
            if (label == 192)
            {
                int width;
                // A label whose half width plus the space for the new-item marker reaches 119
                // pixels scrolls, since it would not fit in the clip.
                boolean scrolls = ((width = font.measure(texts[192])) >> 1) + (secretFound ? 0 : 34) >= 119;
                if (i == shown - cursor)
                {
                    if (!secretFound && (int) (frameCount % 8L) < 4)
                        uiSprites.drawFrame(gfx, 79, scrolls ? 208 : 120 + (width >> 1) + 3, -6 + y);
                    fontSprites.selectPalette(20);
                    if (scrolls)
                    {
                        // Scroll a label that is too wide back and forth
                        animX += (long) ((boardHints ? -1 : 1) * 3);
                        if ((!boardHints && animX - (width >> 1) >= 41L)
                                || (boardHints && animX + (width >> 1) <= 199L))
                            boardHints = !boardHints;
                        x = (int) animX;
                        gfx.setClip(35, 225, 170, 51);
                    }
                }
                else
                {
                    animX = 120L;
                    boardHints = true;
                }
            }
            font.drawText(gfx, itemText, x, y, 3);
            // These labels get marker frame 74 beside them when selected.
            if (i == shown - cursor && (label == 54 || label == 55 || label == 88 || label == 177 || label == 46
                    || label == 63))
                uiSprites.drawFrame(gfx, 74, 32, -8 + y);
        }
        fontSprites.selectPalette(0);
        gfx.setClip(0, 0, 240, 320);
        cursorLayer.update(0, 0, 0, true);
        gfx.setClip(0, 0, 240, 320);
        // Halving brings an 8-pixel slide back to 0 after four frames.
        slideOffset /= 2;
        drawSoftKeys(gfx, screenId == 1 ? null : texts[104], texts[103]);
        redraw = false;
    }

    /** Draws a banner over the dimmed background with a centered text and two labels. */
    public final void drawPanel(String title, String left, String right, int color)
    {
        gfx.setClip(0, 0, 240, 320);
        gfx.drawImage(bgImage, 0, 0, 20);
        gfx.setColor(0);
        // Every second line is darkened to dim the backdrop.
        for (int y = 0; y <= 320; y += 2)
            gfx.drawLine(0, y, 240, y);
        drawBand(163, 112, color);
        if (title != null)
            fontSprites.drawTextBlock(gfx, title, 120, 171, 17);
        if (left != null)
            fontSprites.drawText(gfx, left, 2, 273, 36);
        if (right != null)
            fontSprites.drawText(gfx, right, 238, 273, 40);
    }

    /** Draws the preview board used by the theme and number style menus. */
    public final void drawThemeGrid()
    {
        Graphics g = gfx;
        // The preview draws from previewGrid by putting it into board.values; the real values are
        // put back at the end.
        short[][] savedValues = board.values;
        board.values = previewGrid;
        g.setClip(0, 32, 240, 243);
        byte savedTheme = themeIndex;
        // The highlighted theme is applied only while drawing and then restored, so browsing does
        // not change the game.
        if (menuId == 84)
        {
            themeIndex = (byte) menuSel;
            altPage = themeIndex > 2;
            compact = themeIndex % 3 == 0;
        }
        for (int i = 0; i < 9; i++)
        {
            for (int j = 0; j < 9; j++)
            {
                int cellState;
                // A positive noteGrid entry draws as given, a value differing from noteGrid's low
                // five bits as wrong, any other value as entered.
                if (previewGrid[i][j] > 0)
                {
                    if (noteGrid[i][j] > 0)
                        cellState = 1;
                    else if (previewGrid[i][j] != (noteGrid[i][j] & 0x1F))
                        cellState = 5;
                    else
                        cellState = 2;
                } else
                {
                    cellState = 0;
                }
                drawCellState(g, i, j, cellState, true);
            }
        }
        if (menuId == 84)
        {
            themeIndex = savedTheme;
            altPage = themeIndex > 2;
            compact = themeIndex % 3 == 0;
        }
        board.values = savedValues;
    }

    /** Per-frame update of the board screen, including the undo of the last move. */
    public final void updateBoardLogic()
    {
        // The soft key bar is redrawn unless the puzzle is finished or the sweep runs.
        if (state != 8 && boardState != 7)
            redrawBoard();
        // Undo runs only when key code -7 or -8 is pressed, a move is recorded, and the board is
        // idle, entering (outside a candidate hint) or animating an entry.
        if ((justPressed & 0x100000) == 0 && (justPressed & 0x200000) == 0 || this.pendingMove == 0
                || boardState != 1 && (boardState != 3 || actionMode == 1) && boardState != 8)
        {
            // In tutorial steps with a text, the first key press only completes the typing.
            if (boardState == 10 && actionTable[actionId] >= 0)
                clearKeys();
            handleBoard();
            if (mode == 5)
                dispatchAction();
            tickStage();
        }
        else
        {
            // Undo: swap the current cell with the pending one
            if (penMode && insertMode != 4)
            {
                // Leaving note entry first updates the bottom bar.
                insertMode = 4;
                redrawBoard();
            }
            insertMode = 4;
            highlightCross(selCol, selRow, false);
            selCol = pendCol;
            selRow = pendRow;
            highlightCross(selCol, selRow, true);
            // The values swap: the current value becomes pendVal, so the next undo puts it back.
            // pendingMove goes from 1 to 2 and from 2 back to 1, flipping the icon drawOverlay
            // shows.
            int prevVal = this.pendVal;
            int prevPending = this.pendingMove;
            this.pendVal = board.values[selCol][selRow];
            this.pendingMove = 1;
            // A negative value holds notes; the cell is cleared first and then the raw note value
            // written.
            if (prevVal >= 0)
                setCell(pendCol, pendRow, prevVal);
            else
            {
                setCell(pendCol, pendRow, 0);
                setCell(pendCol, pendRow, prevVal);
            }
            if (prevPending == 1) this.pendingMove = 2;
            setBoardState(prevVal < 0 ? 1 : 8);
            playAnim(0, true);
        }
        if ((justPressed & 0x40000) != 0 && penMode) redrawBoard();
        if (boardState != 9 && boardState != 10)
            refreshBoard();
        if (mode == 5 && boardState == 10)
            drawTutorial();
        drawOverlay();
        // The cursor is not drawn during checks, the tutorial text, or the finished board.
        if (boardState != 9 && boardState != 10 && (boardState != 1 || state != 8))
            drawSelection();
        // Any key press restarts the idle measurement; after 5 seconds of play time without keys
        // recentAction is cleared.
        if (justPressed != 0)
        {
            lastInputMs = timerVal;
            return;
        }
        if ((timerVal - lastInputMs) / 1000L > 5L && recentAction)
        {
            lastInputMs = timerVal;
            recentAction = false;
        }
    }

    /** Enters a tutorial step. */
    public final void triggerAction(int step)
    {
        // Entering a step can change the board: steps 22, 26 and 29 fill one cell each, 34, 37 and
        // 43 hand control to the player.
        switch (step)
        {
            case 3:
                // Step 3 redraws the first box with the solution shown and starts its 3-second
                // wait.
                gfx.setClip(colX[0] - 4, rowY[0] - 4, 92, 92);
                gfx.drawImage(boardImage, 0, 0, 20);
                gfx.setClip(0, 0, 240, 320);
                drawCellGroup(0, 0, 8, 8, 0, false, HL_NONE);
                stampMs = timerVal;
                break;
            case 10:
            case 18:
                gfx.setClip(colX[0] - 4, rowY[0] - 4, 253, 69);
                gfx.drawImage(boardImage, 0, 0, 20);
                gfx.setClip(0, 0, 240, 320);
                break;
            case 12:
                stampMs = timerVal;
                break;
            case 22:
                setCell(2, 2, 1);
                drawCellState(boardGfx, 2, 2, 2, false);
                break;
            case 26:
                setCell(1, 2, 2);
                drawCellState(boardGfx, 1, 2, 2, false);
                break;
            case 29:
                setCell(0, 1, 9);
                drawCellState(boardGfx, 0, 1, 2, false);
                break;
            case 34:
                playAnim(0, true);
                highlightCross(selCol, selRow, true);
                setBoardState(1);
                break;
            case 37:
                drawButtons(null, null, null, true);
                setBoardState(1);
                break;
            case 39:
                // Entering step 39 a second time goes on to step 37 instead.
                if (actionFlag)
                {
                    triggerAction(37);
                    return;
                }
                actionFlag = true;
                break;
            case 40:
                if (this.actionId == 39)
                {
                    triggerAction(37);
                    return;
                }
                break;
            case 41:
                // Entering step 41 a second time goes on to step 42.
                if (actionFlag)
                {
                    triggerAction(42);
                    return;
                }
                actionFlag = true;
                break;
            case 43:
                drawButtons(null, null, null, true);
                setBoardState(1);
                break;
            case 47:
                timerVal = 0L;
                break;
            default:
                break;
        }
        // The step is stored last, so cases above can still compare with the previous step.
        this.actionId = step;
    }

    /** Shows the text of the current tutorial step and checks its goal. */
    public final void dispatchAction()
    {
        // Past the last step the tutorial is over.
        if (actionId > 47) return;
        int entry = actionTable[actionId];
        int textIdx = entry & 0xFF;
        // Bits 8-15 hold the alternate text index.
        int altIdx = (entry & 0xFF00) >> 8;
        if (entry == -1)
            dialogText = null;
        else
            dialogText = texts[textIdx];
        switch (actionId)
        {
            case 33:
            // These steps use the alternate text in control scheme 0.
            case 36:
                if (controlScheme == 0)
                    dialogText = texts[altIdx];
                break;
            case 34:
                // Step 34 is passed when the cursor is back at 0,0 and idle.
                if (boardState == 1 && selCol == 0 && selRow == 0)
                {
                    triggerAction(actionId + 1);
                    setBoardState(10);
                }
                break;
            case 37:
                // Step 37 keeps the cursor at 0,0; once the player entered a value, a wrong one
                // leads to step 38 and a right one to step 40.
                if (selCol != 0 || selRow != 0 || boardState == 2)
                {
                    dirY = 0;
                    dirX = 0;
                    selRow = 0;
                    selCol = 0;
                    boardState = 1;
                }
                if (boardState == 10)
                {
                    if (board.values[selCol][selRow] != board.solution[selCol][selRow])
                    {
                        triggerAction(actionId + 1);
                        break;
                    }
                    triggerAction(40);
                }
                break;
            case 38:
                // A wrong value in step 38 returns to step 37 on the next key.
                if (justPressed != 0 && boardState == 10
                        && board.values[selCol][selRow] != board.solution[selCol][selRow])
                    triggerAction(37);
                break;
            case 43:
                // Step 43 is passed by moving the cursor out of the first box.
                if (boardState == 1 && (selCol > 2 || selRow > 2))
                {
                    triggerAction(actionId + 1);
                    setBoardState(10);
                }
                break;
            default:
                break;
        }
        // Undo stays disabled until step 44.
        if (actionId < 44) pendingMove = 0;
    }

    /** Chooses the background index from the unlocked backgrounds. */
    public final void pickBackground()
    {
        // On a first run with no background chosen, the first background is used.
        if (firstRun && chosenBackground == 0)
        {
            bgIndex = 0;
            return;
        }
        // Without a chosen background, the choice alternates: a random 0 or 1 equal to the
        // previous index, or locked, steps to the other, so after background 0 comes 1.
        if (chosenBackground <= 0)
        {
            int previous = bgIndex;
            bgIndex = randomInt(2);
            while (bgIndex == previous || ((1 << bgIndex) & unlockMask) == 0)
            {
                previous = bgIndex;
                bgIndex = (previous + 1) % 2;
            }
            return;
        }
        // chosenBackground n uses background n-1, except that 3 maps back to 0.
        bgIndex = chosenBackground - 1;
        if (bgIndex == 2)
        {
            bgIndex = 0;
            return;
        }
    }

    /** Prepares a game step by step, keyed by stateTimer. */
    public final void enterState(boolean firstTime)
    {
        // Called each frame of states 6 and 11 with stateTimer 0 to 90; steps 10 to 70 run once
        // each.
        try
        {
            System.gc();
            switch (stateTimer)
            {
                // Step 10 clears the old game, frees the menu resources and, for a new puzzle,
                // generates it and sets starting points by mode.
                case 10:
                    extraLayer = null;
                    extraSprites = null;
                    resetGame();
                    unloadResource(3);
                    System.gc();
                    timerVal = 0L;
                    if (firstTime)
                    {
                        board.generate(mode);
                        lastValue = -10000;
                        moveCount = 0;
                        filledBits[0] = 0;
                        filledBits[1] = 0;
                        filledBits[2] = 0;
                        correctCount = 0;
                        timerVal = 0L;
                        // cellTotal is taken right after generation, when board.remaining is still
                        // the number of empty cells.
                        cellTotal = board.remaining;
                        switch (mode)
                        {
                            case 1:
                                points = 20;
                                break;
                            case 2:
                                points = 10;
                                break;
                            case 3:
                                points = 0;
                                break;
                            case 5:
                                points = 100;
                                break;
                            default:
                                points = 40;
                                break;
                        }
                        // Counted when a puzzle is generated, for modes 0 to 4 only.
                        if (mode <= 4) wonCounts[mode]++;
                    }
                    dirtyBoard = true;
                    board.hintCell = -1;
                    // Automatic hints are allowed in all modes except 3, 5, 6 and 7.
                    if (mode != 6 && mode != 3 && mode != 5 && mode != 7)
                    {
                        hintsAllowed = true;
                        break;
                    }
                    hintsAllowed = false;
                    break;
                case 20:
                    panelSprites.prepareImages(0, 0, -1, -1);
                    if (hudSprites == null)
                    {
                        hudSprites = new GameSprite();
                        loadSpriteSet(6, hudSprites, 3);
                        hudSprites.prepareImages(0, 0, -1, -1);
                        hudSprites.charSpacing = -1;
                    }
                    break;
                case 30:
                    dialogSprites.prepareImages(0, 0, -1, -1);
                    textSprites.selectPalette(8);
                    textSprites.setState(0);
                    break;
                case 40:
                    titleSprites = new GameSprite();
                    loadSpriteSet(0, titleSprites, 5);
                    titleSprites.prepareImages(0, 0, -1, -1);
                    titleLayer = new SpriteAnimator(titleSprites);
                    titleLayer.setAnimation(0);
                    titleLayer.setPosition(120, 160);
                    titleLayer.looping = true;
                    break;
                case 50:
                    // The tutorial starts at the center cell, the rest at the top-left cell.
                    if (mode == 5) { selRow = 4; selCol = 4; }
                    else { selRow = 0; selCol = 0; }
                    // Each mode sets which board keys are active: the tutorial none, modes 6 and 7
                    // only hints, mode 3 only notes, and others both.
                    if (mode == 5)
                    {
                        boardHints = false;
                        penMode = false;
                        setBoardState(10);
                    } else if (mode != 6 && mode != 7)
                    {
                        if (mode == 3)
                        {
                            boardHints = false;
                            penMode = true;
                        } else
                        {
                            boardHints = true;
                            penMode = true;
                        }
                    } else
                    {
                        boardHints = true;
                        penMode = false;
                    }
                    pickBackground();
                    firstRun = false;
                    bgImage = null;
                    System.gc();
                    break;
                case 70:
                    // Resource 3 is released again before the board image is built, keeping both
                    // out of memory at once.
                    unloadResource(3);
                    System.gc();
                    refreshBoard();
                    setBoardState(1);
                    System.gc();
                    break;
                default:
                    break;
            }
            return;
        }
        catch (Exception ex) { return; }
    }

    /** Resets all game-related variables to their initial state. */
    public final void resetGame()
    {
        // Board state flags, hint state and the confetti arrays are reset together with the board
        // model, so no cell list or image of the last game survives.
        showingResult = false;
        actionFlag = false;
        snowReady = false;
        boardActive = true;
        pendingMove = 0;
        insertMode = 4;
        cellTotal = 0;
        points = 0;
        idleTicks = 0L;
        prevScreen = 0;
        boardGfx = null;
        menuId = -1;
        boardImage = null;
        dirY = 0;
        dirX = 0;
        actionMode = 0;
        snowX = null;
        snowY = null;
        snowSpeed = null;
        snowDrift = null;
        snowFlag = null;
        board.reset();
        System.gc();
    }

    /** Enters a value (or a note when negative) into a cell. */
    public final void setCell(int col, int row, int val)
    {
        this.lastValue = val;
        this.lastCol = col;
        this.lastRow = row;
        // A negative value, meaning notes, is written straight into values before the normal path.
        if (val < 0)
        {
            board.values[col][row] = (short) val;
        }
        // Only digits entered in normal mode count; filledBits marks the cell so a later correct
        // entry in a cell that was once wrong is not counted.
        if (insertMode == 4 && val != 0)
        {
            int bit = col * 9 + row;
            if (board.solution[col][row] == val && (filledBits[bit / 32] & 1 << bit % 32) == 0)
                correctCount++;
            filledBits[bit / 32] |= 1 << bit % 32;
        }
        // A cell with no value takes a note in the current slot; otherwise the value is set.
        if (insertMode != 4 && board.values[col][row] <= 0)
            board.setNote(col, row, val, insertMode);
        else
            board.setValue(this.lastCol, this.lastRow, val);
        recentAction = true;
        cellChanged = true;
    }

    /** Reveals the solution for a cell and makes it a given. */
    public final void restoreCell(int col, int row)
    {
        // The cell shows its solution and becomes a given, so the player cannot change it anymore.
        setCell(col, row, (byte) board.solution[col][row]);
        board.given[col][row] = board.solution[col][row];
    }

    /**
     * Switches the board state: 1 selecting, 2 moving, 3 entering,
     * 7 solve animation, 8 entry animation, 9 check, 10 tutorial.
     */
    public final void setBoardState(int nextState)
    {
        switch (nextState)
        {
            case 1:
                // Returning to selection after a change marks the board for a new automatic hint.
                if (cellChanged)
                {
                    cellChanged = false;
                    dirtyBoard = true;
                }
                // After an entry animation, all fading cells move to the dirty list so they are
                // drawn in their final state.
                if (boardState == 8)
                {
                    // In tutorial step 37 a filled cell goes back to the tutorial instead.
                    if (mode == 5 && actionId == 37 && board.values[selCol][selRow] != 0)
                    {
                        refreshBoard();
                        setBoardState(10);
                        return;
                    }
                    int count = board.fadeCount;
                    for (int i = 0; i < count; i++)
                    {
                        board.dirtyCells[board.dirtyCount++] = board.fadeCells[i * 2];
                        board.removeFade(i);
                    }
                }
                else if (boardState == 7 && state != 8 || actionMode == 1)
                {
                    if (actionMode == 1) insertMode = 4;
                    redrawBoard();
                }
                actionMode = 0;
                selDigit = 5;
                dirY = 0;
                dirX = 0;
                break;
            case 2:
                // In tutorial steps 32 and 33 moving is disabled and the cursor stays at 0,0.
                if (mode == 5 && (actionId == 33 || actionId == 32))
                {
                    selRow = 0;
                    selCol = 0;
                    dirY = 0;
                    dirX = 0;
                    return;
                }
                // A move slides the cursor over three frames.
                animTicks = 3;
                break;
            case 3:
                // Entering in tutorial step 34 goes back to step 33.
                if (mode == 5 && actionId == 34)
                {
                    justPressed = 0;
                    triggerAction(actionId - 1);
                    setBoardState(10);
                    return;
                }
                playAnim(controlScheme == 2 ? 12 : 16, true);
                break;
            case 7:
                dirY = 0;
                dirX = 0;
                // The sweep starts by checking its first cell.
                animTicks = 1;
                insertMode = 4;
                break;
            case 8:
                idleTicks = 0L;
                // Note slots 0 to 2 step to the next slot and keep entering, so a run of notes
                // fills slots in order.
                if (insertMode <= 2)
                {
                    insertMode++;
                    setBoardState(3);
                    return;
                }
                // After the last slot the bar is drawn as for normal entry, then the slot number
                // is kept for refreshBoard.
                if (insertMode == 3)
                {
                    insertMode = 4;
                    redrawBoard();
                    insertMode = 3;
                }
                break;
            case 10:
                animFrame = 0;
                break;
            default:
                break;
        }
        boardState = nextState;
    }

    /** Remembers the selected cell so the next move can be undone. */
    public final void markSelection()
    {
        // Only normal entry or the first note slot records an undo point, so a run of notes is
        // undone as one.
        if (insertMode != 4 && insertMode != 0)
            return;
        pendingMove = 1;
        pendCol = selCol;
        pendRow = selRow;
        pendVal = board.values[selCol][selRow];
    }

    /** Handles input on the board for the current board state. */
    public final void handleBoard()
    {
        switch (boardState)
        {
            case 1:
            {
                playAnim(0, true);
                insertMode = 4;
                boardActive = true;
                // '#' on an editable cell starts note entry in slot 0: (4 + 1) % 5 = 0; on a given
                // cell it plays the refusal animation.
                if (penMode && (justPressed & 0x40000) != 0)
                {
                    if (board.given[selCol][selRow] <= 0)
                    {
                        insertMode = (insertMode + 1) % 5;
                        setBoardState(3);
                        return;
                    }
                    playAnim(11, true);
                    setBoardState(8);
                    return;
                }
                // In control scheme 0 number keys enter digits instead of moving
                boolean direct = controlScheme == 0;
                // Movement uses heldKeys, so holding a key keeps moving one cell per slide; arrows
                // always move, and '2', '8', '4' and '6' move too outside scheme 0.
                if ((heldKeys & ((direct ? 0 : 256) | 1)) != 0)
                {
                    dirY = -1;
                    selRow = (--selRow + 9) % 9;
                }
                else if ((heldKeys & ((direct ? 0 : 16384) | 2)) != 0)
                {
                    dirY = 1;
                    selRow = ++selRow % 9;
                }
                else if ((heldKeys & ((direct ? 0 : 1024) | 4)) != 0)
                {
                    dirX = -1;
                    selCol = (--selCol + 9) % 9;
                }
                else if ((heldKeys & ((direct ? 0 : 4096) | 8)) != 0)
                {
                    dirX = 1;
                    selCol = ++selCol % 9;
                }
                // 21775 is 0x550F: the four arrow bits plus keys '2', '4', '6' and '8'.
                if ((heldKeys & (direct ? 15 : 21775)) != 0)
                {
                    setBoardState(2);
                    return;
                }
                // '0' clears an editable cell, marking it for undo; on a given cell it is refused.
                if ((justPressed & 0x10000) != 0)
                {
                    if (mode == 5 && actionId == 34)
                    {
                        justPressed = 0;
                        triggerAction(actionId - 1);
                        setBoardState(10);
                        return;
                    }
                    if (board.given[selCol][selRow] <= 0)
                    {
                        markSelection();
                        playAnim(10, false);
                        setCell(selCol, selRow, 0);
                    }
                    else
                    {
                        playAnim(11, true);
                    }
                    setBoardState(8);
                    return;
                }
                if (direct)
                {
                    // In scheme 0 a single number key enters entry mode and is handled in the same
                    // frame, so the digit lands at once.
                    if ((justPressed & 0x1FF80) != 0)
                    {
                        if (board.given[selCol][selRow] > 0)
                        {
                            playAnim(11, true);
                            setBoardState(8);
                            return;
                        }
                        if ((justPressed & (justPressed - 1)) == 0)
                        {
                            setBoardState(3);
                            handleBoard();
                            return;
                        }
                    }
                    break;
                }
                // Confirm on an empty or unchanged cell enters entry mode; on a changed cell it
                // clears the value first, marking it for undo.
                if ((justPressed & 0x810) != 0)
                {
                    if (board.values[selCol][selRow] == 0 && board.given[selCol][selRow] >= 0
                            || board.values[selCol][selRow] == board.given[selCol][selRow])
                    {
                        if (board.given[selCol][selRow] > 0)
                        {
                            playAnim(11, true);
                            setBoardState(8);
                            return;
                        }
                        setBoardState(3);
                        return;
                    }
                    markSelection();
                    setCell(selCol, selRow, 0);
                    setBoardState(3);
                    return;
                }
                break;
            }
            case 2:
                // The cursor is drawn 14 and then 7 pixels back along the move, ending on the new
                // cell.
                if (--animTicks == 0)
                {
                    if (actionMode != 3)
                        drawLinkedCells(selCol, selRow);
                    setBoardState(1);
                }
                cursorLayer.setPosition(colX[selCol] - dirX * 7 * animTicks, rowY[selRow] - dirY * 7 * animTicks);
                return;
            case 3:
                // Key code -7 closes a candidate hint.
                if (actionMode == 1 && (justPressed & 0x100000) != 0)
                    setBoardState(1);
                if ((justPressed & 0x40000) != 0 && penMode)
                {
                    // '#' toggles between normal entry and note slot 0.
                    insertMode = insertMode == 4 ? 0 : 4;
                    if (insertMode == 4)
                    {
                        setBoardState(1);
                        return;
                    }
                    playAnim(controlScheme == 2 ? 12 : 16, true);
                    return;
                }
                lastValue = -10000;
                if (controlScheme != 2)
                {
                    if ((justPressed & 0xFF80) != 0)
                    {
                        byte digit;
                        // Only a single number key counts; the cell is cleared first in scheme 0
                        // or in note entry, so the digit replaces the value or adds a note.
                        if ((justPressed & (justPressed - 1)) == 0 && (digit = pressedDigit()) > 0)
                        {
                            markSelection();
                            if (controlScheme == 0 || insertMode != 4)
                                setCell(selCol, selRow, 0);
                            setCell(selCol, selRow, digit);
                            playAnim(9, false);
                            setBoardState(8);
                            return;
                        }
                        break;
                    }
                    if ((justPressed & 0x10000) != 0)
                    {
                        if (controlScheme == 0 || insertMode != 4)
                        {
                            markSelection();
                            playAnim(10, false);
                            setCell(selCol, selRow, 0);
                        }
                        setBoardState(8);
                        return;
                    }
                    break;
                }
                if ((justPressed & 0x10000) != 0)
                {
                    insertMode = 4;
                    if (penMode)
                    {
                        setBoardState(1);
                        redrawBoard();
                    }
                }
                // Left steps down and right up through 0-9 with wrap: from 0, left gives (0 + 9) %
                // 10 = 9.
                if ((justPressed & 0x404) != 0)
                    selDigit += 9;
                if ((justPressed & 0x1008) != 0)
                    selDigit++;
                selDigit %= 10;
                if ((justPressed & 0x810) != 0)
                {
                    // Confirming 0 in normal entry leaves without change.
                    if (selDigit == 0 && insertMode >= 4)
                    {
                        setBoardState(1);
                        return;
                    }
                    markSelection();
                    setCell(selCol, selRow, 0);
                    setCell(selCol, selRow, selDigit);
                    playAnim(9, false);
                    setBoardState(8);
                    return;
                }
                break;
            case 7:
                // During the reveal hint the board only counts frames for tickStage.
                if (actionMode == 2)
                {
                    idleTicks += 1L;
                    return;
                }
                // Two frames per cell: at 1 a correct value that is not a given becomes a given,
                // at 0 the sweep moves to the next cell.
                if (animTicks == 1)
                {
                    if (board.values[selCol][selRow] == board.solution[selCol][selRow]
                            && board.given[selCol][selRow] == 0)
                        restoreCell(selCol, selRow);
                } else if (animTicks == 0)
                {
                    selCol = ++selCol % 9;
                    selRow = selCol == 0 ? selRow + 1 : selRow;
                    dirX = 1;
                    animTicks = 2;
                    // After cell 8,8 the sweep ends; in mode 7 play continues in mode 8 with fresh
                    // counters.
                    if (selRow >= 9)
                    {
                        selRow = 0;
                        selCol = 0;
                        if (state == 7)
                        {
                            playAnim(0, true);
                            highlightCross(0, 0, true);
                        }
                        if (mode == 7)
                        {
                            mode = 8;
                            hintsAllowed = true;
                            dirtyBoard = true;
                            moveCount = 0;
                            filledBits[0] = 0;
                            filledBits[1] = 0;
                            filledBits[2] = 0;
                            correctCount = 0;
                            timerVal = 0L;
                            cellTotal = board.remaining;
                            penMode = true;
                            uiSprites.drawFrame(boardGfx, 32, 155, 13);
                        }
                        setBoardState(1);
                        if (state == 7)
                        {
                            boardActive = true;
                            boardHints = true;
                            penMode = true;
                            redrawBoard();
                        }
                    }
                }
                animTicks--;
                return;
            case 8:
                // The entry animation ends once the cursor animation is done and no cell fades, or
                // at once in note entry.
                if ((cursorLayer.finished && board.fadeCount == 0 || insertMode != 4) && actionMode != 2)
                {
                    setBoardState(1);
                    return;
                }
                // Any key (except in tutorial step 37) ends the animation and is handled right
                // away; otherwise it ends on the 27th idle frame.
                if (justPressed != 0 && actionId != 37 || idleTicks++ == 26L)
                {
                    setBoardState(1);
                    if (justPressed != 0 && actionId != 37)
                    {
                        handleBoard();
                        return;
                    }
                }
                break;
            case 9:
            {
                boardHints = false;
                boardActive = false;
                boolean special = mode == 7;
                // Without error marks, and in mode 7 only while cells remain, the first frame
                // calls board.checkSolution and later frames show its outcome by number of
                // mistakes.
                if (!hadError && (!special || board.remaining != 0))
                {
                    pendingMove = 0;
                    if (showingResult)
                    {
                        if (animFrame == 0)
                            refreshBoard();
                        // One mistake shows texts[160], more show texts[99]; confirming marks the
                        // puzzle done and goes to state 8.
                        if (board.mistakes >= 1 && !special)
                        {
                            clearKeys();
                            dialogText = texts[board.mistakes == 1 ? 160 : 99];
                            drawDialog(boardImage, null, SLOT_1, PANEL_0);
                            drawSoftKeys(gfx, null, texts[103]);
                            drawButtons(null, null, null, false);
                            if ((justPressed & 0x80810) != 0)
                            {
                                board.remaining = 0;
                                changeState(8);
                                return;
                            }
                            break;
                        }
                        // In mode 7 one mistake starts the sweep from cell 0,0 instead.
                        if (board.mistakes == 1 && special)
                        {
                            selRow = 0;
                            selCol = 0;
                            actionMode = 3;
                            setBoardState(7);
                            return;
                        }
                        dialogText = texts[183];
                        if (board.mistakes > 1 && special)
                            dialogText = texts[182];
                        else if (board.mistakes == 0)
                            dialogText = texts[183];
                        clearKeys();
                        drawDialog(boardImage, null, SLOT_1, PANEL_0);
                        drawSoftKeys(gfx, null, texts[103]);
                        if ((justPressed & 0x80810) != 0)
                        {
                            showingResult = false;
                            boardHints = true;
                            setBoardState(1);
                            return;
                        }
                        break;
                    }
                    showingResult = board.checkSolution();
                    clearKeys();
                    dialogText = texts[97];
                    drawDialog(boardImage, texts[98], SLOT_1, PANEL_0);
                    if (showingResult)
                    {
                        inputLatched = false;
                        animFrame = 0;
                        return;
                    }
                    break;
                }
                clearKeys();
                // The failure path: mode 7 with no cells left shows texts[187], other cases
                // texts[183] or texts[95].
                if (special && board.remaining == 0)
                    dialogText = texts[187];
                else
                    dialogText = special ? texts[183] : texts[95];
                drawDialog(boardImage, texts[96], SLOT_1, PANEL_0);
                drawSoftKeys(gfx, null, texts[103]);
                if ((justPressed & 0x80810) != 0)
                {
                    boardHints = true;
                    setBoardState(1);
                    return;
                }
                break;
            }
            case 10:
                if (actionId != 3 && actionId != 12)
                {
                    // Any key except codes -7 and -8 (0x300000) advances the tutorial; after step
                    // 47 normal play begins with all keys active.
                    if ((justPressed & ~0x300000) != 0)
                    {
                        if (actionId < 47)
                        {
                            triggerAction(actionId + 1);
                            inputLatched = false;
                            animFrame = 0;
                            return;
                        }
                        actionId++;
                        setBoardState(1);
                        boardHints = true;
                        penMode = true;
                        hintsAllowed = true;
                        dirtyBoard = true;
                        redrawBoard();
                        uiSprites.drawFrame(boardGfx, 32, 155, 13);
                    }
                    break;
                }
                // Steps 3 and 12 advance after 3000 ms of play time.
                if (timerVal - stampMs >= 3000L)
                {
                    idleTicks = 0L;
                    triggerAction(actionId + 1);
                    inputLatched = false;
                    animFrame = 0;
                    suspendRender = true;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /** Draws every cell of the board into the board image. */
    public final void drawAllCells(boolean highlighted)
    {
        for (int i = 0; i < 9; i++)
        {
            for (int j = 0; j < 9; j++)
            {
                if (board.given[i][j] > 0)
                    drawCellState(boardGfx, i, j, 1, highlighted);
                else if (board.values[i][j] > 0)
                {
                    // Error bits use index row*9 + col; wrong values show as state 5 except in
                    // mode 3.
                    if ((SudokuBoard.errorBits[(j * 9 + i) / 32] & 1 << (j * 9 + i) % 32) != 0 && mode != 3)
                        drawCellState(boardGfx, i, j, 5, highlighted);
                    else
                        drawCellState(boardGfx, i, j, 2, highlighted);
                }
                else if (board.values[i][j] < 0)
                    drawNotes(i, j);
                else if (board.given[i][j] == 0)
                    drawCellState(boardGfx, i, j, 0, highlighted);
            }
        }
    }

    /** Starts a cursor animation and its sound; in note mode some animations are swapped. */
    public final void playAnim(int animType, boolean looping)
    {
        // In note entry digit animation 9 is suppressed and the entry animations are shifted by
        // the note slot.
        if (insertMode < 4)
        {
            if (animType == 9) return;
            if (animType == 16)
                animType = 20 + insertMode;
            else if (animType == 12)
                animType = 24 + insertMode;
        }
        if (animType == 9)
        {
            // A wrong digit plays sound 7 and vibrates for 200 ms when enabled; a right one plays
            // sound 8. Mode 3 always treats it as right.
            playSound(SudokuBoard.lastEntryWrong && mode != 3 ? 7 : 8);
            if (vibrateOn && SudokuBoard.lastEntryWrong && mode != 3)
                Vibrator.vibrate(200);
        }
        else if (animType == 11)
        {
            playSound(6);
            if (vibrateOn) Vibrator.vibrate(200);
        }
        else if (animType == 10)
        {
            // Clearing makes a sound only in normal entry.
            if (insertMode != 4) return;
            playSound(9);
        }
        cursorLayer.looping = looping;
        cursorLayer.setAnimation(animType);
        cursorLayer.setPosition(colX[selCol], rowY[selRow]);
    }

    /** Advances the hint currently in progress. */
    public final void tickStage()
    {
        switch (actionMode)
        {
            case 1:
                boardActive = false;
                break;
            case 2:
                // The reveal hint ends after 39 frames.
                if (idleTicks == 39L)
                {
                    highlightCross(selCol, selRow, true);
                    setBoardState(1);
                    return;
                }
                break;
            case 3:
                // flashTimer counts down to 0 and restarts at 40.
                if (flashTimer-- == 0)
                {
                    flashTimer = 40;
                    return;
                }
                break;
            default:
                break;
        }
    }

    /** Draws the timer, remaining demo time and remaining cell count. */
    public final void drawHud()
    {
        // After 91000 ms of play the session ends on the exit screen.
        if (91000L - timerVal <= 0L)
            changeState(26);
        gfx.setClip(0, 0, 240, 320);
        if (mode != 7)
        {
            hudSprites.drawText(gfx, formatTime(timerVal / 1000L), 175, 18, 20);
            drawBox(8, 1, 123, 14, 2205126);
            // The remaining time is 91000 minus timerVal: after 30500 ms, 60 seconds are left,
            // shown as "01:00".
            textSprites.drawText(gfx, texts[209] + ": " + formatTime((91000L - timerVal) / 1000L), 12, 5, 20);
        }
        hudSprites.drawText(gfx, texts[132] + ":" + board.remaining, 8, 18, 20);
    }

    /** Redraws the soft key bar of the board image. */
    public final void redrawBoard()
    {
        // The tutorial before step 42 keeps its bar empty.
        if (mode == 5 && actionId < 42) return;
        String[] labels = new String[3];
        if (boardImage != null)
        {
            boardGfx = boardImage.getGraphics();
            if (boardHints) labels[0] = "*:";
            if (penMode) labels[1] = "#:";
            labels[2] = "0:";
            if (mode == 5 && actionId < 42) labels[2] = null;
            drawButtons(labels[0], labels[1], labels[2], true);
            // Mode 6 draws only the "0:" icon.
            for (int i = mode == 6 ? 2 : 0; i < 3; i++)
            {
                if (labels[i] != null)
                {
                    if (labels[i].equals("*:"))
                        uiSprites.drawFrame(boardGfx, 68, 60, 288);
                    else if (labels[i].equals("#:"))
                        uiSprites.drawFrame(boardGfx, insertMode == 4 ? 69 : 71, (mode == 3 ? 65 : 101) + 24, 288);
                    else if (labels[i].equals("0:"))
                        uiSprites.drawFrame(boardGfx, 70, (mode == 3 ? 138 : 166) + 24, 288);
                }
            }
        }
    }

    /** Draws the key labels of the board's bottom bar; optionally the back key too. */
    public final void drawButtons(String back, String mid, String fw, boolean bar)
    {
        // The bottom 39 pixels are restored from the background before labels are drawn.
        boardGfx.setClip(0, 281, 240, 39);
        boardGfx.drawImage(bgImage, 0, 0, 20);
        boardGfx.setClip(0, 0, 240, 320);
        if (back != null)
            hudSprites.drawText(boardGfx, back, 36, 288, 20);
        if (mid != null)
            hudSprites.drawText(boardGfx, mid, state == 8 ? 120 : mode == 3 ? 65 : 101, 288,
                    0x10 | (state == 8 ? 1 : 4));
        if (fw != null)
            hudSprites.drawText(boardGfx, fw, mode == 3 ? 138 : 166, 288, 20);
        if (bar) drawBar(boardGfx);
    }

    /** Draws the back soft key icon. */
    public final void drawBar(Graphics g)
    {
        g.setClip(0, 0, 240, 320);
        uiSprites.drawFrame(g, 35, 15, 318);
    }

    /** Draws tutorial markers, scrolling texts and hint messages over the board. */
    public final void drawOverlay()
    {
        gfx.setClip(0, 0, 240, 320);
        // Steps 21 and 33 to 34 blink a marker on cell 2,2 or 0,0.
        if (actionId == 21 || (actionId >= 33 && actionId <= 34))
        {
            uiSprites.drawFrame(gfx, (frameCount & 0xFL) > 7L ? 33 : 34,
                    colX[actionId == 21 ? 2 : 0], rowY[actionId == 21 ? 2 : 0]);
        }
        if (actionId == 34 || actionId == 37)
        {
            gfx.setClip(10, 0, 220, 320);
            String out;
            if (actionId == 34)
            {
                String full = texts[57 + controlScheme];
                out = full.substring(0, full.indexOf('^'));
            }
            else
                out = texts[162];
            GameSprite font = hudSprites;
            font.measure(out);
            int x;
            // Scroll texts wider than the bar
            if (GameSprite.textWidth > 220)
                x = 230 - (++animFrame >> 1) * 6 % (240 + GameSprite.textWidth);
            else
                x = 120 - GameSprite.textWidth / 2;
            font.drawText(gfx, out, x, 287, 20);
            font.selectPalette(0);
            gfx.setClip(0, 0, 240, 320);
            drawBar(boardGfx);
        }
        switch (actionMode)
        {
            case 3:
                if (flashTimer == 39)
                {
                    boardGfx.setClip(0, 0, 240, 320);
                    drawButtons(null, null, null, false);
                    hudSprites.drawText(boardGfx, texts[61], 8, 287, 20);
                    break;
                }
                if (flashTimer == 20)
                    drawButtons(null, null, null, false);
                break;
            default:
                break;
        }
        // The HUD is hidden during checks, the tutorial and candidate hints.
        if (boardState != 9 && (mode != 5 || state == 8 || actionId > 47) && actionMode != 1)
            drawHud();
        if (pendingMove != 0 && state == 7 && actionMode != 1 && boardState != 9)
            uiSprites.drawFrame(gfx, pendingMove == 1 ? 72 : 73, 228, 306);
    }

    /** Draws a cell's number using the highlighted or normal color set. */
    public final void drawValue(Graphics g, int x, int y, boolean highlighted)
    {
        // Compact themes always use palette 8, because they have no highlight.
        if (compact)
        {
            drawCellValue(g, x, y, 8);
            return;
        }
        drawCellValue(g, x, y, highlighted ? 8 : 14);
    }

    /** Draws a cell's number with the given palette. */
    public final void drawCellValue(Graphics g, int x, int y, int palette)
    {
        numberFont.selectPalette(palette);
        if (board.values[x][y] <= 0) return;
        // Numbers are centered in the 23-pixel cell: 1 + colX + 11.
        numberFont.drawText(g, String.valueOf(board.values[x][y]), 1 + colX[x] + 11, rowY[y] + 11, 3);
    }

    /** Draws the up to 4 note values of a cell. */
    public final void drawNotes(int x, int y)
    {
        // Four note slots are drawn in a 2x2 layout inside the cell.
        int n1 = board.getNote(x, y, 0);
        int n2 = board.getNote(x, y, 1);
        int n3 = board.getNote(x, y, 2);
        int n4 = board.getNote(x, y, 3);
        short cx = colX[x];
        short cy = rowY[y];
        boardGfx.setColor(16711680);
        drawCellState(boardGfx, x, y, 0, false);
        if (n1 != 0)
            textSprites.drawText(boardGfx, String.valueOf(n1), cx + 7, cy + 3, 17);
        if (n2 != 0)
            textSprites.drawText(boardGfx, String.valueOf(n2), cx + 16, cy + 3, 17);
        if (n3 != 0)
            textSprites.drawText(boardGfx, String.valueOf(n3), cx + 7, cy + 12, 17);
        if (n4 != 0)
            textSprites.drawText(boardGfx, String.valueOf(n4), cx + 16, cy + 12, 17);
        boardGfx.setClip(0, 0, 240, 320);
    }

    /** Draws the black 9x9 grid lines. */
    public final void drawGrid(Graphics g)
    {
        int color = g.getColor();
        g.setColor(0);
        int x = 7;
        int y = 44;
        // Each step draws one horizontal and one vertical line, then moves by 23 plus the line's
        // width.
        for (int i = 0; i < 10; i++)
        {
            g.fillRect(7, y, 225, lineWidths[i]);
            g.fillRect(x, 44, lineWidths[i], 225);
            x += 23 + lineWidths[i];
            y += 23 + lineWidths[i];
        }
        g.setColor(color);
    }

    /**
     * Draws one cell: 0 empty, 1 given, 2 entered, 3 and 4 fading, 5 wrong.
     */
    public final void drawCellState(Graphics g, int x, int y, int cellState, boolean highlighted)
    {
        // Mode 3 never shows wrong entries.
        if (mode == 3 && cellState == 5) cellState = 2;
        int colorIdx = -1;
        if (!compact)
        {
            switch (cellState)
            {
                case 0:
                case 2:
                    // Themes with index % 3 == 2 leave empty and entered cells over the
                    // background.
                    if (themeIndex % 3 != 2)
                        colorIdx = 0;
                    break;
                case 1:
                    colorIdx = 2;
                    break;
                case 3:
                    colorIdx = 5;
                    break;
                case 4:
                    colorIdx = 6;
                    break;
                case 5:
                    colorIdx = 1;
                    break;
                default:
                    break;
            }
        }
        int color = -2030043137;
        if (colorIdx != -1)
            color = PALETTE[colorIdx];
        g.setClip(colX[x], rowY[y], 23, 23);
        // Without a fill color the background image shows through the cell.
        if (colorIdx == -1)
            g.drawImage(bgImage, 0, 0, 20);
        else
        {
            g.setColor(color);
            g.fillRect(colX[x], rowY[y], 23, 23);
        }
        if (!altPage)
            g.drawImage(gridOverlay, colX[x / 3 * 3] - 2, rowY[y / 3 * 3] - 2, 20);
        // Values appear only in non-empty states, so state 0 also hides digits.
        if (board.values[x][y] > 0 && cellState != 0)
        {
            if (compact)
            {
                int palette = 8;
                switch (cellState)
                {
                    case 1:
                        palette = 9;
                        break;
                    case 5:
                        palette = 10;
                        break;
                    default:
                        break;
                }
                drawCellValue(g, x, y, palette);
                return;
            }
            drawValue(g, x, y, highlighted);
        }
    }

    /** Draws a cell, highlighted when it shares a row, column, box or diagonal with the cursor. */
    public final void drawCellAt(Graphics g, int x, int y, int cellState)
    {
        if (board.values[x][y] < 0)
        {
            drawNotes(x, y);
            return;
        }
        // Related cells share the cursor's column, row or box; mode 4 adds the diagonal when both
        // are on it.
        boolean related = x == selCol || y == selRow || x / 3 == selCol / 3 && y / 3 == selRow / 3;
        if (mode == 4)
            related |= x == y && selCol == selRow || x + y == 8 && selCol + selRow == 8;
        drawCellState(g, x, y, cellState, related);
    }

    /** Redraws the row, column, box (and diagonals) of a cell. */
    public final void highlightCross(int x, int y, boolean highlighted)
    {
        // Compact themes have no highlight colors, so nothing is redrawn.
        if (compact) return;
        boardGfx.setClip(0, 0, 240, 320);
        for (int i = 0; i < 9; i++)
        {
            if (x != i)
                drawValue(boardGfx, i, y, highlighted);
            if (y != i)
                drawValue(boardGfx, x, i, highlighted);
            drawValue(boardGfx, x / 3 * 3 + i % 3, y / 3 * 3 + i / 3, highlighted);
            // In mode 4 the diagonals are redrawn when the cell lies on them or when
            // unhighlighting.
            if (mode == 4)
            {
                if (x == y || !highlighted)
                    drawValue(boardGfx, i, i, highlighted);
                if (x + y == 8 || !highlighted)
                    drawValue(boardGfx, i, 8 - i, highlighted);
            }
        }
    }

    /** Moves the highlight from the previous cell's lines to the new cell's lines. */
    public final void drawLinkedCells(int x, int y)
    {
        if (compact) return;
        if (dirX == 0 && dirY == 0)
            return;
        // The previous cell is the current one minus the move, wrapping: moving right from column
        // 8 to 0 gives (0 + 9 - 1) % 9 = 8.
        int oldX = (x + 9 - dirX) % 9;
        int oldY = (y + 9 - dirY) % 9;
        int boxX = x / 3 * 3, boxY = y / 3 * 3;
        int oldBoxX = oldX / 3 * 3, oldBoxY = oldY / 3 * 3;
        boardGfx.setClip(0, 0, 240, 320);
        for (int i = 0; i < 9; i++)
        {
            // The rows and columns are redrawn outside the current box, which the box loop
            // handles; box cells are swapped only when the box changed.
            if (dirY != 0 && (i < boxX || i >= boxX + 3))
            {
                drawValue(boardGfx, i, y, true);
                drawValue(boardGfx, i, oldY, false);
            }
            if (dirX != 0 && (i < boxY || i >= boxY + 3))
            {
                drawValue(boardGfx, x, i, true);
                drawValue(boardGfx, oldX, i, false);
            }
            if (boxX != oldBoxX || boxY != oldBoxY)
            {
                int nx = boxX + i % 3;
                int ny = boxY + i / 3;
                int ox = oldBoxX + i % 3;
                int oy = oldBoxY + i / 3;
                if (nx != x || ny != y)
                    drawValue(boardGfx, nx, ny, true);
                if (ox != x && oy != y)
                    drawValue(boardGfx, ox, oy, false);
            }
        }
        if (mode == 4)
        {
            boolean onMain = x == y;
            boolean onAnti = x + y == 8;
            for (int i = 0; i < 9; i++)
            {
                if (i != x && i != y && (i / 3 != x / 3 || i / 3 != y / 3))
                    drawValue(boardGfx, i, i, onMain);
                if (i != x && 8 - i != y && (i / 3 != x / 3 || (8 - i) / 3 != y / 3))
                    drawValue(boardGfx, i, 8 - i, onAnti);
                // The center cell lies on both diagonals and stays highlighted whenever the cursor
                // is on one.
                if (onMain || onAnti)
                    drawValue(boardGfx, 4, 4, true);
            }
        }
    }

    /** Consumes the pressed keys once, e.g. to finish a typing text at once. */
    public final void clearKeys()
    {
        // While typing, the first key press is swallowed and latches; drawDialog then shows the
        // full text. Once typing is done inputLatched stays set, so the next press acts.
        if (!inputLatched && justPressed != 0)
        {
            justPressed = 0;
            inputLatched = true;
        }
    }

    /** Draws the loading screen that fills the 3x3 block with the digits 1-9. */
    public final void drawCountdown()
    {
        gfx.setColor(PALETTE[18]);
        gfx.fillRect(0, 0, 240, 320);
        gfx.setColor(2205126);
        // Palette 4 is assigned for the countdown at its first step and cleared at its last.
        if (stateTimer == 10) numberFont.assignPalette(4, 0);
        // The center box's nine cells count the loading steps: at stateTimer 50, digits 1 to 5 are
        // shown.
        for (int i = 0; i < 9; i++)
            gfx.fillRect(colX[3 + i % 3], rowY[3 + i / 3], 23, 23);
        drawSoftKeys(gfx, null, texts[109]);
        if (stateTimer > 0)
        {
            for (int i = 1; i <= stateTimer / 10; i++)
            {
                gfx.setColor(PALETTE[16]);
                gfx.fillRect(colX[3 + (i - 1) % 3], rowY[3 + (i - 1) / 3], 23, 23);
                numberFont.selectPalette(0);
                numberFont.drawText(gfx, String.valueOf(i), colX[3 + (i - 1) % 3] + 1 + 11,
                        rowY[3 + (i - 1) / 3] + 11, 3);
            }
        }
        if (stateTimer == 90)
            numberFont.assignPalette(4, -1);
    }

    /**
     * Draws a full-width colored band with white lines on top and bottom.
     * @param y begin y coordinate
     * @param height thickness of the band
     * @param col color of the band
     */
    public final void drawBand(int y, int height, int col)
    {
        gfx.setColor(col);
        gfx.fillRect(0, y + 1, 240, height - 1);
        gfx.setColor(PALETTE[0]);
        gfx.drawLine(0, y, 240, y);
        gfx.drawLine(0, y + height, 240, y + height);
    }

    /**
     * Draws a filled box with a white border.
     * @param x left coordinate
     * @param y top coordinate
     * @param width width of the box
     * @param height height of the box
     * @param col fill color
     */
    public final void drawBox(int x, int y, int width, int height, int col)
    {
        gfx.setColor(col);
        gfx.fillRect(x + 1, y + 1, width - 1, height - 1);
        gfx.setColor(PALETTE[0]);
        gfx.drawLine(x, y, x + width, y);
        gfx.drawLine(x, y + height, x + width, y + height);
        gfx.drawLine(x, y, x, y + height);
        gfx.drawLine(x + width, y, x + width, y + height);
    }

    /**
     * Draws a dialog: background, optional text panel, a speech bubble with
     * dialogText typed out over time, and the character animation.
     */
    public final void drawDialog(Image bg, String text, int character, int layout)
    {
        gfx.setClip(0, 0, 240, 320);
        boolean textDone = false;
        // With the hint panel and the cursor in the lower half, the panel moves to the top.
        int panelY = layout == PANEL_1 && selRow > 3 ? 24 : 163;
        int characterY = layout == PANEL_1 && selRow > 3 ? 22 : 161;
        int textY = layout == PANEL_1 && selRow > 3 ? 31 : 170;
        int bubbleY = layout == PANEL_4 ? 172 : 42;
        int bubbleX = layout == PANEL_5 ? 84 : 1;
        int tailFrame = layout == PANEL_5 ? 66 : 43;
        int tailX = layout == PANEL_5 ? 121 : 151;
        int tailY = layout == PANEL_5 ? 142 : 114;
        if (dialogText != null)
            textDone = animFrame * 5 >= dialogText.length();
        if (animFrame == 0 && bg != null)
            gfx.drawImage(bg, 0, 0, 20);
        // The header bars are drawn once for most layouts; the hint panel and the tutorial layouts
        // redraw them every frame.
        if (layout != PANEL_1 && (animFrame != 0 || layout < PANEL_4))
        {
            if (animFrame == 0)
                drawHeaderBars(1);
        }
        else
        {
            drawHeaderBars(0);
            if (layout == PANEL_1)
            {
                fontSprites.drawText(gfx, texts[186], 3, 298, 6);
                drawSoftKeys(gfx, texts[104], null);
            }
        }
        // Each dialog starts its character animation at 2*character; hint panels use 2*character+1
        // at once.
        if (animFrame == 0)
        {
            if (layout < PANEL_4)
            {
                if (layout == PANEL_1)
                    panelLayer.setAnimation(1 + character * 2);
                else
                    panelLayer.setAnimation(0 + character * 2);
            }
            else panelLayer.setAnimation(6);
            panelLayer.setPosition(246, characterY);
            panelLayer.looping = true;
        }
        if ((animFrame == 0 || layout == PANEL_1) && layout < PANEL_3 && text != null)
        {
            drawBand(panelY, 112, 2205126);
            if (layout == PANEL_2)
            {
                gfx.setColor(PALETTE[16]);
                gfx.fillRect(0, 193 + cursor * 18, 204, 18);
            }
            fontSprites.selectPalette(0);
            fontSprites.drawText(gfx, text, 8, textY, 20);
            if (state == 12 && mode <= 4)
            {
                fontSprites.selectPalette(8);
                fontSprites.drawText(gfx, text(67) + ":^^" + "^^" + text(69) + ":^^" + "^^" + text(71) + ":^^",
                        8, 170, 20);
                fontSprites.selectPalette(0);
            }
        }
        if (dialogText != null)
        {
            gfx.setColor(16777215);
            gfx.fillRoundRect(bubbleX + 1, bubbleY + 1, 150, 100, 8, 8);
            gfx.setColor(0);
            gfx.drawRoundRect(bubbleX, bubbleY, 150, 100, 8, 8);
            uiSprites.drawFrame(gfx, tailFrame, tailX + bubbleX - 1, tailY + bubbleY - 42);
            // A key press shows the whole text at once
            if (dialogText != null && inputLatched && animFrame * 5 < dialogText.length())
            {
                animFrame = dialogText.length() / 5;
                textDone = true;
            }
            inputLatched = animFrame >= dialogText.length() / 5;
            dialogSprites.drawText(gfx, textDone ? dialogText : dialogText.substring(0, animFrame * 5),
                    9 + bubbleX - 1, 50 + bubbleY - 42, 20);
            // The character switches animation when typing ends.
            if (animFrame == dialogText.length() / 5)
            {
                panelLayer.setAnimation(1 + character * 2);
                panelLayer.setPosition(246, characterY);
                panelLayer.looping = true;
            }
            // A blinking marker shows the text can be dismissed.
            if (textDone && (animFrame & 0xF) > 7)
                uiSprites.drawFrame(gfx, 3, bubbleX + 127, bubbleY + 58);
        }
        animFrame++;
        panelLayer.update(0, 0, 0, true);
        // Tutorial step 12 redraws the bars over the dialog.
        if (actionId == 12)
            drawHeaderBars(0);
    }

    /** Draws the background image and the grid. */
    public final void drawBackground(Graphics g)
    {
        try
        {
            if (bgImage == null)
            {
                // chosenBackground n selects background n-1; 0 selects background 0.
                if (chosenBackground != 0)
                    bgIndex = chosenBackground - 1;
                else bgIndex = chosenBackground;
                bgImage = loadImage(bgIndex, 0);
            }
        }
        catch (Exception ex) { }
        g.drawImage(bgImage, 0, 0, 20);
        drawGroup(g, altPage);
    }

    /** Updates changed cells in the board image and draws it; builds the image first if needed. */
    public final void refreshBoard()
    {
        // The fast path patches only dirty and fading cells; a missing image or boardLocked
        // rebuilds everything below.
        if (boardImage != null && !boardLocked)
        {
            // During the sweep the current cell is drawn and marked as right or wrong.
            if (actionMode == 3 && boardState == 7)
            {
                boolean ended = state == 8;
                if (board.values[selCol][selRow] == board.solution[selCol][selRow])
                {
                    drawCellState(boardGfx, selCol, selRow, 1, ended);
                    SudokuBoard.markError(selCol, selRow, false);
                } else if (board.values[selCol][selRow] > 0)
                {
                    drawCellState(boardGfx, selCol, selRow, 5, false);
                    SudokuBoard.markError(selCol, selRow, true);
                }
            }
            for (int i = 0; i < board.dirtyCount; i++)
            {
                // Dirty cells are stored as row*9 + col.
                int x = board.dirtyCells[i] % 9;
                int y = board.dirtyCells[i] / 9;
                int cellState = 2;
                if (board.given[x][y] > 0)
                    cellState = 1;
                else if ((SudokuBoard.errorBits[board.dirtyCells[i] / 32] & 1 << board.dirtyCells[i] % 32) != 0
                        && mode != 3)
                    cellState = 5;
                drawCellAt(boardGfx, x, y, cellState);
            }
            board.dirtyCount = 0;
            // A note entry (or a negative value) redraws that cell's notes; the last note slot
            // then returns to normal entry.
            if (lastValue != -10000 && (insertMode != 4 || lastValue < 0))
            {
                drawNotes(lastCol, lastRow);
                if (insertMode == 3 && boardState == 8)
                    insertMode = 4;
            }
            lastValue = -10000;
            int count = board.fadeCount;
            for (int i = 0; i < count; i++)
            {
                if (mode == 3)
                    board.fadeCells[i * 2 + 1] = 0;
                else
                {
                    // A fade counter steps through a 7-phase pulse: phases 0 to 3 give states 2 to
                    // 5 and phases 4 to 6 give 4, 3 and 2. Mode 3 ends fades at once, showing no
                    // wrong flash.
                    int phase = board.fadeCells[i * 2 + 1] % 7;
                    int x = board.fadeCells[i * 2] % 9;
                    int y = board.fadeCells[i * 2] / 9;
                    if (compact)
                        drawCellState(boardGfx, x, y, phase < 4 ? 0 : 5, true);
                    else
                        drawCellState(boardGfx, x, y, phase < 4 ? 2 + phase : 5 - (phase - 3), true);
                    board.fadeCells[i * 2 + 1]--;
                }
                // A finished fade moves to the dirty list for its final draw.
                if (board.fadeCells[i * 2 + 1] == 0)
                {
                    board.dirtyCells[board.dirtyCount++] = board.fadeCells[i * 2];
                    board.removeFade(i);
                }
            }
            gfx.setClip(0, 0, 240, 320);
            gfx.drawImage(boardImage, 0, 0, 20);
            if (actionMode == 1)
            {
                dialogText = null;
                drawDialog(boardImage, text(76) + hintText, SLOT_3, PANEL_1);
            }
            // board.findHint runs once per change of the board, when enabled.
            if (dirtyBoard && autoHint && hintsAllowed)
            {
                board.findHint();
                dirtyBoard = false;
            }
            if (board.hintCell != -1 && autoHint && actionMode == 0 && hintsAllowed)
            {
                // hintCell is col*9 + row, the reverse of dirtyCells.
                int i = board.hintCell / 9;
                int j = board.hintCell % 9;
                // The outline is hidden on the cursor cell during its entry animation or note
                // entry.
                if (i != selCol || j != selRow || boardState != 8 && insertMode == 4)
                {
                    gfx.setClip(0, 0, 240, 320);
                    gfx.setColor(11392743);
                    gfx.drawRect(colX[i] + 1, rowY[j] + 1, 20, 20);
                    gfx.drawRect(colX[i] + 2, rowY[j] + 2, 18, 18);
                }
            }
            return;
        }
        try
        {
            boardLocked = false;
            if (boardImage == null)
                boardImage = Image.createImage(240, 320);
            boardGfx = boardImage.getGraphics();
            // The fill stays visible only where the background does not cover.
            boardGfx.setColor(16711680);
            boardGfx.fillRect(0, 0, 240, 320);
            drawBackground(boardGfx);
            // Modes 5 and 7 do not draw the icon at 155,13.
            if (mode != 5 && mode != 7)
                uiSprites.drawFrame(boardGfx, 32, 155, 13);
            drawAllCells(false);
            // The tutorial does not draw the cursor highlight.
            if (boardState != 10 || mode != 5)
                highlightCross(selCol, selRow, true);
            boardGfx.setClip(0, 0, 240, 320);
            return;
        }
        catch (Exception ex) { return; }
    }

    /** Outlines the cursor's row and column. */
    public final void drawCursor(int x, int y)
    {
        if (!rowColumnOutline) {
            return;
        }
        gfx.setColor(themeColors[bgIndex]);
        // Outlines the cursor's column and row as 220-pixel strips with a double line.
        gfx.drawRect(x - 1, gridY - 1, 24, 220);
        gfx.drawRect(gridX - 1, y - 1, 220, 24);
        gfx.drawLine(x - 1, gridY - 2, x + 23, gridY - 2);
        gfx.drawLine(x - 1, gridY + 219 + 1, x + 23, gridY + 219 + 1);
        gfx.drawLine(gridX - 2, y - 1, gridX - 2, y + 23);
        gfx.drawLine(gridX + 219 + 1, y - 1, gridX + 219 + 1, y + 23);
        gfx.drawLine(x - 2, gridY - 1, x - 2, gridY + 219 - 1);
        gfx.drawLine(x + 23 + 1, gridY - 1, x + 23 + 1, gridY + 219 - 1);
        gfx.drawLine(gridX - 1, y - 2, gridX + 219 - 1, y - 2);
        gfx.drawLine(gridX - 1, y + 23 + 1, gridX + 219 - 1, y + 23 + 1);
    }

    /** Draws the selected cell and the cursor. */
    public final void drawSelection()
    {
        short x = colX[selCol];
        short y = rowY[selRow];
        // A value under note entry, or the revealed cell every fourth of seven frames, shows the
        // cell empty.
        if (insertMode != 4 && board.values[selCol][selRow] > 0
                || actionMode == 2 && idleTicks % 7L < 4L && idleTicks > 0L)
        {
            if (themeIndex != 1 && themeIndex != 4)
            {
                gfx.setClip(x, y, 23, 23);
                gfx.drawImage(bgImage, 0, 0, 20);
            } else
            {
                gfx.setColor(16777215);
                gfx.setClip(x, y, 23, 23);
                gfx.fillRect(x, y, 23, 23);
            }
            if (!altPage)
                gfx.drawImage(gridOverlay, colX[selCol / 3 * 3] - 2, rowY[selRow / 3 * 3] - 2, 20);
        } else if (actionMode == 2)
        {
            drawCellState(gfx, selCol, selRow, 1, true);
        }
        // During the sweep the cursor cell is copied from the board image and shows its value.
        if (actionMode == 3)
        {
            gfx.setClip(x - 2, y - 2, 25, 25);
            gfx.drawImage(boardImage, -1, -1, 20);
            gfx.setClip(0, 0, 240, 320);
            numberFont.selectPalette(8);
            if (board.values[selCol][selRow] > 0)
                numberFont.drawText(gfx, String.valueOf(board.values[selCol][selRow]), x + 11 - 1 + 1,
                        y + 11 - 1, 3);
        } else
        {
            gfx.setClip(0, 0, 240, 320);
            if (actionMode != 1)
                drawCursor(cursorLayer.x, cursorLayer.y);
            if (actionMode != 2)
                cursorLayer.update(0, 0, 0, true);
            if (boardState == 2)
            {
                if (dirX != 0)
                    uiSprites.drawFrame(gfx, dirX > 0 ? 2 : 4, cursorLayer.x, cursorLayer.y);
                if (dirY != 0)
                    uiSprites.drawFrame(gfx, dirY > 0 ? 3 : 1, cursorLayer.x, cursorLayer.y);
            }
        }
        gfx.setClip(gridX, gridY, 221, 221);
        // Scheme 2 shows the picked digit beside the cell while entering.
        if (controlScheme == 2 && boardState == 3 && selDigit != 0)
        {
            gfx.setClip(0, 0, 240, 320);
            textSprites.drawText(gfx, String.valueOf(selDigit), x + 24, y - 7, 17);
        }
    }

    /** Draws the hint menu. */
    public final void drawOptionList()
    {
        noteText = "";
        if (animFrame == 0)
        {
            // The option list is built once when the dialog starts.
            for (int i = 0; i < (menuTable[screenId] & 0xFF); i++)
            {
                noteText = noteText + text(menuTable[screenId + i + 1] & 0xFF) + "^^";
            }
            if (hintResult == -1)
                dialogText = texts[133];
            else if (hintResult == -2)
                dialogText = texts[155];
            else
                dialogText = text(72 + cursor);
            // Shows the current points first and the cost of the selected hint last: 2, 4 or 10.
            noteText = "^" + texts[71] + ": " + points + "^^" + noteText + text(70) + ": "
                    + (cursor == 2 ? 10 : (cursor + 1) * 2);
        }
        drawDialog(boardImage, noteText, screenId == 23 ? SLOT_1 : SLOT_2, PANEL_2);
        drawSoftKeys(gfx, texts[104], texts[103]);
    }

    /** Draws the in-game pause menu, growing open while timerStep is small. */
    public final void drawPauseMenu()
    {
        // Until fully open, the menu redraws each frame.
        if (timerStep <= 4)
            redraw = true;
        if (redraw)
        {
            if (redrawHeader)
            {
                gfx.setClip(0, 0, 240, 320);
                gfx.drawImage(bgImage, 0, 0, 20);
                // The board area is copied from the board image so it shows behind the menu.
                gfx.setClip(colX[0] - 3, rowY[0] - 3, colX[8] + 23 + 6 - colX[0], rowY[8] + 23 + 6 - rowY[0]);
                gfx.drawImage(boardImage, 0, 0, 20);
            }
            menuCount();
            int w = min(60 * timerStep, 240);
            int h = min(80 * timerStep, 320);
            int clipW = max(0, w);
            int clipH = max(0, h);
            // The clip grows from the center: at step 2 it is 120 by 160 pixels plus 20.
            gfx.setClip(120 - clipW / 2, 160 - clipH / 2, clipW, clipH + 20);
            gfx.setColor(PALETTE[18]);
            gfx.fillRect(33, 62, 172, 229);
            gfx.setColor(PALETTE[16]);
            gfx.drawRect(33, 62, 172, 229);
            gfx.drawRect(34, 63, 170, 227);
            gfx.drawLine(34, 96, 204, 96);
            int titleIdx;
            if (screenId == 57)
                titleIdx = 46;
            else
                titleIdx = 43;
            fontSprites.drawText(gfx, texts[titleIdx], 120, 78, 17);
            for (int row = 0; row < itemCount; row++)
            {
                int item = row;
                // In screen 13 rows skip the items hidden for the mode, matching handleInput.
                if (screenId == 13)
                {
                    if (row >= 2 && mode == 5)
                        item = row + 2;
                    else if (row >= 2 && mode == 6)
                        item = row + 1;
                }
                if (item < 9)
                {
                    String s = texts[menuTable[screenId + item + 1] & 0xFF];
                    if (cursor == item)
                    {
                        gfx.setColor(PALETTE[16]);
                        gfx.fillRect(34, 110 + row * 20, 172, 20);
                    }
                    if (screenId == 13)
                    {
                        if (s.equals(texts[44]))
                            fontSprites.selectPalette(20);
                        else
                            fontSprites.selectPalette(0);
                    }
                    if (s.equals(texts[135]) || s.equals(texts[199]) || s.equals(texts[46]))
                        uiSprites.drawFrame(gfx, 74, 37, 115 + row * 20 - 3);
                    // Sound and vibration items show their on or off state.
                    if (s.equals(texts[135]))
                        s = s + ": " + (audioOn ? texts[136] : texts[137]);
                    if (s.equals(texts[199]))
                        s = s + ": " + (vibrateOn ? texts[136] : texts[137]);
                    fontSprites.drawText(gfx, s, 120, 115 + row * 20, 17);
                }
            }
            if (redrawHeader)
            {
                gfx.setClip(0, 0, 240, 320);
                if (fromGame)
                {
                    String s;
                    switch (mode)
                    {
                        case 5:
                            s = texts[107];
                            break;
                        case 6:
                            s = texts[88];
                            break;
                        case 7:
                        case 8:
                            s = texts[177];
                            break;
                        default:
                            s = texts[164] + ": " + board.puzzleNumber;
                            break;
                    }
                    hudSprites.drawText(gfx, s, 120, 18, 17);
                }
                drawSoftKeys(gfx, texts[104], texts[103]);
                redrawHeader = false;
            }
            redraw = false;
        }
    }

    /** Draws a tutorial highlight over a block of cells in the given highlight style. */
    public final void drawCellGroup(int x1, int y1, int x2, int y2, int digit, boolean blink, int style)
    {
        // Green and silent styles mark the first box in red.
        if (style > HL_RED)
            drawRegion(0, 0, 2, 2, 16711680);
        if (style > HL_NONE && style != HL_SILENT)
            drawRegion(x1, y1, x2, y2, style == HL_RED ? 16711680 : 65280);
        for (int i = x1; i <= x2; i++)
        {
            for (int j = y1; j <= y2; j++)
            {
                // Red and none styles show the solution digits in the block; with blink they flash
                // empty for 8 of 16 frames.
                if (style <= HL_RED)
                {
                    if ((frameCount & 0xFL) > 7L && blink)
                        drawCellState(gfx, i, j, 0, true);
                    else
                    {
                        // Values are changed only for drawing and put back at once.
                        board.values[i][j] = (short) (byte) board.solution[i][j];
                        drawCellState(gfx, i, j, board.given[i][j] > 0 ? 1 : 2, true);
                        board.values[i][j] = (short) (byte) board.given[i][j];
                    }
                } else if (style >= HL_GREEN && (i >= 3 || j >= 3) && board.given[i][j] == digit)
                {
                    drawCellState(gfx, i, j, (frameCount & 0xFL) <= 7L && blink ? 0 : 1, true);
                }
            }
        }
        for (int i = 0; i < 3; i++)
        {
            for (int j = 0; j < 3; j++)
            {
                // Inside the first box, empty cells whose solution is not the digit get it crossed
                // out.
                if (style >= HL_GREEN && i >= x1 && i <= x2 && j >= y1 && j <= y2 && board.values[i][j] == 0
                        && board.solution[i][j] != digit)
                {
                    if (blink)
                        drawCrossedValue(i, j, digit, true);
                    else
                        drawCrossedValue(i, j, digit, false);
                }
            }
        }
    }

    /** Outlines a rectangular block of cells. */
    public final void drawRegion(int x1, int y1, int x2, int y2, int color)
    {
        short x = colX[x1];
        short y = rowY[y1];
        // Width of a run of cells with 1-pixel lines and 2 extra per box: columns 0 to 2 give 23*3
        // + 2 + 0 = 71, columns 0 to 8 give 23*9 + 8 + 4 = 219.
        int w = 23 * (x2 - x1 + 1) + 1 * (x2 - x1) + 2 * ((x2 - x1) / 3);
        int h = 23 * (y2 - y1 + 1) + 1 * (y2 - y1) + 2 * ((y2 - y1) / 3);
        gfx.setColor(color);
        gfx.drawRect(x - 2, y - 2, w + 3, h + 3);
        gfx.drawRoundRect(x - 3, y - 3, w + 5, h + 5, 2, 2);
    }

    /** Draws the tutorial highlights and dialog for the current step. */
    public final void drawTutorial()
    {
        if (actionId == 3 || actionId == 12)
        {
            gfx.setClip(0, 0, 240, 320);
            gfx.drawImage(boardImage, 0, 0, 20);
            gfx.setClip(0, 0, 240, 320);
            drawHeaderBars(0);
        }
        // Steps 16 to 36 keep the first box outlined in red.
        if (actionId > 15 && actionId <= 36)
            drawRegion(0, 0, 2, 2, 16711680);
        if (boardState == 10)
        {
            switch (actionId)
            {
                case 8:
                    drawCellGroup(0, 0, 8, 0, 0, true, HL_RED);
                    break;
                case 9:
                    drawCellGroup(0, 0, 0, 8, 0, true, HL_RED);
                    break;
                case 10:
                    drawCellGroup(0, 0, 2, 2, 0, true, HL_RED);
                    break;
                case 15:
                    // Step 15 blinks the outline.
                    if ((frameCount & 0xFL) > 7L)
                    {
                        gfx.setClip(colX[0] - 4, rowY[0] - 4, colX[3], rowY[3]);
                        gfx.drawImage(boardImage, 0, 0, 20);
                        gfx.setClip(0, 0, 240, 320);
                        break;
                    }
                    drawRegion(0, 0, 2, 2, 16711680);
                    break;
                case 19:
                    drawCellGroup(0, 0, 8, 1, 1, true, HL_GREEN);
                    break;
                case 20:
                    drawCellGroup(1, 0, 1, 8, 1, true, HL_GREEN);
                    break;
                case 21:
                    drawCellGroup(0, 0, 8, 1, 1, true, HL_SILENT);
                    drawCellGroup(1, 0, 1, 8, 1, true, HL_SILENT);
                    break;
                case 22:
                    drawCellGroup(0, 0, 8, 1, 1, false, HL_SILENT);
                    drawCellGroup(1, 0, 1, 8, 1, false, HL_SILENT);
                    // Step 22 redraws the board once and parks animFrame at 1000 so the redraw
                    // does not repeat.
                    if (animFrame == 0)
                    {
                        gfx.setClip(0, 0, 240, 320);
                        gfx.drawImage(boardImage, 0, 0, 20);
                        drawHeaderBars(0);
                        animFrame = 1000;
                    }
                    drawCellState(gfx, 2, 2, (frameCount & 0xFL) > 7L ? 2 : 0, true);
                    break;
                case 25:
                    drawCellGroup(0, 0, 0, 8, 2, true, HL_GREEN);
                    break;
                case 26:
                    drawCellGroup(0, 0, 0, 8, 2, false, HL_SILENT);
                    drawCellState(gfx, 1, 2, (frameCount & 0xFL) > 7L ? 2 : 0, true);
                    break;
                case 28:
                    drawCellGroup(0, 0, 8, 0, 9, true, HL_GREEN);
                    break;
                case 29:
                    gfx.setClip(colX[0] - 4, rowY[0] - 4, 253, 69);
                    gfx.drawImage(boardImage, 0, 0, 20);
                    gfx.setClip(0, 0, 240, 320);
                    drawCellGroup(0, 0, 8, 0, 9, false, HL_SILENT);
                    drawCellState(gfx, 0, 1, (frameCount & 0xFL) > 7L ? 2 : 0, true);
                    break;
                default:
                    break;
            }
        }
        // The dialog uses layout PANEL_5 for steps 9, 20, 25 and 26 and PANEL_4 for the others;
        // steps 3 and 12 show none.
        if (actionId != 3 && actionId != 12 && dialogText != null)
            drawDialog(boardImage, null, SLOT_3,
                    actionId != 9 && actionId != 20 && actionId != 25 && actionId != 26 ? PANEL_4 : PANEL_5);
    }

    /** Draws a digit in a cell and, when blinking or not animated, crosses it out. */
    public final void drawCrossedValue(int x, int y, int digit, boolean blink)
    {
        // The digit is written only for drawing, then the given value is put back.
        board.values[x][y] = (short) (byte) digit;
        drawCellState(gfx, x, y, board.given[x][y] > 0 ? 1 : 2, true);
        board.values[x][y] = (short) (byte) board.given[x][y];
        // The cross blinks when animated and stays otherwise.
        if ((frameCount & 0xFL) > 7L || !blink)
        {
            short cx = colX[x];
            short cy = rowY[y];
            gfx.setColor(16711680);
            gfx.drawLine(cx + 21, cy + 1, cx + 1, cy + 21);
            gfx.drawLine(cx + 1, cy + 1, cx + 21, cy + 21);
        }
    }

    /** Draws falling colored confetti; the first call only creates it. */
    private static final void drawSnow(Graphics g)
    {
        Random rnd = new Random();
        // The first call only creates the 100 pieces, so state 8 and state 18 show them from the
        // next frame.
        if (!snowReady)
        {
            snowX = new int[100];
            snowY = new int[100];
            snowSpeed = new int[100];
            snowDrift = new int[100];
            snowFlag = new byte[100];
            for (int i = 0; i < 100; i++)
            {
                snowX[i] = rnd.nextInt() % 100 * 240 / 100;
                snowY[i] = rnd.nextInt() % 100 * -60 / 100;
                // Fall speed 3 to 5 pixels per frame.
                snowSpeed[i] = 3 + randomInt(100) * 3 / 100;
                snowDrift[i] = 1 + rnd.nextInt() % 100 * 4 / 100;
                snowDrift[i] = rnd.nextInt() % 2;
                snowFlag[i] = (byte) (rnd.nextInt() % 2);
            }
            snowReady = true;
            return;
        }
        if (snowMoving)
        {
            if (windTimer > 1)
            {
                windTimer--;
            } else
            {
                windTimer = 2 + rnd.nextInt() % 8;
                windDir = rnd.nextInt() % 2;
                // The new wind is -1 or 1, never 0.
                while (windDir == 0)
                {
                    windDir = rnd.nextInt() % 2;
                }
            }
        }
        for (int i = 0; i < 100; i++)
        {
            if (snowMoving)
            {
                snowX[i] += snowDrift[i] + windDir;
                // Pieces wrap to the top after 320 pixels.
                snowY[i] = (snowY[i] + snowSpeed[i]) % 320;
            }
            // Each piece gets a new random color every frame.
            g.setColor(randomInt(255), randomInt(255), randomInt(255));
            g.fillRect(snowX[i], snowY[i], 5, 5);
        }
    }

    /** Draws the credits, one text page at a time. */
    public final void drawCredits()
    {
        if (!creditsStarted)
        {
            creditLine = -1;
            creditLineCount = 16;
            creditsStarted = true;
            animX = 0L;
        }
        // A new page starts when its frame count is used up: 50 frames for the title page, 60 for
        // page 13, 30 for others, counted after the last character has settled.
        if (animX == 0L)
        {
            if (creditLine % creditLineCount == 12)
                animX = 60L;
            else
                animX = 30L;
            creditLine++;
            creditLineReady = false;
            if (creditLine % creditLineCount == 0)
                animX = 50L;
        }
        int line = creditLine % creditLineCount;
        String s = texts[line + 138];
        // The title page is drawn as a block and counts down every frame.
        if (line == 0)
        {
            gfx.setClip(0, 0, 240, 320);
            gfx.setColor(PALETTE[18]);
            gfx.fillRect(0, 0, 240, 320);
            fontSprites.drawTextBlock(gfx, s, 120, 76, 17);
            animX -= 1L;
            return;
        }
        // Even pages are right aligned near the bottom, odd pages left aligned near the top.
        boolean rightAligned = (line & 1) == 0;
        setupCreditLine(s, rightAligned ? 230 : 10, rightAligned ? 270 : 30, rightAligned);
    }

    /** Lays out the characters of a credits page, then animates them. */
    public final void setupCreditLine(String s, int x, int y, boolean rightAligned)
    {
        // The last character of each page is not drawn.
        String line = s.substring(0, s.length() - 1);
        int wordStart = 0;
        int farthest = 0;
        int sign = rightAligned ? -1 : 1;
        if (!creditLineReady)
        {
            creditChars = new char[200];
            creditTargetX = new int[200];
            creditY = new int[200];
            creditPosX = new int[200];
            int marks = 0;
            this.creditMarks[0] = 0;
            // Record the start and end of every text line ('^' separates lines)
            for (int i = 0; i < line.length(); i++)
            {
                // Each '^' closes a line and the next non-'^' opens one, so creditMarks holds line
                // start and end pairs.
                if (line.charAt(i) == '^')
                {
                    if (line.charAt(i - 1) != '^')
                    {
                        marks++;
                        this.creditMarks[marks] = i;
                    }
                    if (line.charAt(i + 1) != '^')
                    {
                        marks++;
                        this.creditMarks[marks] = i + 1;
                    }
                    // Right aligned pages start one line higher per '^', so their last line sits
                    // at the given y.
                    if (rightAligned)
                        y -= fontSprites.lineSpacing + (fontSprites.metrics[0] & 0xff);
                }
            }
            marks++;
            this.creditMarks[marks] = line.length();
            creditCount = 0;
            int lineIdx = 0;
            for (int i = 0; i < line.length(); i++)
            {
                char ch;
                if ((ch = line.charAt(i)) == '^')
                {
                    y += fontSprites.lineSpacing + (fontSprites.metrics[0] & 0xff);
                    wordStart = i + 1;
                    if (line.charAt(i + 1) != '^')
                        lineIdx++;
                } else if (ch != ' ')
                {
                    fontSprites.measure(line.substring(this.creditMarks[2 * lineIdx], this.creditMarks[2 * lineIdx + 1]));
                    int lineWidth = GameSprite.textWidth;
                    fontSprites.measure(line.substring(wordStart, i));
                    // A left aligned character rests at x plus its word prefix; a right aligned
                    // one at x plus the prefix minus the line width, so the line ends at x.
                    creditTargetX[creditCount] = x + (rightAligned ? GameSprite.textWidth - lineWidth : GameSprite.textWidth);
                    creditY[creditCount] = y;
                    creditChars[creditCount] = ch;
                    // Characters start 380, 760 or 1140 pixels away on the side they fly in from.
                    creditPosX[creditCount] = sign * 190 * 2 * (1 + randomInt(3)) + creditTargetX[creditCount];
                    if ((creditPosX[creditCount] - farthest) * sign > 0)
                    {
                        farthest = creditPosX[creditCount];
                        creditLast = creditCount;
                    }
                    creditCount++;
                }
            }
            creditLineReady = true;
            return;
        }
        gfx.setClip(0, 0, 240, 320);
        gfx.setColor(PALETTE[18]);
        gfx.fillRect(0, 0, 240, 320);
        animateCreditLine(line, x, y, rightAligned);
    }

    /** Slides the credit characters towards their places, showing random digits on the way. */
    public final void animateCreditLine(String s, int x, int y, boolean rightAligned)
    {
        int step = rightAligned ? -30 : 30;
        int sign = rightAligned ? -1 : 1;
        // The page counts down only once the last character has settled.
        if ((creditPosX[creditLast] - creditTargetX[creditLast] + 7 * step) * sign <= 0)
            animX -= 1L;
        else
            lastInputMs = timerVal;
        for (int i = 0; i < creditCount; i++)
        {
            // A character is drawn no further than its place, even while its position moves past.
            int drawX = rightAligned ? min(creditPosX[i], creditTargetX[i]) : max(creditPosX[i], creditTargetX[i]);
            // Random digits show while flying and for seven more 30-pixel steps after landing,
            // then the real character.
            String ch = (creditPosX[i] - creditTargetX[i] + 7 * step) * sign > 0
                    ? String.valueOf(randomInt(10)) : String.valueOf(creditChars[i]);
            fontSprites.drawText(gfx, ch, drawX, creditY[i], 20);
            creditPosX[i] = rightAligned ? min(creditPosX[i] - step, creditTargetX[i] - 7 * step)
                    : max(creditPosX[i] - step, creditTargetX[i] - 7 * step);
        }
    }

    /** Draws the top and bottom bars of the board screen. */
    public final void drawHeaderBars(int unused)
    {
        gfx.setColor(PALETTE[18]);
        gfx.fillRect(0, 0, 240, 40);
        gfx.fillRect(0, 275, 240, 45);
        gfx.setColor(16777215);
        gfx.drawLine(0, 40, 240, 40);
        gfx.drawLine(0, 275, 240, 275);
        // The back key icon shows only during active play.
        if (boardActive && state == 7)
            drawBar(gfx);
    }

    /** Draws the grid, either as lines or as the 3x3 box overlay image. */
    public final void drawGroup(Graphics g, boolean lines)
    {
        if (lines)
        {
            drawGrid(g);
            return;
        }
        for (int i = 0; i < 3; i++)
            for (int j = 0; j < 3; j++)
                g.drawImage(gridOverlay, colX[i * 3] - 2, rowY[j * 3] - 2, 20);
    }

    /** Loads the ten MIDI clips from /sound.dat. */
    public final void loadSounds()
    {
        for (int i = 0; i < 10; i++)
        {
            byte[] data = readChunk(i, 1);
            try
            {
                // Each sound is an element of the sounds file, played as MIDI.
                clips[i] = new Clip(data, "audio/midi", 0, 0);
            }
            catch (Exception ex) { }
            System.gc();
        }
    }

    /** Plays a sound; sound 1 is the looping menu music. */
    public final void playSound(int sound)
    {
        if (!audioOn)
            return;
        // Any sound other than 1 ends the music loop count.
        if (sound != 1)
            musicLoops = 0;
        try
        {
            // The playing sound is stopped first, so only one sound plays at a time.
            stopSound(currentSound);
            if (clips[sound] != null)
            {
                // Sound 1 gets -1 as second argument and the rest 0, making the menu music the
                // looping one.
                Player.play(clips[sound], sound == 1 ? -1 : 0);
                if (sound == 1)
                {
                    System.currentTimeMillis();
                    musicLoops++;
                }
                currentSound = sound;
            }
            return;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            stopSound(sound);
            currentSound = -1;
            return;
        }
    }

    public final void stopSound(int sound)
    {
        // Only a sound with a loaded clip stops playback.
        if (sound >= 0 && clips[sound] != null)
        {
            try
            {
                Player.stop();
                currentSound = -1;
                return;
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                return;
            }
        }
    }

    public final void stopAll()
    {
        Player.stop();
    }

    /** Returns a random number in [0, bound). */
    public static final int randomInt(int bound)
    {
        int value = random.nextInt();
        // Negative values are made positive before the modulo: -7 with bound 5 gives 7 % 5 = 2.
        return (value >= 0 ? value : -value) % bound;
    }

    public static final int min(int a, int b)
    {
        if (a <= b)
            return a;
        return b;
    }

    public static final int max(int a, int b)
    {
        if (a >= b)
            return a;
        return b;
    }
}
