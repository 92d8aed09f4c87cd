/*
 * Plays the diner game end to end and checks its state by reading and setting the suite's fields
 * by name. start opens a fresh emulator on the title canvas before each test, so every helper
 * reads from that run. The helpers build on one another: scene, num, table, order and hand read
 * fields, and advance steps game time through update. press waits for the cook's walk queues to
 * empty, and seatFirstGroup waits for a group, picks it and seats it. Most tests start from
 * play(0) and pass levels with the QA key to reach later features.
 */
package com.sorrent.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.invoke.MethodHandles;
import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import harness.Emulator;

/**
 * The jobs of the diner game, run from its JAD under MicroEmulator. Keys go to the game as the
 * phone sends them; waits in game time are run through GameScene.update under the canvas lock,
 * as the game's own loop runs it.
 */
public class GameMIDletDINERTest {

    private static final String SCENE = "unnamed.GameScene";

    /**
     * A new emulator is started for each test by start, so no state carries over between tests.
     */
    private Emulator emu;

    @Before
    public void start() throws Exception {
        emu = Emulator.start("GameDINER.jad");
        // Helpers such as screenState read the current displayable, so the tests begin only once
        // the title canvas is shown.
        Emulator.waitFor("the title", () -> emu.current() instanceof Canvas);
    }

    /**
     * The class is looked up by name through the emulator instead of being referenced directly.
     */
    private Object scene(String name) throws Exception {
        return Emulator.field(emu.suiteClass(SCENE), name);
    }

    private int num(String name) throws Exception {
        // Casting to Number reads byte, int and long fields alike; a long is cut to int.
        return ((Number) scene(name)).intValue();
    }

    private int num(Object target, String name) throws Exception {
        return ((Number) Emulator.field(target, name)).intValue();
    }

    private void set(String className, String name, Object value) throws Exception {
        // getField finds only public fields, and the null target makes this a static field write.
        emu.suiteClass(className).getField(name).set(null, value);
    }

    private Object table(int index) throws Exception {
        // java.lang.reflect.Array reads the element whatever the array's element type.
        return Array.get(scene("slots"), index);
    }

    private int tableState(int index) throws Exception {
        return num(table(index), "state");
    }

    private Object order(int index) throws Exception {
        Object queue = scene("ordersQueue");
        try {
            // The queue's get(int) is invoked through a method handle, like call, and anything it
            // throws fails the test as an AssertionError.
            return MethodHandles.publicLookup().unreflect(queue.getClass().getMethod("get", int.class)).invoke(queue, index);
        } catch (Throwable e) {
            throw new AssertionError(e);
        }
    }

    private int hand(int index) throws Exception {
        // handItems must be a byte array; the tests use index 0 for the hand that takes the order
        // pad, plate and dishes, and index 1 for the free hand that takes coffee.
        return Array.getByte(scene("handItems"), index);
    }

    private int screenState() throws Exception {
        // The tests use these states: 0 for the title, 2 for a running level, 13 for pause and 15
        // for the level end.
        return num(emu.current(), "state");
    }

    private void waitForScreen(int state) throws Exception {
        // The lambda can't throw checked exceptions, so a failed read is rethrown unchecked.
        Emulator.waitFor("screen state " + state, () -> {
            try {
                return screenState() == state;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }

    /**
     * Calls a static method of a suite class through a method handle: reflective calls, made
     * often, have the JVM define accessor classes that the MIDlet class loader can't load.
     */
    private Object call(String className, String method, Object... args) throws Exception {
        // getMethods includes inherited public methods, and the first one with the name is taken,
        // so the name must not be overloaded.
        for (Method m : emu.suiteClass(className).getMethods()) {
            if (m.getName().equals(method)) {
                try {
                    // invokeWithArguments unboxes the arguments, so update(100) receives the boxed
                    // Integer as an int.
                    return MethodHandles.publicLookup().unreflect(m).invokeWithArguments(args);
                } catch (Throwable e) {
                    throw new AssertionError(e);
                }
            }
        }
        throw new NoSuchMethodException(method);
    }

    /** Runs ms of game time, in the 100 ms steps of the game's own loop. */
    private void advance(int ms) throws Exception {
        // Time is rounded up to whole steps: advance(150) runs two steps, 200 ms, and advance(0)
        // runs none.
        for (int t = 0; t < ms; t += 100) {
            // The lock is taken for each step, not for the whole wait, so the canvas can paint and
            // take keys between steps.
            synchronized (emu.current()) {
                call(SCENE, "update", 100);
            }
        }
    }

    /** Paints the level as the canvas does; a fault in painting fails the test. */
    private void paints() throws Exception {
        // The picture is drawn off screen and thrown away; only an exception from paint matters.
        Image image = Image.createImage(176, 220);
        synchronized (emu.current()) {
            call(SCENE, "paint", image.getGraphics());
        }
    }

    private boolean walking() throws Exception {
        // A walk is pending while either queue's head differs from its tail.
        return num("queueHead") != num("queueTail") || num("recentHead") != num("recentTail");
    }

    /** Presses a key and runs game time until the cook has walked and done what it asked. */
    private void press(int key) throws Exception {
        emu.key(key);
        // The check comes before each step, so a key that queues no walk costs no game time.
        for (int t = 0; walking(); t += 100) {
            // 20000 ms is 200 steps of 100 ms.
            assertTrue("the cook is still walking", t < 20000);
            advance(100);
        }
    }

    private void menu(int item) throws Exception {
        // item counts DOWN presses from the first entry, so menu(2) presses DOWN twice, then FIRE.
        for (int a = 0; a < item; a++) {
            emu.gameKey(Canvas.DOWN);
        }
        emu.gameKey(Canvas.FIRE);
    }

    private void play(int item) throws Exception {
        menu(item);
        waitForScreen(2);
    }

    /** Ends the level at once with the goal score, by the game's QA key. */
    private void passLevel() throws Exception {
        set("com.sorrent.game.GameMIDletDINER", "active", true);
        // The flag is set just before, so the key ends the level; the first item of the end screen
        // then starts the next level.
        emu.key(Canvas.KEY_POUND);
        waitForScreen(15);
        menu(0);
        waitForScreen(2);
    }

    private String message() throws Exception {
        return (String) scene("message");
    }

    private String text(int id) throws Exception {
        return (String) call("unnamed.TextStrings", "get", id);
    }

    /** Waits for the first group, picks it and seats it at the table of the key. */
    private void seatFirstGroup(int key) throws Exception {
        // Polls in 100 ms steps until at least one group waits.
        while (num(scene("ordersQueue"), "size") == 0) {
            advance(100);
        }
        // FIRE picks the first waiting group and the number key chooses the table; KEY_NUM4 is
        // table 0 and KEY_NUM5 is table 1 in these tests.
        emu.gameKey(Canvas.FIRE);
        emu.key(key);
    }

    @Test
    public void titleMenuStartsALevelAndExitEnds() throws Exception {
        assertEquals(0, screenState());
        assertEquals(Arrays.asList("Play", "Tutorial", "Exit"), Arrays.asList((String[]) Emulator.field(emu.current(), "items")));
        int[] px = emu.screen();
        // The top-left pixel on the title is checked here and must change once the level is drawn.
        assertEquals(15257761, px[0]);
        play(0);
        // Play starts at level number 2, whose goal is 1200 points and which has six spawn delays.
        assertEquals(2, num(emu.suiteClass("unnamed.MainCanvas"), "levelNumber"));
        assertEquals(1200, num("targetScore"));
        assertEquals(6, Array.getLength(scene("spawnDelays")));
        assertNotEquals(15257761, emu.screen()[0]);
        emu.restart();
        Emulator.waitFor("the title", () -> emu.current() instanceof Canvas);
        // The third title item, Exit, must end the MIDlet.
        menu(2);
        Emulator.waitFor("the MIDlet to end", emu::ended);
    }

    @Test
    public void tutorialLeadsThroughTwoRoundsToTheLevelEnd() throws Exception {
        play(1);
        // Patience stays frozen throughout the tutorial, so its steps only wait on messages and
        // keys.
        assertTrue((Boolean) scene("patienceFrozen"));
        seatFirstGroup(Canvas.KEY_NUM4);
        // Messages are compared to the string table; ids 110, 111, 115, 116 and 121 show between
        // checks and are not asserted.
        assertEquals(text(101), message());
        paints();
        advance(1000);
        assertEquals(text(102), message());
        advance(5000);
        assertEquals(text(103), message());
        press(Canvas.KEY_NUM4);
        assertEquals(text(104), message());
        press(Canvas.KEY_NUM1);
        assertEquals(text(105), message());
        advance(3000);
        assertEquals(text(106), message());
        press(Canvas.KEY_NUM4);
        assertEquals(text(107), message());
        press(Canvas.KEY_NUM4);
        assertEquals(text(108), message());
        advance(5000);
        assertEquals(text(109), message());
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM4);
        assertEquals(text(112), message());
        press(Canvas.KEY_NUM3);
        assertEquals(text(113), message());
        advance(3000);
        // second round: two scripted groups
        assertEquals(1, num("stage"));
        assertEquals(text(114), message());
        assertEquals(2, num(scene("ordersQueue"), "size"));
        emu.gameKey(Canvas.FIRE);
        emu.key(Canvas.KEY_NUM5);
        // Choosing table 1 leaves both groups waiting; only table 0 takes the first group.
        assertEquals("the first group goes to the tutorial's table", 2, num(scene("ordersQueue"), "size"));
        emu.key(Canvas.KEY_NUM4);
        advance(1000);
        assertEquals(text(117), message());
        advance(2500);
        assertEquals(text(118), message());
        emu.gameKey(Canvas.FIRE);
        emu.key(Canvas.KEY_NUM5);
        advance(1200);
        assertEquals(text(119), message());
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM1);
        advance(100);
        assertEquals(text(120), message());
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM1);
        advance(5000);
        assertEquals(text(122), message());
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM5);
        assertEquals(text(123), message());
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM5);
        assertEquals(text(124), message());
        paints();
        advance(3000);
        assertEquals(text(125), message());
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM5);
        assertEquals(text(126), message());
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM5);
        press(Canvas.KEY_NUM3);
        assertEquals(text(127), message());
        advance(3000);
        assertEquals(text(128), message());
        advance(3000);
        waitForScreen(15);
        int score = num("score");
        assertTrue(score > 0);
        // The tutorial's score is kept in slot 0 of bestScores.
        assertEquals(score, Array.getInt(Emulator.field(emu.suiteClass("unnamed.MainCanvas"), "bestScores"), 0));
    }

    @Test
    public void aGroupIsSeatedServedAndTheTableCleared() throws Exception {
        play(0);
        seatFirstGroup(Canvas.KEY_NUM4);
        assertEquals(0, num(scene("ordersQueue"), "size"));
        Object group = Emulator.field(table(0), "order");
        advance(1000);
        // both customers sit on chairs of their colour: 100 each and a point of patience each
        assertEquals(200, num("score"));
        assertEquals(Arrays.asList("200", "Match x2"), Arrays.asList((String[]) Array.get(scene("bubbleTexts"), 8)));
        assertEquals(7, num(group, "patience"));
        // Table states run 1 seated, 2 ready, 3 ordered, 5 eating, 6 done, 7 leaving and back to 0
        // free.
        assertEquals(1, tableState(0));
        paints();
        advance(1000);
        assertEquals("ready to order", 2, tableState(0));
        press(Canvas.KEY_NUM4);
        assertEquals(3, tableState(0));
        assertEquals("order pad in hand", 1, hand(0));
        press(Canvas.KEY_NUM1);
        assertEquals(0, hand(0));
        // Handing the pad in at key 1 starts a cooking timer above 3000 ms, so the plate is ready
        // after advance(4000).
        assertTrue("cooking", Array.getInt(scene("cookingTimers"), 0) > 3000);
        advance(4000);
        assertEquals("the plate waits on a counter", 8, num(Array.get(scene("workers"), 0), "heldItem"));
        press(Canvas.KEY_NUM4);
        assertEquals("plate in hand", 3, hand(0));
        paints();
        press(Canvas.KEY_NUM4);
        assertEquals("eating", 5, tableState(0));
        advance(1000);
        assertEquals(6, tableState(0));
        press(Canvas.KEY_NUM4);
        assertEquals("check taken", 7, tableState(0));
        press(Canvas.KEY_NUM4);
        assertEquals("dishes in hand", 4, hand(0));
        paints();
        press(Canvas.KEY_NUM3);
        assertEquals(0, hand(0));
        advance(2100);
        assertEquals(0, tableState(0));
        assertEquals(null, Emulator.field(table(0), "order"));
        // four service steps of 50, and the bonus of row 2: 15 and 10 for each point of patience
        assertEquals(200 + 4 * 50 + 15 + 10 * num(group, "patience"), num("score"));
    }

    @Test
    public void patienceRunsDownGroupsLeaveWithAPenaltyAndTheEmptyLevelEnds() throws Exception {
        play(0);
        advance(1500);
        Object group = order(0);
        // Each group starts at 5 points of patience.
        assertEquals(5, num(group, "patience"));
        advance(10000);
        assertEquals(4, num(group, "patience"));
        // From 4, one point lost every 10 s reaches 0 within these 40.5 s, and the group leaves
        // with a -500 bubble.
        advance(40500);
        assertFalse(group == order(0));
        assertEquals(Arrays.asList("-500", ""), Arrays.asList((String[]) Array.get(scene("bubbleTexts"), 16)));
        // the other groups leave too, and 10 s with nobody left ends the level
        advance(60000);
        waitForScreen(15);
        // The -500 penalties leave the score at 0, so the level ends below its 1200 goal and
        // offers Retry.
        assertEquals("Score: 0", ((String[]) Emulator.field(emu.current(), "lines"))[1]);
        assertEquals("Retry", ((String[]) Emulator.field(emu.current(), "items"))[0]);
    }

    @Test
    public void patienceRunsOutAtTheTableAndTheGroupLeavesWithThePenaltyOfTheLevel() throws Exception {
        play(0);
        seatFirstGroup(Canvas.KEY_NUM4);
        advance(2000);
        assertEquals(200, num("score"));
        assertEquals(2, tableState(0));
        // 7 points of patience, one lost every 10 s while nobody takes the order
        advance(71000);
        assertEquals(7, tableState(0));
        // 200 minus the 500 penalty ends at 0, not below.
        assertEquals(0, num("score"));
        assertEquals("-500", ((String[]) Array.get(scene("bubbleTexts"), 8))[0]);
        advance(2100);
        assertEquals(0, tableState(0));
    }

    @Test
    public void levelEndShowsTheResultAndKeepsTheBestScore() throws Exception {
        play(0);
        set("com.sorrent.game.GameMIDletDINER", "active", true);
        emu.key(Canvas.KEY_POUND);
        waitForScreen(15);
        String[] lines = (String[]) Emulator.field(emu.current(), "lines");
        // The QA key scores exactly the goal, and no best score was kept for level 2 yet.
        assertEquals(Arrays.asList("Level 2", "Score: 1200", "Goal: 1200", "Previous best: 0"), Arrays.asList(lines));
        assertEquals("Next level", ((String[]) Emulator.field(emu.current(), "items"))[0]);
        emu.restart();
        Emulator.waitFor("the title", () -> emu.current() instanceof Canvas);
        // Level 2's best score is kept in slot 1, one below the level number.
        assertEquals(1200, Array.getInt(Emulator.field(emu.suiteClass("unnamed.MainCanvas"), "bestScores"), 1));
        play(0);
        set("com.sorrent.game.GameMIDletDINER", "active", true);
        // KEY_STAR ends the level without reaching the goal, so Retry is offered and the best
        // score of 1200 stays.
        emu.key(Canvas.KEY_STAR);
        waitForScreen(15);
        lines = (String[]) Emulator.field(emu.current(), "lines");
        assertEquals("Previous best: 1200", lines[3]);
        assertEquals("Retry", ((String[]) Emulator.field(emu.current(), "items"))[0]);
        assertEquals(1200, Array.getInt(Emulator.field(emu.suiteClass("unnamed.MainCanvas"), "bestScores"), 1));
        menu(0);
        waitForScreen(2);
        // Retry starts the same level again.
        assertEquals(2, num(emu.suiteClass("unnamed.MainCanvas"), "levelNumber"));
    }

    @Test
    public void afterTheLastLevelTheTitleComesBack() throws Exception {
        play(0);
        passLevel();
        passLevel();
        passLevel();
        // Three passes take the level number from 2 to 5.
        assertEquals(5, num(emu.suiteClass("unnamed.MainCanvas"), "levelNumber"));
        paints();
        // active is still true from passLevel, so the key ends level 5; its first item then leads
        // back to the title.
        emu.key(Canvas.KEY_POUND);
        waitForScreen(15);
        menu(0);
        waitForScreen(0);
    }

    @Test
    public void menuPausesTheLevelAndResumeCarriesOn() throws Exception {
        play(0);
        // the left soft key, under the Menu banner
        emu.key(-6);
        assertEquals(13, screenState());
        long frozen = (Long) scene("elapsedTime");
        Thread.sleep(300);
        // elapsedTime doesn't change over 300 ms of real time while the pause screen is shown.
        assertEquals(frozen, scene("elapsedTime"));
        emu.gameKey(Canvas.FIRE);
        assertEquals(2, screenState());
        assertFalse((Boolean) scene("exitRequested"));
        Emulator.waitFor("the level to go on", () -> {
            try {
                return (Long) scene("elapsedTime") > frozen;
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        emu.command("Menu");
        // The second pause item, chosen from the pause screen, leaves to the title.
        menu(1);
        assertEquals(0, screenState());
    }

    @Test
    public void noKeyForTheIdleTimeoutPauses() throws Exception {
        set("unnamed.MainCanvas", "idleTimeout", 300);
        menu(0);
        waitForScreen(13);
        assertTrue((Boolean) Emulator.field(emu.suiteClass("unnamed.MainCanvas"), "timedOut"));
    }

    @Test
    public void repeatingTheTableKeyWithinASecondTurnsTheSeating() throws Exception {
        play(0);
        seatFirstGroup(Canvas.KEY_NUM4);
        assertEquals("[2, 1]", Arrays.toString((byte[]) Emulator.field(table(0), "pattern")));
        emu.key(Canvas.KEY_NUM4);
        // The second press within a second swaps the seating pattern.
        assertEquals("[1, 2]", Arrays.toString((byte[]) Emulator.field(table(0), "pattern")));
        advance(1000);
        // no customer on a chair of their colour now
        assertEquals(0, num("score"));
        // No chair matches now, so there is no score and patience stays at 5.
        assertEquals(5, num(Emulator.field(table(0), "order"), "patience"));
    }

    @Test
    public void aGroupTooBigForTheTableIsNotSeated() throws Exception {
        play(0);
        // After 7.6 s a second group waits; RIGHT picks it, so pickedOrder is 1.
        advance(7600);
        emu.gameKey(Canvas.RIGHT);
        emu.gameKey(Canvas.FIRE);
        emu.key(Canvas.KEY_NUM4);
        assertEquals(null, Emulator.field(table(0), "order"));
        // Table 0 is too small, so the group stays picked.
        assertEquals(1, num("pickedOrder"));
        emu.key(Canvas.KEY_NUM5);
        // Table 1 seats the group of three and the pick resets to -1.
        assertEquals(-1, num("pickedOrder"));
        assertEquals(3, num(Emulator.field(table(1), "order"), "itemCount"));
    }

    @Test
    public void aPlateDroppedAtTheSinkIsCookedAgain() throws Exception {
        play(0);
        seatFirstGroup(Canvas.KEY_NUM4);
        advance(2000);
        press(Canvas.KEY_NUM4);
        press(Canvas.KEY_NUM1);
        advance(4000);
        press(Canvas.KEY_NUM4);
        assertEquals(3, hand(0));
        press(Canvas.KEY_NUM3);
        assertEquals(0, hand(0));
        // The plate goes back to cooking instead of being lost.
        assertTrue("cooking again", Array.getInt(scene("cookingTimers"), 0) > 3000);
    }

    @Test
    public void aStunnedTableIsCuredWithTheToolAtKey2() throws Exception {
        play(0);
        passLevel();
        // Level 3 has a 25% stun chance; forcing it to 100 makes the first seated table stunned.
        assertEquals(25, num("stunChance"));
        set(SCENE, "stunChance", 100);
        seatFirstGroup(Canvas.KEY_NUM4);
        advance(1600);
        assertEquals(4, tableState(0));
        assertEquals(1, num("phase"));
        paints();
        press(Canvas.KEY_NUM2);
        assertEquals(2, hand(0));
        int before = num("score");
        press(Canvas.KEY_NUM4);
        assertEquals(1, tableState(0));
        assertEquals(0, num("phase"));
        // Curing gives 30 points and returns the table to seated, with phase back at 0.
        assertEquals(before + 30, num("score"));
    }

    @Test
    public void coffeeFromKey3PressedTwiceGivesASeatedGroupPatience() throws Exception {
        play(0);
        passLevel();
        set(SCENE, "stunChance", 0);
        set(SCENE, "patienceFrozen", true);
        seatFirstGroup(Canvas.KEY_NUM4);
        // the machine is ready once its cooldown from the level start has run
        advance(15000);
        press(Canvas.KEY_NUM4);
        Object group = Emulator.field(table(0), "order");
        int patience = num(group, "patience");
        // The first key 3 press is sent without waiting, and press runs the walk for both.
        emu.key(Canvas.KEY_NUM3);
        press(Canvas.KEY_NUM3);
        assertEquals("coffee in the free hand", 5, hand(1));
        paints();
        press(Canvas.KEY_NUM4);
        assertEquals(0, hand(1));
        // Coffee adds 2 points of patience.
        assertEquals(patience + 2, num(group, "patience"));
    }

    @Test
    public void theShowAtKey0GivesTheWaitingGroupsPatience() throws Exception {
        play(0);
        passLevel();
        passLevel();
        // Two passes reach level 4, where the show is available.
        assertEquals(1, num("showLevel"));
        advance(1500);
        Object group = order(0);
        press(Canvas.KEY_NUM0);
        assertTrue((Boolean) scene("waitingFlag"));
        paints();
        advance(3000);
        // The show lifts the waiting group's patience from 5 to 7 within 3 s.
        assertEquals(7, num(group, "patience"));
        assertTrue("the pause after the show runs", num(emu.suiteClass("unnamed.Unit"), "stage") > 0);
    }
}
