/*
 * Starts an arcade game through the menus, then checks two ways of halting it. The first is the
 * in-game menu opened with -7, which holds the game, its board and its countdown, and can quit it.
 * The second is hideNotify, which shows the pause overlay and stops the clock until showNotify and
 * a -7 press. Both tests share the running game, so each ends back at the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/** The in-game menu, and the paused overlay when the game loses focus. */
public class PauseTest {

    static ArcadeScreen arcade;
    static MenuManager menu;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        arcade = GameManager.arcade;
        menu = Emulator.canvas.manager.menu;
    }

    /**
     * If a slot is left over, play(0) stops at returnAction 4 to offer it; down, select and yes
     * start a new game instead, and select then runs it to state 30.
     */
    static void playArcade() throws Exception {
        Emulator.play(0);
        if (menu.returnAction == 4) {
            Emulator.press(Canvas.KEY_NUM8);
            Emulator.press(Canvas.KEY_NUM5);
            Emulator.press(-6);
        }
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.selectUntil(arcade, 30);
    }

    @Test
    public void theInGameMenuKeepsTheGameAndItsClockAndQuitDropsIt() throws Exception {
        playArcade();
        // The board is kept as row text before pausing so it can be compared once the in-game menu
        // closes.
        String board = BoardTest.rows(arcade.board);
        Emulator.press(-7);
        assertEquals(13, menu.returnAction);
        assertTrue(GameConfig.gameOnHold);
        long left = arcade.secondsLeft;
        // Key 2 climbs to the first row, where key 6 sets musicLevel to 0; two rows down, select
        // opens returnAction 85, and the 1.5 s sleep lets real time pass while the game is held.
        while (menu.selected != 0) {
            Emulator.press(Canvas.KEY_NUM2);
        }
        Emulator.press(Canvas.KEY_NUM6);
        assertEquals(0, GameConfig.musicLevel);
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.press(Canvas.KEY_NUM8);
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(85, menu.returnAction);
        Thread.sleep(1500);
        Emulator.press(-7);
        assertEquals(13, menu.returnAction);
        Emulator.press(-7);
        assertEquals(80, GameConfig.currentState);
        assertEquals(30, arcade.state);
        assertEquals(board, BoardTest.rows(arcade.board));
        // The countdown may round across one second but must not have run during the 1.5 s wait in
        // the menu.
        assertTrue(Math.abs(left - arcade.secondsLeft) <= 1);
        // again, and quit the game
        Emulator.press(-7);
        assertEquals(13, menu.returnAction);
        Emulator.open(3);
        assertEquals(21, menu.returnAction);
        Emulator.press(-6);
        assertEquals(2, menu.returnAction);
        assertFalse(GameConfig.gameOnHold);
        // After the quit, play(0) still stops at returnAction 4, the step playArcade answers, and
        // two -7 presses return to the main menu.
        Emulator.play(0);
        assertEquals(4, menu.returnAction);
        Emulator.press(-7);
        Emulator.press(-7);
    }

    @Test
    public void losingFocusShowsTheOverlayAndContinueResumes() throws Exception {
        playArcade();
        // hideNotify is called directly, as on a loss of focus; three frames let the loop show the
        // overlay, set the right command to 16 and stop the countdown.
        Emulator.canvas.hideNotify();
        Emulator.frames(3);
        assertTrue(GameManager.pauseShown);
        assertEquals(16, Hud.rightCommand);
        assertFalse(arcade.countdownRunning);
        long left = arcade.secondsLeft;
        Thread.sleep(1500);
        assertEquals(left, arcade.secondsLeft);
        // Select while the overlay shows does not restart the clock; only -7 after showNotify
        // closes it and sets the right command back to 10.
        Emulator.press(Canvas.KEY_NUM5);
        assertEquals(left, arcade.secondsLeft);
        Emulator.canvas.showNotify();
        Emulator.press(-7);
        assertFalse(GameManager.pauseShown);
        assertTrue(arcade.countdownRunning);
        assertEquals(10, Hud.rightCommand);
        assertEquals(30, arcade.state);
        Emulator.quitGame();
    }
}
