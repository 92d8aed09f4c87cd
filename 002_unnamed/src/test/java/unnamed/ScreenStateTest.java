package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

import tonemaker.Tn;

/** The rules of the music model, on a small catalogue. */
public class ScreenStateTest {

    private ScreenState model;

    @Before
    public void catalogue() {
        NetworkLoader.serverHost = "host:1";
        Tn.toneFileExtension = ".wav";
        model = new ScreenState(null);
        model.toneBody = "0\td1\tBeat\tRock\n1\tb1\tBass\tRock\nbad line\n0\td2\tKick\tTechno: House\n3\tl2\tSaw\tTechno: Trance\n";
        model.apply();
    }

    @Test
    public void catalogueGivesStylesAndSubStyles() {
        assertTrue(ScreenState.musicLoaded);
        assertArrayEquals(new String[] { "Rock", "Techno" }, model.styleFor(null));
        assertArrayEquals(new String[] { "House", "Trance" }, model.styleFor("Techno"));
        assertNull(model.styleFor("Rock"));
        assertEquals("Techno: Trance", ScreenState.describe(2));
    }

    @Test(expected = IOException.class)
    public void unknownStyleIsAnError() throws IOException {
        model.load("Jazz");
    }

    @Test
    public void styleFillsTracksAndSilentTracksStayOutOfTheMix() throws IOException {
        assertTrue(model.allTracksMuted());
        assertNull(model.getRemoteUrl());
        model.load("Rock");
        assertArrayEquals(new String[] { "d1", "b1", null, null }, model.parts);
        assertEquals("http://host:1/mix/d1_b1_-_-_50.wav", model.getRemoteUrl());
        assertTrue(model.isValid());
    }

    @Test
    public void partIndexRunsThroughOffAndStyleStepSkipsStylesWithoutParts() throws IOException {
        model.load("Rock");
        model.toggleTrack(0);
        assertEquals(2, model.getSlotCount());
        model.setCurrentIndex(2);
        assertFalse(model.isOn());
        assertEquals(2, model.getCurrentIndex());
        assertArrayEquals(new String[] { "Beat", "Kick", "Off" }, model.getChargeBody());
        model.setCurrentIndex(0);
        assertEquals(1, model.stepStyle(1));
        assertEquals("Techno: House", ScreenState.describe(model.valueId));
        assertEquals("the Trance style has no drums", 0, model.stepStyle(1));
    }

    @Test
    public void tempoCyclesAndResetKeepsTheParts() throws IOException {
        model.load("Rock");
        model.advance();
        model.advance();
        assertEquals(100, model.tempo);
        model.advance();
        assertEquals(25, model.tempo);
        model.reset();
        assertEquals(50, model.tempo);
        assertEquals("d1", model.parts[0]);
    }

    @Test
    public void remixCountsMissingPartsAndTakesTheTempo() {
        assertEquals(0, model.loadRemix("0", "0", "", "t", "http://h/mix/d2_-_-_l2_75.wav"));
        assertArrayEquals(new String[] { "d2", null, null, "l2" }, model.parts);
        assertEquals(75, model.tempo);
        assertEquals(1, model.loadRemix("0", "0", "", "t", "http://h/mix/d1_gone_-_-_25.wav"));
        assertEquals(4, model.loadRemix("0", "0", "", "t", "http://h/tones/3.wav"));
    }
}
