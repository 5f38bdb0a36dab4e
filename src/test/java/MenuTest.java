/*
 * Walks the main menu and its sub-menus of the running game with key presses. After each step it
 * checks MenuManager's returnAction, mode, selection and state stack, and the static progress and
 * option fields the menus change. All tests share one menu and one set of statics, so each starts
 * from the main menu at returnAction 2 and presses back until it returns there. A standalone
 * ScrollingText checks page turns, and direct writes to unlocks, times, scores and slots set up
 * the cases the menus then act on.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The menus, dialogs and prompts that MenuManager offers. */
public class MenuTest {

    /**
     * Fetched once in startGame from the shared canvas, so every test acts on the same
     * MenuManager.
     */
    static MenuManager menu;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        menu = Emulator.canvas.manager.menu;
    }

    /**
     * Moves the selection down n rows with the 8 key, each press followed by Emulator.press's two
     * frames.
     */
    static void down(int n) throws Exception {
        for (int i = 0; i < n; i++) {
            Emulator.press(Canvas.KEY_NUM8);
        }
    }

    @Test
    public void optionsSetTheLevelsAndTipsAndALockedLevelDoesNotStart() throws Exception {
        assertEquals(2, menu.returnAction);
        Emulator.open(3);
        assertEquals(11, menu.returnAction);
        assertEquals(1, GameConfig.musicLevel);
        // On the first options row key 6 moves musicLevel from 1 to 0.
        Emulator.press(Canvas.KEY_NUM6);
        assertEquals(0, GameConfig.musicLevel);
        down(1);
        Emulator.press(Canvas.KEY_NUM4);
        assertEquals(0, GameConfig.effectsLevel);
        down(1);
        // On the third row each key 6 flips showHints, so the second press returns it to true for
        // the tests that follow.
        Emulator.press(Canvas.KEY_NUM6);
        assertFalse(GameConfig.showHints);
        Emulator.press(Canvas.KEY_NUM6);
        assertTrue(GameConfig.showHints);
        Emulator.press(-7);
        assertEquals(2, menu.returnAction);
        // the free play slider: level 2 is locked
        Emulator.play(1);
        assertEquals(7, menu.returnAction);
        // Level 2 is index 1 on the slider. While it is selected the soft keys are
        // GameConfig.keysBack, and select leaves returnAction and currentState unchanged, so the
        // locked level does not start.
        Emulator.press(Canvas.KEY_NUM6);
        assertEquals(1, menu.selected);
        assertSame(GameConfig.keysBack, Hud.softKeys);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(7, menu.returnAction);
        assertEquals(1, GameConfig.currentState);
        // Two presses of -7 step back from the slider to the main menu.
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals(2, menu.returnAction);
    }

    @Test
    public void backPopsTheStatesInTheOrderTheyWereOpened() throws Exception {
        // Play, key 4 and select reach returnAction 5 with stackTop at 2. Each -7 pops one state,
        // first to 3 and then to the main menu with an empty stack.
        Emulator.open(0);
        Emulator.press(Canvas.KEY_NUM4);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(5, menu.returnAction);
        assertEquals(2, menu.stackTop);
        Emulator.press(-7);
        assertEquals(3, menu.returnAction);
        Emulator.press(-7);
        assertEquals(2, menu.returnAction);
        assertEquals(0, menu.stackTop);
        // About opens a dialog whose pages turn with up and down
        Emulator.open(5);
        assertEquals(75, menu.returnAction);
        assertEquals(3, menu.mode);
        Emulator.press(-7);
        assertEquals(2, menu.returnAction);
        // a key the other way while a page turns leaves the turn to end on the page
        ScrollingText text = new ScrollingText(0, 20, 200, 80, 10, 5, GameConfig.mainBitmap);
        text.setText("1\n2\n3\n4\n5\n6\n7\n8\n9\n10\n11\n12\n13\n14\n15\n16");
        text.handleKey(4);
        text.update();
        text.handleKey(3);
        for (int i = 0; i < 50; i++) {
            text.update();
        }
        int page = (Integer) Emulator.field(text, "linesPerPage") * (Integer) Emulator.field(text, "lineHeight");
        assertEquals(-page, Emulator.field(text, "scrollOffset"));
    }

    @Test
    public void aSavedGameIsOfferedAndANewOneDropsIt() throws Exception {
        // A non-empty slot 0 makes play(0) stop at returnAction 4 to offer the saved game. Down
        // and select pick a new game, which asks first at 17, and yes empties the slot before the
        // menu moves on to 5.
        GameConfig.savedStates[0] = new byte[] { 1 };
        Emulator.play(0);
        assertEquals(4, menu.returnAction);
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(17, menu.returnAction);
        Emulator.press(-6);
        assertNull(GameConfig.savedStates[0]);
        assertEquals(5, menu.returnAction);
        Emulator.press(-7);
        Emulator.press(-7);
        assertEquals(2, menu.returnAction);
    }

    @Test
    public void resetProgressClearsUnlocksBestTimesAndHighScores() throws Exception {
        // Each value is set away from its default so that the reset has something to clear; it is
        // opened as item 3 of options, then item 3 inside, and confirmed with -6.
        MenuManager.freePlayUnlocked[4] = 1;
        MenuManager.challengeUnlocked[0][3] = 1;
        GameConfig.bestTimes[2] = 50;
        GameConfig.highScores[1][0] = 9999;
        GameConfig.highScoreNames[1][0] = "ABC";
        GameConfig.savedStates[1] = new byte[] { 1 };
        Emulator.open(3);
        Emulator.open(3);
        assertEquals(16, menu.returnAction);
        Emulator.press(-6);
        assertEquals(2, menu.returnAction);
        // After the reset the first free play level and challenge entry [1][2] stay unlocked and
        // best times are back at 1000. The score table is refilled with defaults such as 900 in
        // [1][1] and the name "---", and showHints is true again.
        assertEquals(0, MenuManager.freePlayUnlocked[4]);
        assertEquals(1, MenuManager.freePlayUnlocked[0]);
        assertEquals(0, MenuManager.challengeUnlocked[0][3]);
        assertEquals(1, MenuManager.challengeUnlocked[1][2]);
        assertEquals(1000, GameConfig.bestTimes[2]);
        assertEquals(900, GameConfig.highScores[1][1]);
        assertEquals("---", GameConfig.highScoreNames[1][0]);
        assertNull(GameConfig.savedStates[1]);
        assertTrue(GameConfig.showHints);
    }
}
