package unnamed;

import java.util.Hashtable;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.midlet.MIDlet;

/**
 * The game screen. It runs GameScene's loop, passes keys and the Menu command on to it, and shows
 * the title, loading, pause and result screens around the levels.
 */
public final class MainCanvas extends Canvas implements Runnable, CommandListener {

    // Screen states. 2, 13 and 15 are also what GameScene.tick returns to continue, pause and
    // end the level.
    public static final byte TITLE = 0;
    public static final byte PLAYING = 2;
    public static final byte PAUSED = 13;
    public static final byte RESULT = 15;
    public static final byte LOADING = 24;
    // In full screen the phone sends its soft keys as keys; the left one is under the Menu banner.
    private static final int SOFT_LEFT = -6;

    public static int screenWidth;
    public static int screenHeight;
    // x where the soft-key banner starts before it slides off to the right
    public static int hudOffsetX = 0;
    // x of the cooking animation, over the kitchen
    public static int ribbonX = 28;
    public static int lineHeight;
    // 1-based; level 1 is the tutorial
    public static int levelNumber;
    public static int[] bestScores = new int[50];
    public static boolean[] levelPassed = new boolean[50];
    public static boolean loading;
    public static boolean timedOut;
    public static boolean suppressBanner;
    public static long lastInputTime;
    // ms without a key after which the game pauses
    public static int idleTimeout = 120000;
    public static Command backCommand;
    public static MainCanvas inputState;

    private static final Random random = new Random();
    private static final Font plainFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    private static final Font boldFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
    private static final Hashtable mirrored = new Hashtable();

    // key code held down; 0 when none, or when the Menu command took the key over
    public int pressed;

    private final MIDlet midlet;
    private volatile boolean running = true;
    private volatile byte state;
    // text lines of a menu screen, and its items with the one selected
    private String[] lines;
    private String[] items;
    private int selected;

    public MainCanvas(MIDlet midlet) {
        this.midlet = midlet;
        setFullScreenMode(true);
        // GameScene reads the screen size when its class is first used.
        screenWidth = getWidth();
        screenHeight = getHeight();
        lineHeight = plainFont.getHeight();
        inputState = this;
        backCommand = new Command(TextStrings.get(1), Command.BACK, 1);
        addCommand(backCommand);
        setCommandListener(this);
        if (!GameScene.initialized) {
            GameScene.initialize(this);
        }
        setState(TITLE);
        new Thread(this).start();
    }

    public final void setState(byte newState) {
        selected = 0;
        items = null;
        switch (newState) {
            case TITLE:
                lines = new String[]{TextStrings.get(0)};
                items = new String[]{TextStrings.get(2), TextStrings.get(3), TextStrings.get(4)};
                break;
            case PAUSED:
                lines = new String[]{TextStrings.get(5)};
                items = new String[]{TextStrings.get(6), TextStrings.get(7)};
                break;
            case RESULT:
                lines = new String[]{TextStrings.get(10) + levelNumber,
                        TextStrings.get(11) + GameScene.score,
                        TextStrings.get(12) + GameScene.targetScore,
                        TextStrings.get(13) + GameScene.previousBest};
                items = new String[]{TextStrings.get(won() ? 14 : 15), TextStrings.get(7)};
                break;
            default:
                lines = new String[]{TextStrings.get(9)};
                break;
        }
        state = newState;
        repaint();
    }

    private static boolean won() {
        return GameScene.score >= GameScene.targetScore;
    }

    /**
     * Stops the loop; the MIDlet is ending.
     */
    public final void end() {
        running = false;
    }

    public void run() {
        while (running) {
            long start = System.currentTimeMillis();
            if (state == LOADING) {
                startLevel();
            } else if (state == PLAYING) {
                byte result;
                synchronized (this) {
                    result = GameScene.tick();
                }
                show(result);
            }
            repaint();
            long left = 50 - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(left > 0 ? left : 1);
            } catch (InterruptedException e) {
                running = false;
            }
        }
    }

    // Loads levelNumber and plays it; after the last level in the jar the title comes back.
    private void startLevel() {
        if (LevelFile.open(5, levelNumber) == null) {
            setState(TITLE);
            return;
        }
        GameScene.exitRequested = false;
        GameScene.firstTick = true;
        // The tutorial's groups have no patience timers, so their patience is kept still.
        GameScene.patienceFrozen = levelNumber == 1;
        GameScene.loadLevel((byte) levelNumber);
        setState(PLAYING);
    }

    // Acts on what GameScene returned: 13 pauses, 26 pauses after the idle timeout, 15 ends the
    // level.
    private void show(byte result) {
        if (result == PAUSED || result == 26) {
            setState(PAUSED);
        } else if (result == RESULT) {
            setState(RESULT);
        }
    }

    private void choose() {
        if (state == TITLE) {
            if (selected == 2) {
                running = false;
                midlet.notifyDestroyed();
                return;
            }
            levelNumber = selected == 0 ? 2 : 1;
            setState(LOADING);
        } else if (selected == 1) {
            setState(TITLE);
        } else if (state == PAUSED) {
            GameScene.exitRequested = false;
            GameScene.firstTick = true;
            setState(PLAYING);
        } else {
            if (won()) {
                levelNumber++;
            }
            setState(LOADING);
        }
    }

    // Digits, * and # go to GameScene as they are; other keys as their game action.
    private int sceneKey(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9 || keyCode == KEY_STAR || keyCode == KEY_POUND) {
            return keyCode;
        }
        return getGameAction(keyCode);
    }

    protected void keyPressed(int keyCode) {
        lastInputTime = System.currentTimeMillis();
        if (state == PLAYING && keyCode == SOFT_LEFT) {
            commandAction(backCommand, this);
        } else if (state == PLAYING) {
            pressed = keyCode;
            byte result;
            synchronized (this) {
                result = GameScene.handleCommand(sceneKey(keyCode), null);
            }
            show(result);
        } else if (items != null) {
            int action = getGameAction(keyCode);
            if (action == UP) {
                selected = (selected + items.length - 1) % items.length;
            } else if (action == DOWN) {
                selected = (selected + 1) % items.length;
            } else if (action == FIRE) {
                choose();
            }
            repaint();
        }
    }

    protected void keyReleased(int keyCode) {
        if (state == PLAYING && pressed != 0) {
            synchronized (this) {
                GameScene.handleNavRelease(sceneKey(keyCode));
            }
        }
        pressed = 0;
    }

    public void commandAction(Command c, Displayable d) {
        if (state == PLAYING) {
            byte result;
            synchronized (this) {
                result = GameScene.handleCommand(0, c);
            }
            show(result);
        }
    }

    protected void paint(Graphics g) {
        if (state == PLAYING) {
            GameScene.paint(g);
            return;
        }
        g.setColor(15257761);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        int y = screenHeight / 4;
        String[] text = lines;
        for (int a = 0; a < text.length; a++) {
            drawText(text[a], screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER, g, a == 0);
            y += lineHeight + 2;
        }
        String[] menu = items;
        if (menu == null) {
            return;
        }
        y += lineHeight;
        for (int a = 0; a < menu.length; a++) {
            if (a == selected) {
                g.setColor(16774894);
                g.fillRect(20, y - 1, screenWidth - 40, lineHeight + 2);
                g.setColor(0);
                g.drawRect(20, y - 1, screenWidth - 41, lineHeight + 1);
            }
            drawText(menu[a], screenWidth >> 1, y, Graphics.TOP | Graphics.HCENTER, g, false);
            y += lineHeight + 4;
        }
    }

    public static final int abs(int value) {
        return value < 0 ? -value : value;
    }

    // a random number from 0 to bound - 1
    public static final int nextRandom(int bound) {
        return random.nextInt(bound);
    }

    public static final void resetState() {
        inputState.pressed = 0;
        timedOut = false;
    }

    private static Image mirror(Image image) {
        Image flipped = (Image) mirrored.get(image);
        if (flipped == null) {
            flipped = Image.createImage(image, 0, 0, image.getWidth(), image.getHeight(), Sprite.TRANS_MIRROR);
            mirrored.put(image, flipped);
        }
        return flipped;
    }

    /**
     * Draws the image mirrored left to right, as for the other hand or the other side of a table.
     */
    public static final void drawImageMirrored(Graphics g, Image image, int x, int y, int anchor) {
        g.drawImage(mirror(image), x, y, anchor);
    }

    /**
     * GameScene.drawFrames with the strip mirrored left to right. A mirrored strip of frames side
     * by side holds them in reverse order.
     */
    public static final void drawFramesMirrored(Image image, int x, int y, int frame, int maxFrame, int anchor, boolean vertical, Graphics g) {
        GameScene.drawFrames(mirror(image), x, y, vertical ? frame : maxFrame - 1 - frame, maxFrame, anchor, vertical, g);
    }

    /**
     * Draws a line of text in the current colour, bold or plain. VCENTER centres it on y.
     */
    public static final void drawText(String text, int x, int y, int anchor, Graphics g, boolean bold) {
        Font font = bold ? boldFont : plainFont;
        g.setFont(font);
        if ((anchor & Graphics.VCENTER) != 0) {
            anchor = anchor & ~Graphics.VCENTER | Graphics.TOP;
            y -= font.getHeight() >> 1;
        }
        g.drawString(text, x, y, anchor);
    }

    /**
     * drawText in the given colour. The texts are short, so the width they may take is never
     * reached.
     */
    public static final void drawColoredText(String text, int x, int y, int width, int anchor, Graphics g, boolean bold, int color) {
        g.setColor(color);
        drawText(text, x, y, anchor, g, bold);
    }

    /**
     * Draws the label of a soft key, boxed or not, with x its left edge, or its right edge when
     * right is set.
     */
    public static final void drawBanner(Graphics g, boolean right, String text, int x, int y, boolean boxed) {
        int w = plainFont.stringWidth(text) + 6;
        if (right) {
            x -= w;
        }
        if (boxed) {
            g.setColor(16777215);
            g.fillRect(x, y, w, lineHeight + 2);
            g.setColor(0);
            g.drawRect(x, y, w - 1, lineHeight + 1);
        }
        g.setColor(0);
        drawText(text, x + 3, y + 1, Graphics.TOP | Graphics.LEFT, g, false);
    }
}
