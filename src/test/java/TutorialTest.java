/*
 * Walks the tutorial LevelScreen through its guided steps. The first test presses keys on the
 * running emulator and polls GameManager.tutorial.state after each press. The second test builds
 * its own LevelScreen and calls update in loops, setting pendingState and
 * GameConfig.tutorialRunning by hand.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The tutorial's guided steps on the fixed layout. */
public class TutorialTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }

    /**
     * A returnAction of 20 is also the value the first test waits for to know that the help menu
     * is back.
     */
    static void openTutorial() throws Exception {
        Emulator.open(4);
        assertEquals(20, Emulator.canvas.manager.menu.returnAction);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(85, GameConfig.currentState);
        assertTrue(GameConfig.tutorialRunning);
    }

    /**
     * Polls for up to 10000 until the shared tutorial reaches the given state; the anonymous Check
     * reads the captured parameter.
     */
    static void step(final int state) throws Exception {
        Emulator.waitFor("step " + state, new Emulator.Check() {
            public boolean ok() { return GameManager.tutorial.state == state; }
        }, 10000);
    }

    @Test
    public void theStepsEndWithOnePieceLeftAndTheHelpMenuBack() throws Exception {
        final LevelScreen tutorial = GameManager.tutorial;
        openTutorial();
        step(15);
        Emulator.press(Canvas.KEY_NUM5);
        step(0);
        // The board starts with four pieces. After steps 7 to 9 one is left, so those steps remove
        // three.
        assertEquals(4, tutorial.board.piecesLeft);
        for (int s = 1; s <= 6; s++) {
            Emulator.press(Canvas.KEY_NUM5);
            step(s);
        }
        Emulator.press(Canvas.KEY_NUM5);
        step(7);
        // Step 8 follows NUM4, and step 9 follows NUM5 and then NUM6.
        assertTrue(tutorial.board.selecting);
        Emulator.press(Canvas.KEY_NUM4);
        step(8);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.press(Canvas.KEY_NUM6);
        step(9);
        assertEquals(1, tutorial.board.piecesLeft);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.waitFor("the help menu", new Emulator.Check() {
            public boolean ok() { return Emulator.canvas.manager.menu.returnAction == 20; }
        }, 5000);
        assertFalse(GameConfig.tutorialRunning);
        // Back leaves it early, to the help menu too
        Emulator.press(Canvas.KEY_NUM5);
        step(15);
        Emulator.press(Canvas.KEY_NUM5);
        step(0);
        Emulator.press(-7);
        Emulator.waitFor("the help menu", new Emulator.Check() {
            public boolean ok() { return Emulator.canvas.manager.menu.returnAction == 20; }
        }, 5000);
    }

    @Test
    public void theDemoFlingsAndTheUndoRestoresTheLayout() throws Exception {
        GameConfig.tutorialRunning = true;
        LevelScreen tutorial = new LevelScreen(Emulator.canvas);
        tutorial.onEnter();
        tutorial.update();
        // Up to 100 updates, run until the state settles at 0.
        tutorial.pendingState = 25;
        for (int i = 0; i < 100 && tutorial.state != 0; i++) {
            tutorial.update();
        }
        // Snapshot of the layout before the demo runs, for comparison at the end.
        String layout = BoardTest.rows(tutorial.board);
        tutorial.pendingState = 2;
        boolean flung = false;
        // Up to 200 updates, stopping once one of the four pieces is gone; the assert below fails
        // if that never happens.
        for (int i = 0; i < 200 && !flung; i++) {
            tutorial.update();
            flung = tutorial.board.piecesLeft == 3;
        }
        assertTrue(flung);
        // Ten more updates let the demo undo its fling, after which the rows must match the
        // snapshot.
        for (int i = 0; i < 10; i++) {
            tutorial.update();
        }
        assertEquals(layout, BoardTest.rows(tutorial.board));
        GameConfig.tutorialRunning = false;
    }
}
