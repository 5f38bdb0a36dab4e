/*
 * Checks what the canvas writes to and reads from the record store test_db. One test does a full
 * save, clears the statics and loads; another loads a record of another version and then no store
 * at all; a third runs GameManager's slot stream on its own. The first test keeps a played arcade
 * board and changed options and progress. It restores them through loadState and a new
 * MenuManager's onEnter, then continues the arcade game from its slot.
 */
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.Test;

/** Progress, options, high scores and running games kept in the record store. */
public class SaveTest {

    static GameCanvas canvas;
    static MenuManager menu;

    @BeforeClass
    public static void startGame() throws Exception {
        canvas = Emulator.start();
        menu = canvas.manager.menu;
    }

    @Test
    public void theStoreBringsBackProgressOptionsAndAGameToContinue() throws Exception {
        ArcadeScreen arcade = GameManager.arcade;
        Emulator.play(0);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.selectUntil(arcade, 30);
        // The dealt board is kept as text; after the quit, play(0) offers to continue that game
        // and the board must come back unchanged.
        String board = BoardTest.rows(arcade.board);
        Emulator.quitGame();
        MenuManager.freePlayUnlocked[5] = 1;
        GameConfig.bestTimes[4] = 77;
        Emulator.open(3);
        // Row 2 of options holds the tips setting, and key 6 there turns showHints off.
        while (menu.selected != 2) {
            Emulator.press(Canvas.KEY_NUM8);
        }
        Emulator.press(Canvas.KEY_NUM6);
        Emulator.press(-7);
        assertFalse(GameConfig.showHints);
        // saveState writes the store, and the slots array is kept aside to compare with what
        // loadState reads back.
        canvas.saveState();
        byte[][] saved = GameConfig.savedStates;
        // a new start: the store is read, the first menu restores the progress
        GameConfig.savedStates = null;
        MenuManager.freePlayUnlocked = new byte[25];
        GameConfig.showHints = true;
        canvas.loadState();
        assertTrue(Arrays.deepEquals(saved, GameConfig.savedStates));
        // The progress reaches the statics through a new MenuManager's onEnter;
        // MenuManager.instance is then set back to the menu the canvas uses.
        new MenuManager(canvas).onEnter();
        MenuManager.instance = menu;
        assertEquals(1, MenuManager.freePlayUnlocked[5]);
        assertEquals(77, GameConfig.bestTimes[4]);
        assertFalse(GameConfig.showHints);
        // the arcade offers to continue its game, as it was
        Emulator.play(0);
        assertEquals(4, menu.returnAction);
        Emulator.press(Canvas.KEY_NUM5);
        Emulator.selectUntil(arcade, 30);
        assertEquals(board, BoardTest.rows(arcade.board));
    }

    @Test
    public void aRecordOfAnotherVersionOrNoneStartsClean() throws Exception {
        // The record holds the string 0.9 and then an int 0 and is written as record 1, added when
        // the store is empty. Loading it must leave four empty slots even though savedStates held
        // data before.
        RecordStore store = RecordStore.openRecordStore("test_db", true);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeUTF("0.9");
        out.writeInt(0);
        byte[] data = bytes.toByteArray();
        if (store.getNumRecords() == 0) {
            store.addRecord(data, 0, data.length);
        } else {
            store.setRecord(1, data, 0, data.length);
        }
        store.closeRecordStore();
        GameConfig.savedStates = new byte[][] { { 1 }, null, null, { 2 } };
        canvas.loadState();
        assertTrue(Arrays.deepEquals(new byte[4][], GameConfig.savedStates));

        // With the store deleted, the load also gives four empty slots.
        RecordStore.deleteRecordStore("test_db");
        GameConfig.savedStates = new byte[][] { { 1 }, null, null, { 2 } };
        canvas.loadState();
        assertTrue(Arrays.deepEquals(new byte[4][], GameConfig.savedStates));
    }

    @Test
    public void emptySlotsWriteAndReadBack() throws Exception {
        // With all four slots null and stateIndex 3, a write then a read must bring back 3 and
        // four null slots, replacing the one-slot array set before the read.
        GameConfig.savedStates = new byte[4][];
        GameConfig.stateIndex = 3;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        GameManager.writeState(new DataOutputStream(bytes));
        GameConfig.savedStates = new byte[][] { { 1 } };
        GameConfig.stateIndex = 0;
        GameManager.readState(new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
        assertEquals(3, GameConfig.stateIndex);
        assertTrue(Arrays.deepEquals(new byte[4][], GameConfig.savedStates));
    }
}
