package tonemaker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emulator;

/**
 * The start from the JAD stops at the licence gate, also with the JAD's demo flag. (In a class of
 * its own: an app stopped at the gate cannot be ended, as it never got its display.)
 */
public class GateTest extends Mixer {

    @Test
    public void startStopsAtTheLicenceGate() throws Exception {
        start("isDemo", "1");
        Thread.sleep(1500);
        assertNull("nothing is shown", emu.current());
        assertTrue("nothing is asked of the server", server.log.isEmpty());
        assertEquals(Boolean.FALSE, Emulator.field(app(), "licensed"));
        assertEquals(Boolean.FALSE, Emulator.field(app().getClass(), "isDemo"));
    }
}
