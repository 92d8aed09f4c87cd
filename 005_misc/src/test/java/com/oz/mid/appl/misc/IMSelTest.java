/*
 * Runs the messenger picker from its JAD inside the emulator harness and checks its behaviour from
 * the outside. Each test starts a fresh run, waits for the selector canvas, then sends game keys,
 * raw keys or named commands. It checks the visible commands, the selection index, screen pixels,
 * the exit URI and whether the MIDlet ended. The selection index is read from the current screen's
 * stringIndex field through Emulator.field.
 */
package com.oz.mid.appl.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/** The jobs of the messenger picker, run from its JAD under MicroEmulator. */
public class IMSelTest {

    private Emulator emu;

    @Before
    public void start() throws Exception {
        emu = Emulator.start("IMSel.jad");
        // Waits until a Canvas is current, so no test sends keys before the selector is showing.
        Emulator.waitFor("the selector", () -> emu.current() instanceof Canvas);
    }

    private String exitUri() throws Exception {
        return (String) emu.call("com.sprintpcs.util.System", "getExitURI");
    }

    private int selected() throws Exception {
        // stringIndex stays -1 until an arrow picks a provider, as the first test checks.
        return ((Number) Emulator.field(emu.current(), "stringIndex")).intValue();
    }

    @Test
    public void startShowsSelectorWithMoreAndCancel() throws Exception {
        assertEquals(Arrays.asList("More", "Cancel"), emu.commands());
        assertEquals(-1, selected());
        int[] px = emu.screen();
        int w = emu.current().getWidth();
        int h = emu.current().getHeight();
        assertEquals(0x000000, px[0]);
        // The screen array is row-major, so row h/2 and column w/2 give the centre pixel; a
        // 176x208 screen gives 104*176+88, which is index 18392.
        assertEquals(0x808080, px[(h / 2) * w + w / 2]);
    }

    @Test
    public void arrowsPickAndCycleProviders() throws Exception {
        emu.gameKey(Canvas.LEFT);
        assertEquals(0, selected());
        assertEquals(Arrays.asList("Go", "More", "Cancel"), emu.commands());
        emu.gameKey(Canvas.RIGHT);
        assertEquals(1, selected());
        emu.gameKey(Canvas.DOWN);
        assertEquals(2, selected());
        // With three providers the selection wraps: RIGHT or DOWN moves 2 to 0, and UP or LEFT
        // moves 0 to 2.
        emu.gameKey(Canvas.RIGHT);
        assertEquals(0, selected());
        emu.gameKey(Canvas.UP);
        assertEquals(2, selected());
        emu.gameKey(Canvas.LEFT);
        assertEquals(1, selected());
    }

    @Test
    public void goSetsTheProvidersExitUriAndEnds() throws Exception {
        emu.gameKey(Canvas.RIGHT);
        emu.command("Go");
        assertEquals("http://localhost/im/yahoo", exitUri());
        Emulator.waitFor("the MIDlet to end", emu::ended);
    }

    @Test
    public void fireWithAProviderSelectedGoesToo() throws Exception {
        emu.gameKey(Canvas.FIRE);
        // FIRE with no provider picked must leave the MIDlet running.
        assertTrue("FIRE does nothing before a pick", !emu.ended());
        emu.gameKey(Canvas.DOWN);
        emu.gameKey(Canvas.FIRE);
        assertEquals("http://localhost/im/msn", exitUri());
        Emulator.waitFor("the MIDlet to end", emu::ended);
    }

    @Test
    public void moreShowsInfoAndBackReturnsWithSelectionKept() throws Exception {
        emu.gameKey(Canvas.LEFT);
        emu.command("More");
        assertTrue(emu.current() instanceof Form);
        assertEquals(1, ((Form) emu.current()).size());
        emu.command("Back");
        assertEquals("com.oz.mid.appl.misc.SelMenu", emu.current().getClass().getName());
        assertEquals(0, selected());
    }

    @Test
    public void cancelAndClearEndWithoutExitUri() throws Exception {
        emu.command("Cancel");
        Emulator.waitFor("the MIDlet to end", emu::ended);
        assertNull(exitUri());
        // The restart gives a fresh run, so the second way out is also tested from the selector.
        emu.restart();
        Emulator.waitFor("the selector", () -> emu.current() instanceof Canvas);
        // Sends -8 as a raw key code, not as a game action.
        emu.key(-8);
        Emulator.waitFor("the MIDlet to end", emu::ended);
        assertNull(exitUri());
    }

    @Test
    public void missingNumericPropertyStopsTheStart() throws Exception {
        // Starts a second run with SELECTOR_WIDTH given as null, and expects it to have ended
        // within the 300 ms sleep.
        Emulator bad = Emulator.start("IMSel.jad", "SELECTOR_WIDTH", null);
        Thread.sleep(300);
        assertTrue(bad.ended());
    }
}
