/*
 * Sends phone-level events to the running client and reads its static fields and widgets after
 * each one: a dialog on the Alerts page, form-factor system events that swap the shown canvas,
 * pause and resume through the MIDlet bridge, and a held key.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

import harness.Emulator;

/** SMS status alert, flip closed and open, pause and resume, key auto-repeat. */
public class DeviceTest extends ClientTest {

    /**
     * MainCanvas.tickCount serves as the heartbeat here: it stays fixed while the client is
     * paused.
     */
    private int ticks() throws Exception {
        return (Integer) staticField("MainCanvas", "tickCount");
    }

    @Test
    public void invalidSmsNumberIsReported() throws Exception {
        open(4);
        waitTitle("Alerts");
        waitField("MainCanvas", "dialogOpen", true);
        assertEquals("SMS Phone Number", field(widget("TITLE"), "label"));
        assertTrue(((String) field(widget("MSG"), "message")).contains("was invalid"));
    }

    @Test
    public void closedFlipShowsMiniScreenUntilOpened() throws Exception {
        // Kept so the test can check that opening the flip brings back this same canvas object.
        Object canvas = emu.current();
        emu.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.formfactor", "CLOSED");
        Emulator.waitFor("the closed screen", () -> emu.current().getClass().getName().equals("unnamed.SplashCanvas"));
        // a plain canvas: the emulator keeps its title and soft key rows around it
        waitPixel("the black screen", 2, 180, 0x000000);
        waitPixel("the small logo", 88, 110, 0x808080);
        emu.call("com.sprintpcs.util.System", "fireSystemEvent", "sprint.device.formfactor", "OPEN");
        Emulator.waitFor("the main screen", () -> emu.current() == canvas);
    }

    @Test
    public void pauseStopsTheHeartbeatAndResumeRestartsIt() throws Exception {
        emu.onEventThread(() -> MIDletBridge.getMIDletAccess().pauseApp());
        // Lets a tick already under way finish before the count is taken.
        Thread.sleep(200);
        int paused = ticks();
        Thread.sleep(400);
        assertEquals(paused, ticks());
        emu.onEventThread(() -> {
            try {
                MIDletBridge.getMIDletAccess().startApp();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Emulator.waitFor("ticks", () -> {
            try {
                // More than three new ticks shows the heartbeat running again, not just one late
                // tick.
                return ticks() > paused + 3;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @Test
    public void heldKeyRepeats() throws Exception {
        DisplayAccess da = MIDletBridge.getMIDletAccess().getDisplayAccess();
        int down = ((Canvas) emu.current()).getKeyCode(Canvas.DOWN);
        da.keyPressed(down);
        Thread.sleep(1200);
        da.keyReleased(down);
        // An empty task on the event thread returns only after the key events queued before it, so
        // the cursor is read after every repeat; reaching row 3 from one press means the key
        // repeated.
        emu.onEventThread(() -> { });
        assertTrue((Integer) field(widget("BDID"), "cursorRow") >= 3);
    }
}
