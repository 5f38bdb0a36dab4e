/*
 * Drives the challenge mode of the running game through the shared Emulator. One test plays level
 * 0 with the keys, solving each of its three puzzles from the stored moves, and checks the best
 * time and the unlock. The other tests call GameChallenge's private methods by reflection for the
 * hint counts per difficulty, the level time, the time-out and the save slot. All tests share one
 * emulated MIDlet and the static GameConfig fields, so a test sets the statics it depends on
 * before it acts.
 */
import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Challenge, levels against a time limit, best times, the next level unlocked. */
public class ChallengeTest {

    /**
     * Runs once for the class; Emulator.start returns the existing canvas when an earlier test
     * class already booted the game, so the JVM hosts a single MIDlet.
     */
    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }


    @Test
    public void clearingALevelKeepsItsBestTimeAndUnlocksTheNext() throws Exception {
        // The screen is read from the static GameManager.challenge, the one the menu runs, so the
        // checks below watch the live game rather than a new instance.
        final GameChallenge challenge = GameManager.challenge;
        // the other tests of this class leave a slot, its loaded flag and the solution mode behind
        GameConfig.savedStates[2] = null;
        GameConfig.hasSavedState = false;
        PuzzleScreen.unscored = false;
        Emulator.play(2);
        assertEquals(9, Emulator.canvas.manager.menu.returnAction);
        // Select starts level 0, whose best time is still 1000, the same value MenuTest's reset
        // expects for a level with no time yet, so any finished run replaces it.
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(84, GameConfig.currentState);
        assertEquals(0, GameConfig.levelIndex);
        assertEquals(15, challenge.state);
        assertEquals(1000, GameConfig.bestTimes[0]);
        // Each pass brings the screen to state 25 with select and solves the puzzle move by move
        // from compactLevelData.dat. It then waits for state 47, or for the next puzzle in play.
        // The piecesLeft above 1 check keeps the wait from passing on the solved board, which
        // still shows state 30 with one piece left.
        for (int puzzle = 0; puzzle < 3; puzzle++) {
            Emulator.selectUntil(challenge, 25);
            Emulator.solve(challenge);
            Emulator.waitFor("the next puzzle or the level's end", new Emulator.Check() {
                public boolean ok() { return challenge.state == 47 || challenge.state == 30 && challenge.board.piecesLeft > 1; }
            }, 20000);
        }
        assertEquals(47, challenge.state);
        // The new best time must have replaced the 1000 and be under 150, a bound a key-driven
        // solve of three puzzles is expected to meet.
        assertTrue(GameConfig.bestTimes[0] < 150);
        assertEquals(1, MenuManager.challengeUnlocked[0][1]);
        // The -6 key, which Emulator uses as yes, goes on from the level's end to the next level:
        // levelIndex becomes 1 and the screen is back at state 15.
        Emulator.press(-6);
        assertEquals(1, GameConfig.levelIndex);
        assertEquals(15, challenge.state);
        // the next level's page shows its own time limit: the solved level's clock has stopped
        assertFalse(challenge.countdownRunning);
        // Five frames let the new page set secondsLeft; with the clock stopped it must equal
        // levelTime() for levelIndex 1 exactly, not a value counted down from it.
        Emulator.frames(5);
        assertEquals(Emulator.call(GameChallenge.class, null, "levelTime", new Class[0]), (int) challenge.secondsLeft);
    }

    @Test
    public void levelsTakeStepsAndTimeByDifficultyAndTheTimeOutAsks() throws Exception {
        // hintsForLevel is private and static, so it is called by reflection with a null target;
        // for the same level the count falls as difficulty rises, level 6 going from 3 hints to 1.
        Class[] level = { int.class };
        GameConfig.difficulty = 0;
        assertEquals(3, Emulator.call(GameChallenge.class, null, "hintsForLevel", level, 6));
        assertEquals(4, Emulator.call(GameChallenge.class, null, "hintsForLevel", level, 7));
        GameConfig.difficulty = 1;
        assertEquals(1, Emulator.call(GameChallenge.class, null, "hintsForLevel", level, 6));
        assertEquals(2, Emulator.call(GameChallenge.class, null, "hintsForLevel", level, 7));
        // At difficulty 2 the step from one hint to two comes a level later, between 7 and 8, than
        // at difficulty 1, where it lies between 6 and 7.
        GameConfig.difficulty = 2;
        assertEquals(1, Emulator.call(GameChallenge.class, null, "hintsForLevel", level, 7));
        assertEquals(2, Emulator.call(GameChallenge.class, null, "hintsForLevel", level, 8));
        // levelTime takes no argument and reads GameConfig.levelIndex instead; for index 3 the
        // expected 110 seconds is written as 25 * 2 + 60.
        GameConfig.levelIndex = 3;
        assertEquals(25 * 2 + 60, Emulator.call(GameChallenge.class, null, "levelTime", new Class[0]));

        // A separate GameChallenge, not the one on screen, is driven by hand: resetLevel and the
        // board set up level 1, and state and pendingState are both forced to 30 so no transition
        // is pending.
        GameChallenge challenge = new GameChallenge(Emulator.canvas);
        // Four empty slots give resetLevel a known savedStates array to work against.
        GameConfig.savedStates = new byte[4][];
        Emulator.call(GameChallenge.class, challenge, "resetLevel", new Class[0]);
        challenge.board.onEnter();
        challenge.board.startLevel(1);
        challenge.state = 30;
        challenge.pendingState = 30;
        challenge.startTimer(0);
        // The screen needs the second update before the asserts: by then the time started at 0 has
        // run out, the screen is at state 53 and sound 1 is queued.
        challenge.update();
        challenge.update();
        assertEquals(53, challenge.state);
        assertEquals(1, GameConfig.pendingSound);
    }

    @Test
    public void theSlotRoundTrips() throws Exception {
        // difficulty and levelIndex are 1 and 9 at the save and 0 and 0 before the load, so the
        // asserts can pass only if loadState writes them back from the slot bytes.
        GameChallenge challenge = new GameChallenge(Emulator.canvas);
        GameConfig.difficulty = 1;
        GameConfig.levelIndex = 9;
        Emulator.call(GameChallenge.class, challenge, "resetLevel", new Class[0]);
        challenge.board.onEnter();
        challenge.board.startLevel(2);
        byte[] slot = (byte[]) Emulator.call(GameChallenge.class, challenge, "saveState", new Class[0]);
        GameConfig.difficulty = 0;
        GameConfig.levelIndex = 0;
        // A fresh GameChallenge loads the slot, so secondsLeft and pieceCount come from the bytes
        // alone; loading also sets GameConfig.hasSavedState, which the first test clears before it
        // plays.
        GameChallenge loaded = new GameChallenge(Emulator.canvas);
        Emulator.call(GameChallenge.class, loaded, "loadState", new Class[] { byte[].class }, slot);
        assertTrue(GameConfig.hasSavedState);
        assertEquals(1, GameConfig.difficulty);
        assertEquals(9, GameConfig.levelIndex);
        assertEquals(challenge.secondsLeft, loaded.secondsLeft);
        assertEquals(challenge.board.pieceCount, loaded.board.pieceCount);
    }
}
