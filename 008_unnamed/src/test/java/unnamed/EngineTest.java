/*
 * Runs the engine's queues without the emulator: a message dispatched on queue 1 is taken by the
 * player thread, which answers with a Selection on queue 4.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import harness.Emulator;

/** The engine's queues carry messages between the GUI and the player thread. */
public class EngineTest {

    @Test
    public void playerThreadAnswersOnTheGuiQueue() throws Exception {
        new Engine();
        AudioMessage state = new AudioMessage(5);
        state.pending = 7;
        Engine.dispatch(1, state);
        // The answer comes from another thread, hence the wait.
        Emulator.waitFor("the player's answer", () -> Engine.pendingCount(4) > 0);
        Message answer = Engine.takeMessage(4);
        assertTrue(answer instanceof Selection);
        assertEquals(1, ((Selection) answer).index);
        assertEquals(0, Engine.pendingCount(1));
    }
}
