import java.util.Random;

/**
 * The puzzle: its solution, the given cells, the player's entries and notes, the wrong-entry
 * marks and the lists of cells the canvas has to redraw. Grids are indexed [col][row].
 * Cell numbers in errorBits, dirtyCells and fadeCells are row*9+col; hintCell is col*9+row.
 */
public class SudokuBoard {

    /** Bit row*9+col is set while that cell holds a wrong entry. */
    public static int[] errorBits = new int[3];
    /** Whether the last value set was a wrong digit. */
    public static boolean lastEntryWrong;

    /** Current grid: a digit, 0 for empty, or a negative value holding up to four notes. */
    public short[][] values = new short[9][9];
    /** The given digits (0 for cells the player fills). */
    public byte[][] given = new byte[9][9];
    public byte[][] solution = new byte[9][9];
    /** Cells without a digit. */
    public int remaining;
    /** Cells that do not hold their solution yet; 0 means solved. */
    public int emptyCount;
    /** A cell that can be decided now (col*9+row), or -1. */
    public int hintCell = -1;
    /** Next row checkSolution() looks at; callers set it to 0 to start a check. */
    public int checkState;
    /** Wrong entries found by the current check. */
    public int mistakes;
    public int mode;
    public int puzzleNumber;
    /** Cells whose look changed, for the canvas to redraw. */
    public int[] dirtyCells = new int[256];
    public int dirtyCount;
    /** Pairs of (cell, frames left) for cells that flash because they clash with a wrong digit. */
    public int[] fadeCells = new int[162];
    public int fadeCount;

    /** Given cells left for modes 0-4. */
    private static final int[] GIVENS = {36, 30, 26, 26, 30};
    /** Frames a clashing cell flashes: two pulses of the canvas's 7-frame cycle. */
    private static final int FADE_FRAMES = 14;
    private static final int[] NOTE_SLOT = {1, 10, 100, 1000};

    /** The tutorial puzzle, row by row: its solution and its givens (0 for cells to fill). */
    private static final String TUTORIAL_SOLUTION =
            "758239164" + "946851372" + "321647895" + "134792586" + "697385421" + "285416739"
            + "413968257" + "562173948" + "879524613";
    private static final String TUTORIAL_GIVEN =
            "058009100" + "046001002" + "300000005" + "004000580" + "607300001" + "200400700"
            + "010968000" + "002100948" + "000004000";

    /**
     * The two stored grids of the theme preview, 51 bytes each: 81 cells of 5 bits, row by row.
     * The first holds the solution, with bit 4 set on the cells the player fills; the second
     * holds the values shown.
     */
    private static final byte[] GRIDS = {
            -71, 81, 41, -92, 54, -90, 72, 108, 84, 51, -72, -121, 40, -38, -105, -58, 75, 25, -110, -7, -111,
            81, 99, 100, -29, -59, 105, 32, -117, 21, 36, 108, 121, -26, -127, -102, 76, -119, 86, -11, -80,
            -125, 121, -92, -120, -59, -13, 89, 18, -47, -104, 57, 80, 2, 36, 39, 2, 72, 96, 0, 35, 0, -122,
            32, -104, 7, 0, 10, 17, -112, -23, 17, 80, 3, 0, -29, 1, 72, 32, -119, 0, 32, 0, 113, -92, 1, 2,
            76, -128, 20, -32, 48, -126, -127, -92, -120, 73, -64, 1, 16, 0, 24};

    private static Random random = new Random();

    /** Makes a new puzzle for the mode: the fixed tutorial puzzle for mode 5. */
    public void generate(int mode) {
        this.mode = mode;
        int[] grid = new int[81];
        int[] start = new int[81];
        if (mode == 5) {
            puzzleNumber = 0;
            for (int c = 0; c < 81; c++) {
                grid[c] = TUTORIAL_SOLUTION.charAt(c) - '0';
                start[c] = TUTORIAL_GIVEN.charAt(c) - '0';
            }
        } else {
            // The puzzle number seeds the generator, so a number always names the same puzzle.
            puzzleNumber = 1 + random.nextInt(9999);
            Random rnd = new Random(puzzleNumber * 10 + mode);
            fill(grid, new int[29], 0, rnd, mode == 4);
            System.arraycopy(grid, 0, start, 0, 81);
            // Cells are emptied in random order while the puzzle keeps a single solution.
            int[] order = new int[81];
            for (int c = 0; c < 81; c++) {
                int k = rnd.nextInt(c + 1);
                order[c] = order[k];
                order[k] = c;
            }
            int left = 81;
            for (int k = 0; k < 81 && left > GIVENS[mode < 5 ? mode : 0]; k++) {
                int c = order[k];
                start[c] = 0;
                if (solve(start, units(start, mode == 4), mode == 4) == 1)
                    left--;
                else
                    start[c] = grid[c];
            }
        }
        for (int c = 0; c < 81; c++) {
            solution[c % 9][c / 9] = (byte) grid[c];
            given[c % 9][c / 9] = (byte) start[c];
            values[c % 9][c / 9] = (short) start[c];
        }
        errorBits[0] = errorBits[1] = errorBits[2] = 0;
        lastEntryWrong = false;
        reset();
        count();
    }

    /** Drops the marks and redraw lists of a finished or left game. */
    public void reset() {
        dirtyCount = 0;
        fadeCount = 0;
        hintCell = -1;
        checkState = 0;
        mistakes = 0;
    }

    /** Sets a cell (val < 0 is a set of notes), marks a wrong digit and flashes the cells it clashes with. */
    public void setValue(int col, int row, int val) {
        values[col][row] = (short) val;
        lastEntryWrong = val > 0 && val != solution[col][row];
        markError(col, row, lastEntryWrong);
        addDirty(row * 9 + col);
        if (lastEntryWrong) {
            // Earlier flashes end now, so all flashing cells finish together.
            for (int i = 0; i < fadeCount; i++)
                addDirty(fadeCells[i * 2]);
            fadeCount = 0;
            int[] grid = grid();
            for (int c = 0; c < 81; c++) {
                if (c != row * 9 + col && grid[c] == val && related(c, row * 9 + col, mode == 4)) {
                    fadeCells[fadeCount * 2] = c;
                    fadeCells[fadeCount * 2 + 1] = FADE_FRAMES;
                    fadeCount++;
                }
            }
        }
        count();
    }

    /** Removes flash i. Later entries keep their places, so callers may go on looping over the list. */
    public void removeFade(int i) {
        fadeCells[i * 2 + 1] = 0;
        while (fadeCount > 0 && fadeCells[fadeCount * 2 - 1] == 0)
            fadeCount--;
    }

    public static void markError(int col, int row, boolean wrong) {
        int bit = row * 9 + col;
        if (wrong)
            errorBits[bit / 32] |= 1 << bit % 32;
        else
            errorBits[bit / 32] &= ~(1 << bit % 32);
    }

    /** Writes note slot 0-3 of a cell; 0 clears only that slot. */
    public void setNote(int col, int row, int val, int slot) {
        int notes = values[col][row] < 0 ? -values[col][row] : 0;
        notes += (val - notes / NOTE_SLOT[slot] % 10) * NOTE_SLOT[slot];
        values[col][row] = (short) -notes;
    }

    public int getNote(int col, int row, int slot) {
        if (values[col][row] >= 0)
            return 0;
        return -values[col][row] / NOTE_SLOT[slot] % 10;
    }

    /** Entry k (1-9) is non-zero when digit k fits the cell's row, column and box (and diagonals in mode 4). */
    public byte[] candidates(int col, int row) {
        int[] grid = grid();
        grid[row * 9 + col] = 0;
        int free = free(units(grid, mode == 4), row * 9 + col, mode == 4);
        byte[] result = new byte[10];
        for (int k = 1; k <= 9; k++)
            if ((free & 1 << k) != 0)
                result[k] = 1;
        return result;
    }

    /** Looks for an empty cell with a single candidate. */
    public void findHint() {
        hintCell = -1;
        int[] grid = grid();
        int[] used = units(grid, mode == 4);
        for (int c = 0; c < 81 && hintCell < 0; c++) {
            int free = free(used, c, mode == 4);
            if (grid[c] == 0 && free != 0 && (free & free - 1) == 0)
                hintCell = c % 9 * 9 + c / 9;
        }
    }

    /** Checks one row per call, marking and counting wrong entries; true once all rows are done. */
    public boolean checkSolution() {
        if (checkState == 0)
            mistakes = 0;
        int row = checkState;
        for (int col = 0; col < 9; col++) {
            if (values[col][row] > 0 && values[col][row] != solution[col][row]) {
                mistakes++;
                markError(col, row, true);
                addDirty(row * 9 + col);
            }
        }
        return ++checkState == 9;
    }

    /** Reads a stored grid starting at the byte offset plus the bit offset. */
    public short[][] loadGrid(int byteOffset, int bitOffset) {
        short[][] grid = new short[9][9];
        int bit = byteOffset * 8 + bitOffset;
        for (int c = 0; c < 81; c++, bit += 5) {
            int field = 0;
            for (int b = 0; b < 5; b++)
                field = field << 1 | GRIDS[(bit + b) / 8] >> 7 - (bit + b) % 8 & 1;
            // A cell the player fills gets a negative value whose low 5 bits are its digit.
            grid[c % 9][c / 9] = (short) ((field & 0x10) != 0 ? (field & 0xF) - 32 : field);
        }
        return grid;
    }

    private void addDirty(int cell) {
        for (int i = 0; i < dirtyCount; i++)
            if (dirtyCells[i] == cell)
                return;
        dirtyCells[dirtyCount++] = cell;
    }

    private void count() {
        remaining = 0;
        emptyCount = 0;
        for (int c = 0; c < 9; c++) {
            for (int r = 0; r < 9; r++) {
                if (values[c][r] <= 0)
                    remaining++;
                if (values[c][r] != solution[c][r])
                    emptyCount++;
            }
        }
    }

    /** The digits of the board by cell row*9+col; notes count as empty. */
    private int[] grid() {
        int[] grid = new int[81];
        for (int c = 0; c < 81; c++)
            grid[c] = values[c % 9][c / 9] > 0 ? values[c % 9][c / 9] : 0;
        return grid;
    }

    private static boolean related(int a, int b, boolean diagonals) {
        int ar = a / 9, ac = a % 9, br = b / 9, bc = b % 9;
        return ar == br || ac == bc || ar / 3 == br / 3 && ac / 3 == bc / 3
                || diagonals && (ar == ac && br == bc || ar + ac == 8 && br + bc == 8);
    }

    /** The digits used in each unit: rows 0-8, columns 9-17, boxes 18-26 and the diagonals 27, 28. */
    private static int[] units(int[] grid, boolean diagonals) {
        int[] used = new int[29];
        for (int c = 0; c < 81; c++)
            if (grid[c] != 0)
                mark(used, c, grid[c], diagonals, true);
        return used;
    }

    private static void mark(int[] used, int c, int d, boolean diagonals, boolean on) {
        int row = c / 9, col = c % 9;
        int[] units = {row, 9 + col, 18 + row / 3 * 3 + col / 3, diagonals && row == col ? 27 : -1,
                diagonals && row + col == 8 ? 28 : -1};
        for (int i = 0; i < units.length; i++) {
            if (units[i] >= 0) {
                if (on)
                    used[units[i]] |= 1 << d;
                else
                    used[units[i]] &= ~(1 << d);
            }
        }
    }

    /** Bit k is set when digit k fits cell c. */
    private static int free(int[] used, int c, boolean diagonals) {
        int row = c / 9, col = c % 9;
        int taken = used[row] | used[9 + col] | used[18 + row / 3 * 3 + col / 3];
        if (diagonals && row == col)
            taken |= used[27];
        if (diagonals && row + col == 8)
            taken |= used[28];
        return ~taken & 0x3FE;
    }

    /** Fills the cells from c on with digits in random order; false when they cannot be filled. */
    private static boolean fill(int[] grid, int[] used, int c, Random rnd, boolean diagonals) {
        if (c == 81)
            return true;
        int free = free(used, c, diagonals);
        int first = rnd.nextInt(9);
        for (int i = 0; i < 9; i++) {
            int d = 1 + (first + i) % 9;
            if ((free & 1 << d) != 0) {
                grid[c] = d;
                mark(used, c, d, diagonals, true);
                if (fill(grid, used, c + 1, rnd, diagonals))
                    return true;
                mark(used, c, d, diagonals, false);
            }
        }
        grid[c] = 0;
        return false;
    }

    /** Counts the solutions of the grid, stopping at 2; the grid is left as it was. */
    private static int solve(int[] grid, int[] used, boolean diagonals) {
        int best = -1;
        int bestFree = 0;
        int bestCount = 10;
        for (int c = 0; c < 81 && bestCount > 1; c++) {
            if (grid[c] == 0) {
                int free = free(used, c, diagonals);
                int n = 0;
                for (int f = free; f != 0; f &= f - 1)
                    n++;
                if (n < bestCount) {
                    best = c;
                    bestFree = free;
                    bestCount = n;
                }
            }
        }
        if (best < 0)
            return 1;
        int found = 0;
        for (int d = 1; d <= 9 && found < 2; d++) {
            if ((bestFree & 1 << d) != 0) {
                grid[best] = d;
                mark(used, best, d, diagonals, true);
                found += solve(grid, used, diagonals);
                mark(used, best, d, diagonals, false);
            }
        }
        grid[best] = 0;
        return found;
    }
}
