/*
 * Plays free play level 0 through the menus with the Emulator's keys, solving its two puzzles from
 * the stored moves, and checks the shot count, the unlock of level 1 and how the slider shows it
 * afterwards. Two more tests call FreePlayScreen's private methods by reflection for the shot
 * table, the retry rule and the save slot. The emulated game and the static GameConfig fields
 * carry over between tests, so the first test clears the loaded flag and the solution mode before
 * it plays.
 */
import static org.junit.Assert.*;


import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** Free play, a level from the slider, puzzles with shots, the next level unlocked. */
public class FreePlayTest {

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
    }


    /**
     * shots is a private field of the screen, read through Emulator.field and unboxed from its
     * Integer.
     */
    static int shots(FreePlayScreen screen) throws Exception {
        return ((Integer) Emulator.field(screen, "shots")).intValue();
    }

    @Test
    public void clearingALevelUnlocksTheNextOnTheSlider() throws Exception {
        final FreePlayScreen free = GameManager.freePlay;
        // the other tests of this class leave the loaded flag and the solution mode behind
        GameConfig.hasSavedState = false;
        PuzzleScreen.unscored = false;
        final MenuManager menu = Emulator.canvas.manager.menu;
        Emulator.play(1);
        assertEquals(7, menu.returnAction);
        assertEquals(0, menu.selected);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(82, GameConfig.currentState);
        assertEquals(0, GameConfig.levelIndex);
        // Once select has brought the screen to state 25, level 0 starts with 2 shots, the same
        // value initialShots(0) returns in the next test.
        Emulator.selectUntil(free, 25);
        assertEquals(2, shots(free));
        Emulator.solve(free);
        // Solving the first puzzle costs a shot, 2 down to 1. The wait needs piecesLeft above 1 so
        // that the solved board, still in state 30, is not mistaken for the second puzzle.
        Emulator.waitFor("the second puzzle", new Emulator.Check() {
            public boolean ok() { return free.state == 30 && free.board.piecesLeft > 1; }
        }, 20000);
        assertEquals(1, shots(free));
        Emulator.solve(free);
        Emulator.waitFor("the level's end", new Emulator.Check() {
            public boolean ok() { return free.state == 47; }
        }, 20000);
        // At state 47 entry 1 of freePlayUnlocked is set, and -6 then starts that level with shots
        // back at 2.
        assertEquals(1, MenuManager.freePlayUnlocked[1]);
        Emulator.press(-6);
        assertEquals(1, GameConfig.levelIndex);
        Emulator.waitFor("level 2", new Emulator.Check() {
            public boolean ok() { return free.state == 30; }
        }, 20000);
        assertEquals(2, shots(free));
        // leave the game through the in-game menu and open the slider again
        Emulator.press(-7);
        assertEquals(13, menu.returnAction);
        Emulator.open(3);
        Emulator.press(-6);
        assertEquals(2, menu.returnAction);
        Emulator.play(1);
        assertEquals(6, menu.returnAction);
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.press(-6);
        assertEquals(7, menu.returnAction);
        assertEquals(1, menu.selected);
        assertTrue(menu.levelStatus[1] > 0);
    }

    @Test
    public void shotsGrowWithTheLevelAndARetryAddsOneUpToTheLimit() throws Exception {
        // initialShots is static and private, so it is called with a null target; the shot count
        // rises from 2 at level 0 to 8 at level 24.
        Class[] level = { int.class };
        assertEquals(2, Emulator.call(FreePlayScreen.class, null, "initialShots", level, 0));
        assertEquals(4, Emulator.call(FreePlayScreen.class, null, "initialShots", level, 3));
        assertEquals(8, Emulator.call(FreePlayScreen.class, null, "initialShots", level, 24));
        FreePlayScreen free = new FreePlayScreen(Emulator.canvas);
        GameConfig.levelIndex = 0;
        GameConfig.showHints = false;
        Emulator.call(FreePlayScreen.class, free, "startNewGame", new Class[0]);
        free.state = 30;
        free.board.onEnter();
        free.board.startLevel(0);
        // Each pass sends key code 26, after which the screen is finished, then 53, which asks for
        // state 25. state is put back to 30 by hand because no frames run here. After two such
        // retries the count is still the 2 that level 0 starts with.
        for (int retry = 0; retry < 2; retry++) {
            free.handleKey(26);
            assertTrue(free.finished);
            free.handleKey(53);
            assertEquals(25, free.pendingState);
            free.state = 30;
        }
        assertEquals(2, shots(free));
    }

    @Test
    public void theSlotRoundTrips() throws Exception {
        // levelIndex is 6 when the game starts and 0 when a second screen loads the slot, so the 6
        // read afterwards must come from the bytes; the loaded screen gets the saved state in
        // pendingState rather than state.
        FreePlayScreen free = new FreePlayScreen(Emulator.canvas);
        GameConfig.levelIndex = 6;
        Emulator.call(FreePlayScreen.class, free, "startNewGame", new Class[0]);
        free.board.onEnter();
        free.board.startLevel(0);
        byte[] slot = (byte[]) Emulator.call(FreePlayScreen.class, free, "saveState", new Class[0]);
        GameConfig.levelIndex = 0;
        FreePlayScreen loaded = new FreePlayScreen(Emulator.canvas);
        Emulator.call(FreePlayScreen.class, loaded, "loadState", new Class[] { byte[].class }, slot);
        assertTrue(GameConfig.hasSavedState);
        assertEquals(6, GameConfig.levelIndex);
        assertEquals(shots(free), shots(loaded));
        assertEquals(free.board.pieceCount, loaded.board.pieceCount);
        assertEquals(free.state, loaded.pendingState);
    }
}
