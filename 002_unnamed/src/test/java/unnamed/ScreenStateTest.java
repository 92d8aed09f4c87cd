package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;

/** The rules of the music model, on a small catalogue. */
public class ScreenStateTest {

    private ScreenState model;

    @Before
    public void catalogue() {
        model = new ScreenState(null);
        model.catalogueText = "0\td1\tBeat\tRock\n1\tb1\tBass\tRock\n0\td2\tKick\tTechno: House\n3\tl2\tSaw\tTechno: Trance\n";
        model.readCatalogue();
    }

    @Test(expected = IOException.class)
    public void unknownStyleIsAnError() throws IOException {
        model.load("Jazz");
    }

    @Test
    public void styleStepSkipsStylesWithoutPartsForTheTrack() throws IOException {
        model.load("Rock");
        model.selectTrack(0);
        assertEquals(1, model.stepStyle(1));
        assertEquals("Techno: House", ScreenState.describe(model.styleId));
        assertEquals("the Trance style has no drums", 0, model.stepStyle(1));
    }

    @Test
    public void tempoAfter100StartsAgainAt25() {
        model.nextTempo();
        model.nextTempo();
        assertEquals(100, model.tempo);
        model.nextTempo();
        assertEquals(25, model.tempo);
    }
}
