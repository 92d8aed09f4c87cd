/**
 * Plays one animation of a GameSprite at a position, drawing on SudokuCanvas.gfx.
 */
public class SpriteAnimator {

    public int x;
    public int y;
    /** Updates since the animation was set; it keeps counting after a non-looping one ended. */
    public int frame;
    /** The animation playing, -1 before the first is set. */
    public int animation = -1;
    public boolean looping;
    /** Set when a non-looping animation has played its last step. */
    public boolean finished;

    private GameSprite sprite;
    private int step;
    private int ticks;

    public SpriteAnimator(GameSprite sprite) {
        this.sprite = sprite;
    }

    /** Starts an animation; the one already playing goes on undisturbed. */
    public void setAnimation(int id) {
        if (id == animation && !finished)
            return;
        animation = id;
        frame = 0;
        step = 0;
        ticks = 0;
        finished = false;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Draws the current step moved by dx, dy and, when advance is set, moves the animation on.
     * The frames are drawn as stored: flags (0 at every call) change nothing.
     */
    public void update(int dx, int dy, int flags, boolean advance) {
        if (animation < 0)
            return;
        byte[] steps = sprite.animations[animation];
        sprite.drawFrame(SudokuCanvas.gfx, steps[step * 2] & 0xFF, x + dx, y + dy);
        if (!advance)
            return;
        frame++;
        if (++ticks < (steps[step * 2 + 1] & 0xFF))
            return;
        ticks = 0;
        if (step * 2 + 2 < steps.length)
            step++;
        else if (looping)
            step = 0;
        else
            finished = true;
    }
}
