/*
 * Plays arcade mode through the Emulator, which is started once for the class. One test plays a
 * whole run by pressing keys and waiting on polled conditions: it solves two puzzles, lets the
 * time run out, and then enters initials into the high-score table. A second test calls
 * countPuzzlesToUnlock by name with fixed argument pairs. A third checks the time cap and that a
 * saved slot restores the stage, score, difficulty and timer. All three share static GameConfig
 * state, so each one sets the flags it depends on before it starts.
 */
import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Arcade, a timed run of puzzles, the score, stages and the high-score table. */
public class ArcadeTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }



    @Test
    public void aRunScoresClimbsAStageAndEndsInTheHighScoreTable() throws Exception {
        final ArcadeScreen arcade = GameManager.arcade;
        // the other tests of this class leave the loaded flag and the solution mode behind
        GameConfig.hasSavedState = false;
        PuzzleScreen.unscored = false;
        Emulator.play(0);
        Emulator.press(Canvas.KEY_NUM5);
        // Pressing 5 must leave the game in state 80 before the arcade entry is chosen.
        assertEquals(80, GameConfig.currentState);
        Emulator.selectUntil(arcade, 25);
        Emulator.solve(arcade);
        // Waits up to 20 seconds for state 30 with more than one piece left, which marks a freshly
        // dealt puzzle.
        Emulator.waitFor("the next puzzle", new Emulator.Check() {
            public boolean ok() { return arcade.state == 30 && arcade.board.piecesLeft > 1; }
        }, 20000);
        int score = GameConfig.score;
        assertTrue(score > 0);
        // One solved puzzle raises the score but not the stage; the second solve below must raise
        // the stage to 1.
        assertEquals(0, GameConfig.stageNumber);
        Emulator.solve(arcade);
        Emulator.waitFor("the next stage", new Emulator.Check() {
            public boolean ok() { return arcade.state == 30 && arcade.board.piecesLeft > 1; }
        }, 20000);
        assertTrue(GameConfig.score > score);
        assertEquals(1, GameConfig.stageNumber);
        // the time runs out with a score above the table's last
        GameConfig.score = 450;
        arcade.secondsAtPause = 0;
        Emulator.waitFor("initials", new Emulator.Check() {
            public boolean ok() { return arcade.state == 54; }
        }, 5000);
        // The three number keys set the initials, and -6, the default left soft-key code, confirms
        // them; the assertions below expect ZBA.
        Emulator.press(Canvas.KEY_NUM2);
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.press(-6);
        Emulator.waitFor("the high-score table", new Emulator.Check() {
            public boolean ok() { return Emulator.canvas.manager.menu.returnAction == 31; }
        }, 5000);
        // 450 must land in slot 6 of table 0, with 400 now in slot 7, and the ended run must leave
        // no saved slot.
        assertEquals("ZBA", GameConfig.highScoreNames[0][6]);
        assertEquals(450, GameConfig.highScores[0][6]);
        assertEquals(400, GameConfig.highScores[0][7]);
        assertNull(GameConfig.savedStates[0]);
        Emulator.press(-6);
        // A second confirm from the table sets the menu's return action to 2.
        assertEquals(2, Emulator.canvas.manager.menu.returnAction);
    }

    @Test
    public void puzzlesToTheNextStageGrowWithTheStageUpToItsCap() throws Exception {
        Class[] ints = { int.class, int.class };
        // Pairs (0,0), (0,3), (2,5), (5,6) and (0,20) must give 2, 4, 5, 3 and 8; the last pair
        // checks the cap named in the test.
        assertEquals(2, Emulator.call(ArcadeScreen.class, null, "countPuzzlesToUnlock", ints, 0, 0));
        assertEquals(4, Emulator.call(ArcadeScreen.class, null, "countPuzzlesToUnlock", ints, 0, 3));
        assertEquals(5, Emulator.call(ArcadeScreen.class, null, "countPuzzlesToUnlock", ints, 2, 5));
        assertEquals(3, Emulator.call(ArcadeScreen.class, null, "countPuzzlesToUnlock", ints, 5, 6));
        assertEquals(8, Emulator.call(ArcadeScreen.class, null, "countPuzzlesToUnlock", ints, 0, 20));
    }

    @Test
    public void theTimeBonusNeverPassesTheLimitAndTheSlotRoundTrips() throws Exception {
        ArcadeScreen arcade = new ArcadeScreen(Emulator.canvas);
        GameConfig.difficulty = 1;
        GameConfig.showHints = false;
        Emulator.call(ArcadeScreen.class, arcade, "startNewLevel", new Class[0]);
        arcade.board.onEnter();
        // Dealing level 3 first gives the board real pieces, so the saved slot below has a piece
        // count to compare.
        arcade.board.startLevel(3);
        arcade.secondsLeft = 170;
        // With 170 seconds left, pending state 45 must leave 180 after one update, never more.
        arcade.pendingState = 45;
        arcade.update();
        assertEquals(180, arcade.secondsLeft);
        arcade.secondsLeft = 100;
        GameConfig.stageNumber = 4;
        GameConfig.score = 77;
        // Zeroing stage, score and difficulty after the save makes the load below the only source
        // of the asserted values.
        byte[] slot = (byte[]) Emulator.call(ArcadeScreen.class, arcade, "saveState", new Class[0]);
        GameConfig.stageNumber = 0;
        GameConfig.score = 0;
        GameConfig.difficulty = 0;
        ArcadeScreen loaded = new ArcadeScreen(Emulator.canvas);
        Emulator.call(ArcadeScreen.class, loaded, "loadState", new Class[] { byte[].class }, slot);
        assertTrue(GameConfig.hasSavedState);
        assertEquals(4, GameConfig.stageNumber);
        assertEquals(77, GameConfig.score);
        assertEquals(1, GameConfig.difficulty);
        assertEquals(100, loaded.secondsLeft);
        // Reads the private unlock counter from both screens, so the load must restore it exactly.
        assertEquals(Emulator.field(arcade, "numberOfPuzzlesToUnlockNextLevel"), Emulator.field(loaded, "numberOfPuzzlesToUnlockNextLevel"));
        assertEquals(arcade.board.pieceCount, loaded.board.pieceCount);
    }
}
