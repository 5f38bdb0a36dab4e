/*
 * Tests Board against the packed level file: boards are dealt from a level record or laid out by
 * hand, driven with key codes, and run with update until they settle, and then the grid is
 * compared. Each record is 14 bytes: byte 0 is an id, bytes 9 to 12 are the cells of up to four
 * stored moves, and byte 13 packs their directions two bits apiece. The key codes used are 1 to 4
 * for arrows, 5 to select, 28 to undo and 29 for a hint. GameConfig is static, so every helper
 * resets the flags it needs.
 */
import static org.junit.Assert.*;

import java.io.InputStream;

import org.junit.BeforeClass;
import org.junit.Test;

/** The board, the fling rules, hints, undo and the level data. */
public class BoardTest {

    static byte[] levels;

    @BeforeClass
    public static void startGame() throws Exception {
        Emulator.start();
        // the game thread's SoundPlayer leaves the sound requests to these tests
        GameConfig.musicEnabled = false;
        InputStream in = BoardTest.class.getResourceAsStream("/compactLevelData.dat");
        // Holds 4200 bytes, which is 14 bytes for each of 300 records (3 difficulties times 100).
        // read may return fewer bytes than asked, so the loop keeps reading until the buffer is
        // full.
        levels = new byte[4200];
        int n = 0;
        while (n < levels.length) {
            n += in.read(levels, n, levels.length - n);
        }
    }


    static byte[][] grid(Board b) throws Exception {
        // Each grid cell holds an index into the pieces array, or -1 for an empty cell; count and
        // rows depend on this.
        return (byte[][]) Emulator.field(b, "grid");
    }

    static int count(Board b) throws Exception {
        int n = 0;
        for (byte[] row : grid(b)) {
            for (byte cell : row) {
                if (cell != -1) {
                    n++;
                }
            }
        }
        return n;
    }

    /** Runs Board.update until the pieces have appeared and the last fling has ended. */
    static void settle(Board b) throws Exception {
        // Updates until nothing is animating, sliding or waiting to move, and fails after 5000
        // frames.
        for (int i = 0; i < 5000; i++) {
            if (!b.animating && !b.sliding && !((Boolean) Emulator.field(b, "movePending")).booleanValue()) {
                return;
            }
            b.update();
        }
        fail("the board never settled");
    }

    /** A board dealt from record index of the difficulty, with the given number of hints. */
    static Board deal(int difficulty, int index, int hints) throws Exception {
        GameConfig.tutorialRunning = false;
        GameConfig.hasSavedState = false;
        GameConfig.difficulty = difficulty;
        // Picks which record is dealt; the record test below shows that dealing advances this
        // index by one.
        GameConfig.levelIndices[difficulty] = index;
        Board b = new Board();
        b.onEnter();
        b.startLevel(hints);
        settle(b);
        return b;
    }

    /** A board whose pieces stand where rows mark them with 'o' (rows 0 to 7, columns 0 to 7). */
    static Board layout(String... rows) throws Exception {
        // A dealt board supplies a ready pieces array, and its grid is then overwritten with the
        // given pattern.
        Board b = deal(0, 0, 3);
        byte[][] grid = grid(b);
        Object[] pieces = (Object[]) Emulator.field(b, "pieces");
        int n = 0;
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                boolean on = r < rows.length && rows[r].charAt(c) == 'o';
                // Pieces are numbered in row-major order and placed 30 pixels per cell, so column
                // 3 gets x 90.
                grid[r][c] = on ? (byte) n : -1;
                if (on) {
                    ((Piece) pieces[n]).x = c * 30;
                    ((Piece) pieces[n]).y = r * 30;
                    n++;
                }
            }
        }
        // Both counts are set to the new total so the board's own bookkeeping matches the
        // hand-made grid.
        b.pieceCount = n;
        b.piecesLeft = n;
        return b;
    }

    static void fling(Board b, int row, int col, int key) throws Exception {
        b.cursorRow = row;
        b.cursorCol = col;
        // Select with 5, then fling with an arrow: 1 is left, 2 right, 3 up and 4 down, as the
        // steps table in findMove shows.
        b.handleKey(5);
        b.handleKey(key);
        settle(b);
    }

    static String rows(Board b) throws Exception {
        StringBuffer s = new StringBuffer();
        for (byte[] row : grid(b)) {
            for (byte cell : row) {
                s.append(cell == -1 ? '.' : 'o');
            }
            // Each row adds 8 characters plus a slash, so characters 0 to 7 are row 0.
            s.append('/');
        }
        return s.toString();
    }

    @Test
    public void aStoredPuzzlePlayedWithTheKeysEndsWithOnePieceLeft() throws Exception {
        Board b = deal(0, 0, 3);
        int pieces = count(b);
        assertEquals(4, pieces);
        int codes = levels[13] & 0xFF;
        for (int move = 0; move < pieces - 1; move++) {
            // A cell is row times 8 plus column, so 19 means row 2, column 3.
            int cell = levels[9 + move];
            // Takes this move's two bits of byte 13. Code 0 maps to direction 2 and then to key 4
            // (down), and code 3 maps to direction 1 and then to key 1 (left).
            int dir = new int[] { 2, 3, 0, 1 }[(codes >> (2 * move)) & 3];
            // walk the cursor there with the arrows, select, and fling with the arrow of the move
            while (b.cursorRow != cell / 8) {
                // Key 4 steps the cursor's row and key 2 its column until the stored cell is
                // reached.
                b.handleKey(4);
            }
            while (b.cursorCol != cell % 8) {
                b.handleKey(2);
            }
            b.handleKey(5);
            b.handleKey(new int[] { 2, 1, 4, 3 }[dir]);
            settle(b);
            assertFalse(b.blocked || b.stuck);
            assertEquals(pieces - move - 1, count(b));
        }
        assertEquals(1, b.piecesLeft);
        // the cursor's rows 0 to 7 stand on the level pictures, above the footer
        for (int i = 0; i < 5; i++) {
            // Eight rows of 30 pixels need each picture to be at least 240 pixels tall.
            assertTrue(GameConfig.grassImages[i].getHeight() >= 8 * 30);
        }
    }

    @Test
    public void aPieceBesideAnotherIsBlockedAndOneWithNothingInItsWayIsStuck() throws Exception {
        // Two neighbours sit at row 1, columns 2 and 3. Flinging the left one toward its neighbour
        // is blocked, plays sound 3 and leaves the grid as it was. Flinging it into open space,
        // right from column 3 or up from column 2, counts as stuck.
        Board b = layout("........", "..oo....", "........");
        String before = rows(b);
        fling(b, 1, 2, 2);
        assertTrue(b.blocked);
        assertEquals(3, GameConfig.pendingSound);
        assertEquals(before, rows(b));
        b.blocked = false;
        fling(b, 1, 3, 2);
        assertTrue(b.stuck);
        b.stuck = false;
        fling(b, 1, 2, 3);
        assertTrue(b.stuck);
        assertEquals(2, count(b));
    }

    @Test
    public void aFlingKnocksAlongTheLineAndTheLastOneFliesOff() throws Exception {
        // The piece at column 0 stops at 2, beside 3. The push passes on to 4, which travels to 6,
        // and the piece at 7 leaves the board, giving ..oo..o. with three pieces.
        Board b = layout("o..oo..o");
        fling(b, 0, 0, 2);
        assertFalse(b.blocked || b.stuck);
        assertEquals("..oo..o.", rows(b).substring(0, 8));
        assertEquals(3, count(b));
        assertEquals(3, b.piecesLeft);
    }

    @Test
    public void undoPutsTheGridBackAsItWas() throws Exception {
        Board b = deal(1, 0, 3);
        String before = rows(b);
        // Undo on an untouched board changes nothing. After a hint, undo plays sound 5 and puts
        // the move counter back to 0.
        b.handleKey(28);
        assertEquals(before, rows(b));
        b.handleKey(29);
        settle(b);
        assertFalse(before.equals(rows(b)));
        b.handleKey(28);
        assertEquals(5, GameConfig.pendingSound);
        assertEquals(before, rows(b));
        assertEquals(0, b.hints.currentMove);
    }

    @Test
    public void aHintPlaysTheStoredMoveUntilAWrongMoveTurnsHintsOff() throws Exception {
        Board b = deal(0, 1, 3);
        // Record 1 begins at byte 14, so its first cell is byte 23 and its direction bits are in
        // byte 27.
        int cell = levels[14 + 9];
        int key = new int[] { 4, 3, 2, 1 }[levels[14 + 13] & 3];
        b.handleKey(29);
        // A hint plays sound 4, moves the cursor to the stored cell, takes four pieces down to
        // three and uses one of the three hints.
        assertEquals(4, GameConfig.pendingSound);
        assertEquals(cell / 8, b.cursorRow);
        assertEquals(cell % 8, b.cursorCol);
        settle(b);
        assertEquals(3, count(b));
        assertEquals(2, b.hints.totalHints);
        // back to the start, a move of the player's own other than the stored one turns hints off
        b.handleKey(28);
        // Finds any legal fling except the stored one, so playing it leaves the solution path and
        // hints should switch off.
        String[] wrong = findMove(b, cell / 8, cell % 8, key);
        fling(b, Integer.parseInt(wrong[0]), Integer.parseInt(wrong[1]), Integer.parseInt(wrong[2]));
        assertFalse(b.hints.hintEnabled);
        String before = rows(b);
        b.handleKey(29);
        settle(b);
        assertEquals(before, rows(b));
        // With hints off, key 29 leaves the grid unchanged and plays sound 3.
        assertEquals(3, GameConfig.pendingSound);
    }

    /** Some legal fling on the board: row, column and arrow key. */
    static String[] findMove(Board b, int row, int col, int key) throws Exception {
        byte[][] g = grid(b);
        for (int r = 0; r < 8; r++) {
            for (int c = 0; c < 8; c++) {
                if (g[r][c] == -1) {
                    continue;
                }
                // Each entry gives the row step, the column step and the arrow key for that
                // direction.
                int[][] steps = { { 0, -1, 1 }, { 0, 1, 2 }, { -1, 0, 3 }, { 1, 0, 4 } };
                for (int[] s : steps) {
                    int rr = r + s[0], cc = c + s[1];
                    if (rr < 0 || rr > 7 || cc < 0 || cc > 7 || g[rr][cc] != -1) {
                        continue;
                    }
                    for (rr += s[0], cc += s[1]; rr >= 0 && rr < 8 && cc >= 0 && cc < 8; rr += s[0], cc += s[1]) {
                        if (g[rr][cc] != -1 && !(r == row && c == col && s[2] == key)) {
                            return new String[] { "" + r, "" + c, "" + s[2] };
                        }
                    }
                }
            }
        }
        return null;
    }

    @Test
    public void pastTheStoredMovesTheHintSearchFindsTheLastMove() throws Exception {
        // Record 90 has six pieces, and its four stored moves leave two, so the fifth hint must
        // come from the board's own search.
        Board b = deal(0, 90, 9);
        assertEquals(6, count(b));
        for (int i = 0; i < 4; i++) {
            b.handleKey(29);
            settle(b);
        }
        assertEquals(2, count(b));
        b.handleKey(29);
        settle(b);
        assertEquals(1, count(b));
    }

    @Test
    public void theHintSearchFollowsAFlingAlongAWholeLine() throws Exception {
        Board b = layout("o.oooo..");
        // Setting the hint counter to 4 skips the stored moves, so the search must find a fling
        // along a row of four.
        b.hints.currentHint = 4;
        b.handleKey(29);
        assertEquals(4, GameConfig.pendingSound);
        settle(b);
        assertEquals(4, count(b));
    }

    @Test
    public void everyRecordIsAPuzzleWhoseStoredMovesAreLegal() throws Exception {
        for (int d = 0; d < 3; d++) {
            int previous = -1;
            for (int i = 0; i < 100; i++) {
                // Each record's id byte must differ from the one before it.
                int id = levels[14 * (100 * d + i)];
                assertTrue(id != previous);
                previous = id;
                Board b = deal(d, i, 9);
                int pieces = count(b);
                // Piece counts are 4 to 6 at difficulty 0 and rise by two for each difficulty
                // level, so difficulty 2 has 8 to 10.
                assertTrue(pieces >= 4 + 2 * d && pieces <= 6 + 2 * d);
                assertEquals(i + 1, GameConfig.levelIndices[d]);
                for (int move = 0; move < Math.min(4, pieces - 1); move++) {
                    b.handleKey(29);
                    settle(b);
                    assertFalse(b.blocked || b.stuck);
                    assertEquals(pieces - move - 1, count(b));
                }
            }
        }
    }
}
