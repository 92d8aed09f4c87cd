package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import harness.Emulator;

/** The heartbeat ticks the canvas and fires widget timers with their slot. */
public class AnimatorTest {

    static class TimedWidget extends Widget {
        int slot = -1;

        public void onTimer(int slot) {
            this.slot = slot;
        }
    }

    @Test
    public void ticksCanvasAndFiresWidgetTimer() throws Exception {
        new Animator();
        int ticks = MainCanvas.tickCount;
        Emulator.waitFor("canvas ticks", () -> MainCanvas.tickCount > ticks + 2);
        TimedWidget w = new TimedWidget();
        Animator.schedule(w, 3, 600, false);
        Thread.sleep(150);
        assertEquals(-1, w.slot);
        Emulator.waitFor("the widget timer", () -> w.slot == 3);
    }
}
