/*
 * Presses -7 twice from the main menu to reach the exit prompt and confirms with select. It then
 * waits, through reflection on GameCanvas's private running flag, for the game loop to stop, and
 * checks that the record store test_db holds one record.
 */
import static org.junit.Assert.*;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Exit confirms, shows the last picture, saves and ends the MIDlet. */
public class ExitTest {

    @Test
    public void exitSavesAndEndsTheMidlet() throws Exception {
        final GameCanvas canvas = Emulator.start();
        MenuManager menu = canvas.manager.menu;
        Emulator.press(-7);
        assertEquals(15, menu.returnAction);
        Emulator.press(-7);
        assertEquals(170, menu.returnAction);
        assertEquals(9, menu.mode);
        canvas.keyPressed(Canvas.KEY_NUM5);
        final Field running = GameCanvas.class.getDeclaredField("running");
        running.setAccessible(true);
        // The loop must end within five seconds; the checks after it rely on the save and the
        // state change being done by then.
        Emulator.waitFor("the game loop to end", new Emulator.Check() {
            public boolean ok() throws Exception { return !running.getBoolean(canvas); }
        }, 5000);
        assertEquals(21, GameConfig.currentState);
        RecordStore store = RecordStore.openRecordStore("test_db", false);
        assertEquals(1, store.getNumRecords());
        store.closeRecordStore();
    }
}
