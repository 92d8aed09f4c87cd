/*
 * Boots the game's suite through the harness Emulator under MicroEmulator, then drives it with key
 * events and reads or writes SudokuCanvas and SudokuBoard fields by reflection. boot must run
 * first: it sets emu and game, which every helper uses, and end destroys the MIDlet after each
 * test. Key helpers first wait, through settle, until the canvas stops dropping input, then wait
 * on frameCount so the game has handled the key before anything is asserted. The solutions and
 * fits helpers are an independent solver, used to check the generated puzzle and the candidates
 * hint.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;


import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;

import harness.Emulator;

/** The jobs of the Sudoku demo, run from its JAD under MicroEmulator on a 240x320 screen. */
public class SudokuTest {

    /**
     * The negative codes are the device's soft keys and arrows. STAR, POUND and KEY_0 equal the
     * MIDP Canvas constants KEY_STAR, KEY_POUND and KEY_NUM0, which are the character codes of
     * '*', '#' and '0'.
     */
    private static final int LSK = -6, RSK = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    private static final int STAR = 42, POUND = 35, KEY_0 = 48;
    /**
     * Exit URIs the game is expected to set on its way out; the tests only compare exitUri() with
     * them.
     */
    private static final String BUY_URL = "http://localhost/sudoku/full-version";
    private static final String GAMES_URL = "http://localhost/games";

    /**
     * Set by boot. game is the suite's SudokuCanvas class and is looked up again after
     * emu.restart().
     */
    private Emulator emu;
    private Class<?> game;

    /** Starts the suite and waits for the sound prompt. */
    private void boot(String... jadProperties) throws Exception {
        // Properties arrive as name, value pairs; a LinkedHashMap keeps their order, and a
        // trailing name without a value is dropped by the i + 1 bound.
        Map<String, String> props = new LinkedHashMap<>();
        for (int i = 0; i + 1 < jadProperties.length; i += 2) {
            props.put(jadProperties[i], jadProperties[i + 1]);
        }
        emu = Emulator.start("Sudoku.jad", props, "--resizableDevice", "240", "320");
        game = emu.suiteClass("SudokuCanvas");
        // State 4 is the sound prompt, which every test starts from.
        waitState(4);
    }

    @After
    public void end() throws Exception {
        // Tests that quit through pressToQuit leave the emulator ended, so only a still-running
        // MIDlet is destroyed; that sets state to -1 and stops the game loop.
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (emu != null && !emu.ended() && access != null) {
            access.destroyApp(true);
        }
    }

    // --- reading and driving the game -------------------------------------------------------

    private Object get(String name) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        // Static fields are read with a null receiver and instance fields from the running canvas,
        // so one helper serves both.
        return f.get(java.lang.reflect.Modifier.isStatic(f.getModifiers()) ? null : emu.current());
    }

    private int num(String name) throws Exception {
        return ((Number) get(name)).intValue();
    }

    private void set(String name, Object value) throws Exception {
        Field f = game.getDeclaredField(name);
        f.setAccessible(true);
        // The receiver is always null, so this writes static fields of the canvas class.
        f.set(null, value);
    }

    private Object board(String name) throws Exception {
        // Reads a field of the canvas's current SudokuBoard.
        return Emulator.field(get("board"), name);
    }

    private int boardNum(String name) throws Exception {
        return ((Number) board(name)).intValue();
    }

    private short[][] values() throws Exception {
        return (short[][]) board("values");
    }

    private byte[][] given() throws Exception {
        return (byte[][]) board("given");
    }

    private byte[][] solution() throws Exception {
        return (byte[][]) board("solution");
    }

    private boolean errorMarked(int col, int row) throws Exception {
        int bit = row * 9 + col;
        // Uses the layout of SudokuBoard.markError: bit row*9+col in word bit/32. For example, col
        // 4, row 3 is bit 31 of word 0, and col 5, row 3 is bit 0 of word 1.
        return (((int[]) Emulator.field(emu.suiteClass("SudokuBoard"), "errorBits"))[bit / 32] & 1 << bit % 32) != 0;
    }

    private interface Check {
        boolean holds() throws Exception;
    }

    private void waitUntil(String what, long ms, Check check) throws Exception {
        // Polls every 20 ms and fails with an AssertionError once the deadline passes; a check
        // that throws ends the wait at once.
        long end = System.currentTimeMillis() + ms;
        while (!check.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }

    private void waitState(int state) throws Exception {
        waitUntil("state " + state, 15000, () -> num("state") == state);
    }

    private void frames(int n) throws Exception {
        // Counts from the current frame, so the wait is for n more frames after the call.
        long start = (Long) get("frameCount");
        waitUntil(n + " frames", 5000, () -> (Long) get("frameCount") >= start + n);
    }

    /** Waits until a changed screen no longer drops the keys (suspendRender). */
    private void settle() throws Exception {
        frames(3);
        // suspendRender is checked again after one more frame, so a screen change started during
        // the frames just waited for is also past.
        waitUntil("input", 5000, () -> !(Boolean) get("suspendRender"));
        frames(1);
        waitUntil("input", 5000, () -> !(Boolean) get("suspendRender"));
    }

    /** A tap between two frames. */
    private void press(int key) throws Exception {
        settle();
        // Two frames after the tap give the game time to handle the key before the caller asserts.
        emu.key(key);
        frames(2);
    }

    /** A key held for a frame: the board moves its cursor on held keys. */
    private void hold(int key) throws Exception {
        settle();
        // Pressed and released through the display directly, so the key stays down for a whole
        // frame, which a single emu.key tap does not guarantee.
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        da.keyPressed(key);
        frames(1);
        da.keyReleased(key);
        frames(2);
    }

    /** A tap that ends the MIDlet: no frames follow it. */
    private void pressToQuit(int key) throws Exception {
        settle();
        emu.key(key);
        // No frames follow a quit, so this waits on the emulator ending instead of on frameCount.
        waitUntil("the MIDlet to end", 5000, emu::ended);
    }

    private void presses(int key, int times) throws Exception {
        for (int i = 0; i < times; i++) {
            press(key);
        }
    }

    /** Answers the sound prompt with No. */
    private void toMenu() throws Exception {
        press(RSK);
        // State 5 is the main menu.
        waitState(5);
    }

    /** Moves the cursor down and picks the item. */
    private void pick(int downs) throws Exception {
        presses(DOWN, downs);
        press(FIRE);
    }

    private void openPauseMenu() throws Exception {
        press(LSK);
        waitState(10);
    }

    /** From the sound prompt: sound off, Play, the level, the info dialog, then play. */
    private void startGame(int level) throws Exception {
        toMenu();
        playLevel(level);
    }

    /** From the main menu: Play, the level, the info dialog, then play. */
    private void playLevel(int level) throws Exception {
        // Item 1 of the main menu is Play and opens the level list. The level index picks the
        // difficulty, state 12 is the puzzle's info dialog, and FIRE from there starts play in
        // state 7.
        pick(1);
        pick(level);
        waitState(12);
        press(FIRE);
        waitState(7);
    }

    private void moveTo(int col, int row) throws Exception {
        // Moves only right and down and relies on the cursor wrapping at the edges, at most eight
        // holds per axis. For example, col 7 to col 2 goes 7, 8, 0, 1, 2.
        while (num("selCol") != col) {
            hold(RIGHT);
        }
        while (num("selRow") != row) {
            hold(DOWN);
        }
    }

    /** The first empty cell in reading order, as {col, row}. */
    private int[] firstEmpty() throws Exception {
        // c runs in reading order (row*9+col) while the grids are [col][row]; for example, c = 10
        // is col 1, row 1.
        for (int c = 0; c < 81; c++) {
            if (given()[c % 9][c / 9] == 0) {
                return new int[] {c % 9, c / 9};
            }
        }
        throw new AssertionError("no empty cell");
    }

    /** A digit that does not solve the cell. */
    private int wrongDigit(int col, int row) throws Exception {
        // Shifts the solution by one within 1-9, so the result never equals it: 9 gives 1, 4 gives
        // 5.
        return solution()[col][row] % 9 + 1;
    }

    private void type(int digit) throws Exception {
        // Key codes of the digits follow KEY_0 in order, so digit 0 sends KEY_0 itself.
        press(KEY_0 + digit);
    }

    private int givenCount() throws Exception {
        int n = 0;
        for (byte[] column : given()) {
            for (byte g : column) {
                n += g > 0 ? 1 : 0;
            }
        }
        return n;
    }

    private String exitUri() throws Exception {
        // Null when the game quit without setting an exit URI.
        return (String) emu.call("com.sprintpcs.util.System", "getExitURI");
    }

    private Object player() throws Exception {
        // The player's static current field; the tests expect it to be null while no sound is
        // playing.
        return Emulator.field(emu.suiteClass("com.sprintpcs.media.Player"), "current");
    }

    /** Counts the solutions of a grid given by column, up to 2. */
    private static int solutions(int[][] g) {
        // Fills the first empty cell in reading order with each digit that fits and recurses,
        // stopping at two solutions. The cell is set back to 0 before returning, so the grid ends
        // as it started. A full grid counts as one solution. Only rows, columns and boxes are
        // checked, as in SudokuBoard outside mode 4.
        for (int c = 0; c < 81; c++) {
            int col = c % 9, row = c / 9;
            if (g[col][row] == 0) {
                int found = 0;
                for (int d = 1; d <= 9 && found < 2; d++) {
                    if (fits(g, col, row, d)) {
                        g[col][row] = d;
                        found += solutions(g);
                    }
                }
                g[col][row] = 0;
                return found;
            }
        }
        return 1;
    }

    private static boolean fits(int[][] g, int col, int row, int d) {
        for (int i = 0; i < 9; i++) {
            // i walks the row, the column and, through i%3 and i/3, the nine cells of the box. For
            // example, col 4, row 7 covers box cols 3-5 and rows 6-8. The cell itself is part of
            // all three, so callers empty it before asking.
            if (g[i][row] == d || g[col][i] == d || g[col / 3 * 3 + i % 3][row / 3 * 3 + i / 3] == d) {
                return false;
            }
        }
        return true;
    }

    // --- the jobs -------------------------------------------------------------------------

    @Test
    public void bootPlaysTheTitleAsksForSoundAndOpensTheMainMenu() throws Exception {
        boot();
        // The frame count shows that the title ran at least 39 frames before the prompt came up.
        assertTrue("the title plays to its frame 39", num("frameCount") >= 39);
        // The first pixel of the screen buffer, compared as an RGB value.
        assertEquals(0x106373, emu.screen()[0]);
        // No on the prompt passes through state 2 before the menu; audio stays off and no player
        // is created.
        press(RSK);
        assertEquals(2, num("state"));
        waitState(5);
        assertFalse((Boolean) get("audioOn"));
        assertEquals(1, num("screenId"));
        assertEquals(0, num("cursor"));
        assertNull(player());
    }

    @Test
    public void mainMenuCursorWrapsBothWays() throws Exception {
        boot();
        toMenu();
        press(UP);
        // UP from the first item wraps to the last, whose label is found through menuTable at
        // entry cursor + 2.
        assertEquals("Tutorial", ((String[]) get("texts"))[((int[]) get("menuTable"))[1 + 1 + num("cursor")] & 0xFF]);
        press(DOWN);
        assertEquals(0, num("cursor"));
        // Four DOWN presses from the wrapped-back first item reach index 4.
        presses(DOWN, 4);
        assertEquals(4, num("cursor"));
    }

    @Test
    public void operatorValueDelHidesMoreGames() throws Exception {
        // With this operator value, the item at index 4 is skipped both ways: four DOWN presses
        // land on 5, and UP from 5 lands on 3.
        boot("URL-OPERATOR", "del");
        toMenu();
        presses(DOWN, 4);
        assertEquals(5, num("cursor"));
        press(UP);
        assertEquals(3, num("cursor"));
    }

    @Test
    public void newGameShowsItsInfoAndAPuzzleWithOneSolution() throws Exception {
        boot();
        toMenu();
        pick(1);
        // Screen 27 is the level list.
        assertEquals(27, num("screenId"));
        pick(1);
        waitState(12);
        assertEquals(1, num("mode"));
        assertEquals(20, num("points"));
        // Medium is mode 1: GIVENS[1] leaves 30 givens, so 81 - 30 = 51 cells remain once play
        // starts.
        assertEquals(30, givenCount());
        assertEquals("Puzzle: " + boardNum("puzzleNumber"), get("dialogText"));
        assertEquals("Level:^^Medium^^Given:^^30^^Points:^^20", get("noteText"));
        int[][] grid = new int[9][9];
        for (int c = 0; c < 81; c++) {
            int col = c % 9, row = c / 9;
            grid[col][row] = solution()[col][row];
            // Every given must equal the solution digit at that cell.
            assertTrue(given()[col][row] == 0 || given()[col][row] == solution()[col][row]);
        }
        for (int c = 0; c < 81; c++) {
            int col = c % 9, row = c / 9;
            int d = grid[col][row];
            // Each solution digit is taken out and checked against the rest of the full grid, so
            // any repeat in a row, column or box fails here.
            grid[col][row] = 0;
            assertTrue("the solution keeps the rules", fits(grid, col, row, d));
            grid[col][row] = d;
        }
        for (int c = 0; c < 81; c++) {
            grid[c % 9][c / 9] = given()[c % 9][c / 9];
        }
        // The givens alone must lead to exactly one solution; solutions() stops counting at 2.
        assertEquals(1, solutions(grid));
        press(FIRE);
        waitState(7);
        assertEquals(51, boardNum("remaining"));
    }

    @Test
    public void arrowsMoveTheCursorAndWrapAtTheEdges() throws Exception {
        boot();
        startGame(0);
        // The cursor starts at col 0, row 0, so UP wraps to row 8 and LEFT to col 8, and RIGHT and
        // DOWN wrap back to 0.
        hold(UP);
        assertEquals(8, num("selRow"));
        hold(LEFT);
        assertEquals(8, num("selCol"));
        hold(RIGHT);
        hold(DOWN);
        assertEquals(0, num("selCol"));
        assertEquals(0, num("selRow"));
        // The cursor layer follows the selection over a few frames, after which its x is the left
        // column's coordinate.
        frames(4);
        short[] colX = (short[]) get("colX");
        assertEquals(colX[0], ((Number) Emulator.field(get("cursorLayer"), "x")).intValue());
    }

    @Test
    public void digitsEnterValuesMarkWrongOnesAndZeroClears() throws Exception {
        boot();
        startGame(0);
        int[] cell = firstEmpty();
        int col = cell[0], row = cell[1];
        moveTo(col, row);
        int remaining = boardNum("remaining");
        int empty = boardNum("emptyCount");
        // A wrong digit that is already given in the row or column flashes the cell it clashes with.
        int wrong = 0;
        // Takes the first given digit found in the cell's row or, failing that, its column. Such a
        // digit can never be the cell's solution, and it clashes with a visible cell, which then
        // flashes.
        for (int i = 0; i < 9 && wrong == 0; i++) {
            wrong = given()[i][row] > 0 ? given()[i][row] : given()[col][i];
        }
        type(wrong);
        assertEquals(wrong, values()[col][row]);
        assertTrue(errorMarked(col, row));
        assertTrue((Boolean) Emulator.field(emu.suiteClass("SudokuBoard"), "lastEntryWrong"));
        // A digit, even a wrong one, lowers remaining by one, while emptyCount only drops once the
        // cell holds its solution.
        assertEquals(remaining - 1, boardNum("remaining"));
        assertEquals(empty, boardNum("emptyCount"));
        // Typing goes on only after the flashes end and the board is back in its normal state 1.
        waitUntil("the flashes to end", 5000, () -> boardNum("fadeCount") == 0 && num("boardState") == 1);
        type(0);
        assertEquals(0, values()[col][row]);
        assertFalse(errorMarked(col, row));
        assertEquals(remaining, boardNum("remaining"));
        type(solution()[col][row]);
        assertEquals(solution()[col][row], values()[col][row]);
        assertFalse(errorMarked(col, row));
        assertEquals(empty - 1, boardNum("emptyCount"));
        // A given cell refuses a digit.
        int g = 0;
        while (given()[g % 9][g / 9] == 0) {
            g++;
        }
        moveTo(g % 9, g / 9);
        type(wrongDigit(g % 9, g / 9));
        assertEquals(given()[g % 9][g / 9], values()[g % 9][g / 9]);
        // A given cell keeps its digit; animation 11 is what the cursor layer plays on that
        // refusal.
        assertEquals(11, ((Number) Emulator.field(get("cursorLayer"), "animation")).intValue());
    }

    @Test
    public void poundWritesNotesAndReturnsToValues() throws Exception {
        boot();
        startGame(0);
        int[] cell = firstEmpty();
        moveTo(cell[0], cell[1]);
        int remaining = boardNum("remaining");
        press(POUND);
        // After # the game is in insertMode 0, and after two notes it is in insertMode 2.
        assertEquals(0, num("insertMode"));
        type(1);
        type(2);
        assertEquals(2, num("insertMode"));
        // The notes are packed in decimal slots and stored negated: 1 in slot 0 and 2 in slot 1
        // give 1 + 2*10 = 21, held as -21.
        assertEquals(-21, values()[cell[0]][cell[1]]);
        press(POUND);
        assertEquals(4, num("insertMode"));
        // Notes leave the cell counted as empty, so remaining is unchanged.
        assertEquals(remaining, boardNum("remaining"));
        type(solution()[cell[0]][cell[1]]);
        assertEquals(solution()[cell[0]][cell[1]], values()[cell[0]][cell[1]]);
    }

    @Test
    public void rightSoftKeyUndoesTheLastMoveAndRedoesIt() throws Exception {
        boot();
        startGame(0);
        int[] cell = firstEmpty();
        moveTo(cell[0], cell[1]);
        int digit = solution()[cell[0]][cell[1]];
        type(digit);
        // pendingMove 1 makes the right soft key undo; after the undo it is 2, and the key redoes.
        assertEquals(1, num("pendingMove"));
        press(RSK);
        assertEquals(0, values()[cell[0]][cell[1]]);
        assertEquals(2, num("pendingMove"));
        press(RSK);
        assertEquals(digit, values()[cell[0]][cell[1]]);
    }

    @Test
    public void candidatesHintCostsTwoAndListsTheDigitsThatFit() throws Exception {
        boot();
        startGame(0);
        int[] cell = firstEmpty();
        int col = cell[0], row = cell[1];
        moveTo(col, row);
        press(STAR);
        assertEquals(10, num("state"));
        assertEquals(23, num("screenId"));
        press(FIRE);
        // Level 0 starts with 40 points, and the candidates hint costs 2.
        assertEquals(38, num("points"));
        assertEquals(1, num("actionMode"));
        int[][] grid = new int[9][9];
        for (int c = 0; c < 81; c++) {
            grid[c % 9][c / 9] = given()[c % 9][c / 9];
        }
        StringBuilder digits = new StringBuilder();
        for (int d = 1; d <= 9; d++) {
            if (fits(grid, col, row, d)) {
                digits.append(d);
            }
        }
        // Strips the fixed sentence and everything but the digits 1-9 from hintText, leaving the
        // listed candidates to compare.
        assertEquals(digits.toString(), ((String) get("hintText")).replaceAll("\\^\\^fits? this cell\\.|[^1-9]", ""));
        press(RSK);
        assertEquals(1, num("boardState"));
        assertEquals(0, num("actionMode"));
    }

    @Test
    public void revealHintCostsFourAndMakesAnEmptyCellGiven() throws Exception {
        boot();
        startGame(0);
        int givens = givenCount();
        press(STAR);
        // The second hint item reveals the selected cell for 4 points, 40 down to 36; that cell
        // then counts as given.
        pick(1);
        assertEquals(36, num("points"));
        assertEquals(givens + 1, givenCount());
        int col = num("selCol"), row = num("selRow");
        assertEquals(solution()[col][row], values()[col][row]);
        waitUntil("the reveal blink to end", 5000, () -> num("actionMode") == 0);
    }

    @Test
    public void checkAllCostsTenLocksRightEntriesAndMarksWrongOnes() throws Exception {
        boot();
        startGame(0);
        int[] cell = firstEmpty();
        moveTo(cell[0], cell[1]);
        type(solution()[cell[0]][cell[1]]);
        hold(DOWN);
        int wrongRow = num("selRow");
        // Moves down, wrapping if needed, to a cell in the same column that the player may fill,
        // to take the wrong digit.
        while (given()[cell[0]][wrongRow] > 0) {
            hold(DOWN);
            wrongRow = num("selRow");
        }
        type(wrongDigit(cell[0], wrongRow));
        press(STAR);
        // The third hint item checks the whole board for 10 points; actionMode stays 3 while the
        // rows are walked.
        pick(2);
        assertEquals(30, num("points"));
        assertEquals(3, num("actionMode"));
        waitUntil("every cell to be checked", 30000, () -> num("actionMode") == 0);
        // The check turns the right entry into a given, and leaves the wrong one open and marked.
        assertEquals(solution()[cell[0]][cell[1]], given()[cell[0]][cell[1]]);
        assertEquals(0, given()[cell[0]][wrongRow]);
        assertTrue(errorMarked(cell[0], wrongRow));
    }

    @Test
    public void hintsAreRefusedOnAGivenCellAndWithoutEnoughPoints() throws Exception {
        boot();
        startGame(2);
        // Level 2 starts with only 10 points.
        assertEquals(10, num("points"));
        int c = 0;
        while (given()[c % 9][c / 9] == 0) {
            c++;
        }
        moveTo(c % 9, c / 9);
        press(STAR);
        press(FIRE);
        // The candidates hint on a given cell fails with -1 and charges nothing.
        assertEquals(-1, num("hintResult"));
        assertEquals(10, num("points"));
        set("points", 3);
        // With points set to 3, below the reveal's cost of 4, the reveal fails with -2 and charges
        // nothing.
        pick(1);
        assertEquals(-2, num("hintResult"));
        assertEquals(3, num("points"));
        press(RSK);
        waitState(7);
    }

    @Test
    public void leftSoftKeyOpensThePauseMenuAndRightSoftKeyResumes() throws Exception {
        boot();
        startGame(0);
        openPauseMenu();
        assertEquals(13, num("screenId"));
        // Screen 13 is the pause menu, which opens with its cursor on item 1.
        assertEquals(1, num("cursor"));
        press(RSK);
        waitState(7);
    }

    @Test
    public void restartPuzzleClearsTheEntries() throws Exception {
        boot();
        startGame(0);
        int remaining = boardNum("remaining");
        int[] cell = firstEmpty();
        moveTo(cell[0], cell[1]);
        type(wrongDigit(cell[0], cell[1]));
        openPauseMenu();
        pick(1);
        // State 13 asks for confirmation, and the left soft key confirms the restart.
        assertEquals(13, num("state"));
        press(LSK);
        waitState(7);
        // The restart empties the typed cell, clears its error mark and restores remaining.
        assertEquals(0, values()[cell[0]][cell[1]]);
        assertFalse(errorMarked(cell[0], cell[1]));
        assertEquals(remaining, boardNum("remaining"));
    }

    @Test
    public void newPuzzleFromThePauseMenuStartsAnotherPuzzle() throws Exception {
        boot();
        startGame(0);
        int number = boardNum("puzzleNumber");
        openPauseMenu();
        pick(2);
        // FIRE confirms, and a new puzzle's info dialog (state 12) opens.
        press(FIRE);
        waitState(12);
        assertNotEquals(number, boardNum("puzzleNumber"));
    }

    @Test
    public void mainMenuFromThePauseMenuLeavesTheGame() throws Exception {
        boot();
        startGame(0);
        openPauseMenu();
        // Item 6 of the pause menu, confirmed with FIRE, leaves the game for the main menu.
        pick(6);
        press(FIRE);
        waitState(5);
        assertEquals(1, num("screenId"));
    }

    @Test
    public void exitFromTheMainMenuAsksThenQuitKeyEndsWithoutExitUri() throws Exception {
        boot();
        toMenu();
        // Exit is item 8 of the main menu; state 15 is its confirmation, and the right soft key
        // declines.
        pick(8);
        assertEquals(15, num("state"));
        press(RSK);
        waitState(5);
        assertEquals(8, num("cursor"));
        // The second attempt confirms, and the game goes to the upsell screen (state 26), whose
        // right soft key quits without a link.
        press(FIRE);
        press(FIRE);
        waitState(26);
        pressToQuit(RSK);
        assertNull(exitUri());
    }

    @Test
    public void exitFromThePauseMenuLeadsToTheBuyLink() throws Exception {
        boot();
        startGame(0);
        openPauseMenu();
        // Pause menu item 7 asks for confirmation in state 13; declining returns to the pause menu
        // (state 10).
        pick(7);
        assertEquals(13, num("state"));
        press(RSK);
        waitState(10);
        press(FIRE);
        // After confirming, the left soft key on the upsell screen quits and sets the buy link as
        // the exit URI.
        press(LSK);
        waitState(26);
        pressToQuit(LSK);
        assertEquals(BUY_URL, exitUri());
    }

    @Test
    public void solvingThePuzzleShowsTheWinThenTheUpsell() throws Exception {
        boot();
        startGame(0);
        int[] last = firstEmpty();
        // Every empty cell but one gets its digit; typing the last one counts the board.
        short[][] values = values();
        // values() returns the board's own array, so these writes change the board. The counters
        // are not updated until the last typed digit runs setValue.
        byte[][] solution = solution();
        for (int c = 0; c < 81; c++) {
            int col = c % 9, row = c / 9;
            if (values[col][row] == 0 && (col != last[0] || row != last[1])) {
                values[col][row] = solution[col][row];
            }
        }
        moveTo(last[0], last[1]);
        type(solution()[last[0]][last[1]]);
        // State 8 is the win, and FIRE after the check walk moves on to the upsell screen.
        waitState(8);
        waitUntil("the check walk to end", 30000, () -> num("boardState") == 1);
        press(FIRE);
        waitState(26);
    }

    @Test
    public void keysFourEightThreeSevenEightShowTheFullVersionUrl() throws Exception {
        boot();
        toMenu();
        // Item 0 of the main menu opens state 26.
        press(FIRE);
        waitState(26);
        for (int digit : new int[] {4, 8, 3, 7}) {
            type(digit);
        }
        // Four digits of the sequence leave the state unchanged; the fifth opens state 27.
        assertEquals(26, num("state"));
        type(8);
        assertEquals(27, num("state"));
        press(RSK);
        waitState(26);
    }

    @Test
    public void operatorPageIsRememberedAndOpensTheLink() throws Exception {
        boot();
        toMenu();
        pick(4);
        // Item 4 opens the operator page (state 20), and opening it sets secretFound.
        waitState(20);
        assertTrue((Boolean) get("secretFound"));
        press(LSK);
        assertTrue((Boolean) get("igpPageDone"));
        pressToQuit(LSK);
        assertEquals(GAMES_URL, exitUri());
        // The restarted suite may load a new canvas class, so game is looked up again before
        // reading the stored flag.
        emu.restart();
        game = emu.suiteClass("SudokuCanvas");
        waitState(4);
        assertTrue("read back from the record store", (Boolean) get("secretFound"));
    }

    @Test
    public void operatorValueNoShowsThePageWithoutALink() throws Exception {
        boot("URL-OPERATOR", "NO");
        toMenu();
        pick(4);
        waitState(20);
        press(LSK);
        // With the value NO, the left soft key neither opens the link nor marks the page done;
        // back returns to the menu with the cursor still on item 4.
        assertFalse((Boolean) get("igpPageDone"));
        press(RSK);
        waitState(5);
        assertEquals(4, num("cursor"));
    }

    @Test
    public void creditsTurnTheirPagesUntilBack() throws Exception {
        boot();
        toMenu();
        // Item 7 opens the credits (state 16); the wait ends once a later page is showing.
        pick(7);
        waitState(16);
        waitUntil("the second page", 10000, () -> num("creditLine") >= 1 && num("creditCount") > 0);
        press(RSK);
        waitState(5);
    }

    @Test
    public void tutorialSolvesTheTopLeftBoxThenLetsThePlayerGoOn() throws Exception {
        boot();
        toMenu();
        // UP from the first item wraps to the last item, Tutorial, which plays the fixed puzzle of
        // mode 5.
        press(UP);
        press(FIRE);
        waitState(7);
        assertEquals(5, num("mode"));
        while (num("actionId") < 34) {
            press(FIRE);
        }
        // By step 34 the tutorial itself has filled three cells of the top-left box with their
        // solution digits.
        assertEquals(1, values()[2][2]);
        assertEquals(2, values()[1][2]);
        assertEquals(9, values()[0][1]);
        // Moving to col 0, row 0 is what moves the tutorial on to step 35.
        moveTo(0, 0);
        waitUntil("step 35", 3000, () -> num("actionId") == 35);
        while (num("actionId") < 37) {
            press(FIRE);
        }
        // A wrong digit leads to step 38, and FIRE goes back to step 37, where the right digit
        // leads on to 40.
        type(solution()[0][0] % 9 + 1);
        waitUntil("the wrong digit step", 3000, () -> num("actionId") == 38);
        while (num("actionId") != 37) {
            press(FIRE);
        }
        type(solution()[0][0]);
        waitUntil("the right digit step", 3000, () -> num("actionId") == 40);
        while (num("actionId") < 43) {
            press(FIRE);
        }
        for (int i = 0; i < 3; i++) {
            hold(RIGHT);
        }
        while (num("actionId") < 48) {
            press(FIRE);
        }
        // At the end the board is back in state 1 with hints on and 100 points.
        assertEquals(1, num("boardState"));
        assertTrue((Boolean) get("boardHints"));
        assertEquals(100, num("points"));
    }

    @Test
    public void demoTimeCapEndsThePlayOnTheUpsellScreen() throws Exception {
        boot();
        startGame(0);
        set("timerVal", 89000L);
        // Three frames after the timer is moved to 89000 the game still plays; it then reaches
        // state 26, with the timer at 91000 or more.
        frames(3);
        assertEquals(7, num("state"));
        waitState(26);
        assertTrue(((Long) get("timerVal")) >= 91000L);
    }

    @Test
    public void goingToTheBackgroundStopsTheSoundAndComingBackOpensThePauseMenu() throws Exception {
        boot();
        // The left soft key answers Yes, so sound is on and a player exists during play.
        press(LSK);
        waitState(5);
        playLevel(0);
        assertNotNull(player());
        // As MicroEmulator does when its window is minimized and restored.
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        // Pausing marks the game paused and drops the player. Resuming calls showNotify, which
        // opens the pause menu instead of going straight back to play.
        access.pauseApp();
        assertTrue((Boolean) get("paused"));
        assertNull(player());
        access.startApp();
        waitState(10);
        assertEquals(13, num("screenId"));
        assertFalse((Boolean) get("paused"));
    }

    /** MicroEmulator's MIDI player of the last clip, which opened its sequencer. */
    private Object midi() throws Exception {
        // The player's sound field holds MicroEmulator's MIDI player, and a set sequencer shows
        // the clip was opened.
        Object midi = Emulator.field(player(), "sound");
        assertNotNull("MIDI opened", Emulator.field(midi, "sequencer"));
        return midi;
    }

    @Test
    public void soundsPlayThroughTheSprintPlayer() throws Exception {
        boot();
        press(LSK);
        waitState(5);
        assertTrue((Boolean) get("audioOn"));
        assertEquals(1, num("currentSound"));
        // A loop count of -1 repeats the menu music without end.
        assertEquals(-1, ((Number) Emulator.field(midi(), "iLoopCount")).intValue());
        javax.sound.midi.Sequencer music = (javax.sound.midi.Sequencer) Emulator.field(midi(), "sequencer");
        Emulator.waitFor("the menu music to play (silently here)", music::isRunning);
        playLevel(0);
        int[] cell = firstEmpty();
        moveTo(cell[0], cell[1]);
        type(wrongDigit(cell[0], cell[1]));
        // A wrong digit plays sound 7 and a right one sound 8, the latter with a loop count of 1.
        assertEquals(7, num("currentSound"));
        type(solution()[cell[0]][cell[1]]);
        assertEquals(8, num("currentSound"));
        assertEquals(1, ((Number) Emulator.field(midi(), "iLoopCount")).intValue());
    }
}
