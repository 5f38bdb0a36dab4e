/*
 * Runs a sliding-piece puzzle on an 8×8 grid of 30-pixel cells. A level is built either from
 * packed column bits read out of a resource file or from the fixed tutorial layout. Key presses
 * move a cursor and queue slides, and update animates each slide until a chain of pushed pieces
 * ends with one piece leaving the board. onEnter must run first: it loads the images, sets the
 * board origin and lets update and paint do work. After each completed move the grid is copied
 * into history, and that copy feeds undo, the piecesLeft count and the save/load byte layout.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * grid holds indices into pieces, or EMPTY. A piece's x and y are pixel positions relative to
 * originX/originY. They are reset to col*30 and row*30 whenever a piece is placed on or restored
 * to a cell.
 */
public final class Board implements GameScreen {
    /**
     * Number of non-EMPTY grid cells, recounted by saveHistory after every completed move. paint
     * and showSoftKeys treat 1 or less as a finished board and stop showing the cursor and soft
     * keys.
     */
    public int piecesLeft;
    public boolean running = false;
    /**
     * Set when the cell next to the moving piece, in the chosen direction, is occupied, so the
     * slide is refused.
     */
    protected boolean blocked;
    /**
     * Set when the piece faces the board edge or has no piece anywhere ahead. Such a slide would
     * carry it straight off, so it is refused.
     */
    protected boolean stuck;
    /**
     * update and paint return at once until onEnter has set this.
     */
    private boolean initialised = false;
    protected PuzzleHints hints;
    protected int cursorRow;
    protected int cursorCol;
    /**
     * Ticks left before pulseOn flips. That flip switches the selector between its two frames.
     */
    private int pulseTimer;
    /**
     * Column of the cell the currently moving piece started from. endMove empties this cell.
     */
    private int selCol;
    /**
     * Index of the piece now in motion. During a chain it is replaced by each piece that gets
     * pushed in turn.
     */
    private byte selPiece;
    /**
     * Number of pieces the level created. Unlike piecesLeft, it does not drop as pieces leave the
     * board.
     */
    protected int pieceCount;
    private Piece[] pieces;
    /**
     * Indexed [row][col]. Row 7 is filled with EMPTY when a level is built, because the level bits
     * only cover rows 0 to 6.
     */
    private byte[][] grid;
    /**
     * True while the intro reveals pieces one at a time; handleKey ignores every key during it.
     */
    protected boolean animating;
    /**
     * Number of pieces, in drawOrder, that the intro has revealed so far.
     */
    private int animIndex;
    private int animTimer;
    /**
     * Order in which the intro reveals pieces, taken from GameUtil.shuffledIndices over
     * pieceCount.
     */
    private int[] drawOrder;
    private final static byte EMPTY = -1; // 0xFF
    /**
     * Up to 20 grid copies. Entry historySize-1 is the current board, and undo steps back to the
     * entry before it.
     */
    private byte[][][] history;
    protected int historySize;
    /**
     * One value per column: bit r set means a piece starts at row r, for r from 0 to 6.
     */
    private int[] columnBits;
    /**
     * Passed unchanged, with solutionMoves, to hints.initHints so the hint tracker can replay the
     * level's solution.
     */
    private int[] solutionCells;
    private int solutionMoves;

    /**
     * Screen position of cell (0,0). Cell rectangles and each piece's offsetX/offsetY are derived
     * from it.
     */
    protected int originX;
    protected int originY;
    /**
     * Position of the current level within its difficulty block of 100 records in the level file.
     */
    protected int levelIndex;
    /**
     * Id byte of the last loaded record, used to skip a record carrying the same id next time.
     */
    private int levelId;
    /**
     * Unit direction of the running slide, -1, 0 or 1 per axis. Both are 0 when nothing moves.
     */
    private int dirX;
    private int dirY;
    /**
     * True after the select key is pressed on an occupied cell; the next arrow key then queues a
     * move instead of moving the cursor.
     */
    protected boolean selecting;
    protected boolean sliding;
    /**
     * A queued move waiting for update to run applyMove. While set, handleKey ignores keys, so a
     * second move cannot be queued.
     */
    private boolean movePending;
    /**
     * Move direction code: 1 left, 2 right, 3 up, 4 down, the same values as the arrow keys.
     */
    private int moveDir;
    private int moveRow;
    private int moveCol;
    /**
     * Pixels added to the per-tick step every tick while sliding, chosen from the screen width.
     */
    private int slideSpeed;
    private Image arrowRightImage;
    private Image arrowUpImage;
    private Image wrongMoveImage;
    private Image selectorImage;
    /**
     * Half the selector image's width; the image holds two frames side by side, each this wide.
     */
    private int selectorHalf;
    private int selRow;
    private boolean pulseOn;
    /**
     * 64 rectangles {x, y, w, h} in row-major order, built by computeCellRects.
     */
    protected int[][] cellRects;
    /**
     * Column shift applied to the tutorial layout's fixed cells and markers; the tutorial branch
     * sets it to 1.
     */
    private int levelOffset;
    /**
     * Current per-tick step, which grows every tick so slides speed up.
     */
    private int accumX;
    private int accumY;
    /**
     * Cell of the tutorial arrow; -1 in either coordinate hides it.
     */
    private int markCol;
    private int markRow;
    /**
     * Arrow direction: 0 right, 1 left (mirrored), 2 down, 3 up.
     */
    private int markType;
    /**
     * Pixel bob for the tutorial arrow, stepped one entry per tick.
     */
    private int[] bounceOffsets;
    private int bounceIndex;
    /**
     * Cell of the tutorial wrong-move icon; -1 in either coordinate hides it.
     */
    private int wrongCol;
    private int wrongRow;
    /**
     * The wrong-move icon is drawn only while this is true.
     */
    private boolean bounceUp;
    private int bounceTimer;
    /**
     * Ticks the wrong-move icon stays hidden; it stays visible for twice as long.
     */
    private final int bounceDelay;

    static {
        int[][] directions = new int[][] {
            {1, 0}, {-1, 0}, {0, 1}, {0, -1}
        };
    }

    /**
     * Allocates fixed-size state once: the 8×8 grid, 20 reusable Piece objects and the hint
     * tracker. Later levels overwrite these in place rather than reallocating them.
     */
    public Board() {
        int[][] tileTable = new int[][] {
            {16, 0, 0, 0, 0, 100, 0, 0}, {4, 0, 52, 80, 64, 0, 38, 0}, {64, 66, 0, 2, 64, 33, 16, 20}, {0, 2, 2, 64, 8, 27, 34, 0}, {0, 0, 20, 72, 64, 1, 1, 50}, {34, 4, 3, 1, 0, 32, 1, 65}, {0, 18, 2, 17, 0, 16, 24, 36}, {4, 1, 64, 80, 16, 1, 16, 9}, {8, 100, 0, 0, 16, 1, 24, 12}
        };
        int[][] slotTable = new int[][] {
            {45, 53, 37, 255}, {18, 16, 14, 35}, {52, 49, 23, 18}, {13, 14, 11, 43}, {15, 34, 6, 27}, {7, 3, 5, 47}, {35, 23, 37, 36}, {38, 37, 7, 50}, {41, 25, 29, 30}
        };
        int[] colorTable = new int[] {
            117, 136, 55, 140, 136, 200, 162, 119, 217
        };
        this.historySize = 0;
        this.levelIndex = -1;
        this.levelId = -1;
        this.slideSpeed = 0;
        this.levelOffset = 0;
        this.accumX = 0;
        this.accumY = 0;
        this.markCol = -1;
        this.markRow = -1;
        this.markType = -1;
        // Rises to 5 and falls back, so the arrow bobs 1 to 5 pixels over an 8-tick cycle.
        this.bounceOffsets = new int[] {1, 2, 3, 4, 5, 4, 3, 2};
        this.bounceIndex = 0;
        this.wrongCol = -1;
        this.wrongRow = -1;
        this.bounceTimer = 0;
        this.bounceDelay = 1 * GameConfig.tickRate;
        this.initialised = false;
        this.hints = new PuzzleHints();
        this.grid = new byte[8][8];
        this.pieces = new Piece[20];
        for (int i = 0; i < 20; i++) this.pieces[i] = new Piece();
    }

    /**
     * Order matters: loadImages sets originX/originY, and computeCellRects reads them to lay out
     * the cells.
     */
    public final void onEnter() {
        GameConfig.currentState = GameConfig.screenState;
        this.blocked = false;
        this.stuck = false;
        this.loadImages();
        this.computeCellRects();
        this.initialised = true;
    }

    /**
     * A saved state goes through restart, which keeps the grid, pieces and history that load
     * restored. Otherwise a fresh level is built and numHints is handed to the hint tracker.
     */
    public final void startLevel(int numHints) {
        this.running = true;
        this.animating = false;
        if (GameConfig.hasSavedState) this.restart();
        else this.loadLevel(numHints);
    }

    /**
     * Builds a level: it picks a layout, decodes columnBits into grid cells and numbers pieces in
     * column-major order. It then gives each piece a position, colour and rotation, and resets
     * history to a single snapshot. Pieces copy originX/originY, which onEnter sets, so before
     * onEnter they get zeros.
     */
    private void loadLevel(int numHints) {
        byte index;
        this.animating = true;
        this.animIndex = 0;
        this.animTimer = 1;
        // variant of each piece in the fixed tutorial layout
        int[] spawnOrder = new int[]{1, 2, 0, 3};

        // Tutorial layout, worked through: column 2 bits 8 give row 3, column 6 bits 17 give rows
        // 0 and 4, and column 7 bits 8 give row 3. That numbers piece 0 at (3,2), 1 at (0,6), 2 at
        // (4,6) and 3 at (3,7). The cursor starts at (0,6).
        if (GameConfig.tutorialRunning) {
            this.levelOffset= 0;
            this.columnBits = new int[]{0, 0, 8, 0, 0, 0, 17, 8};
            this.levelOffset = 1;
            this.solutionCells = new int[]{255, 255, 255, 255};
            this.solutionMoves = 1;
            this.cursorRow = 0;
            this.cursorCol = 5 + this.levelOffset;
            this.markRow = -1;
            this.markCol = -1;
            this.wrongRow = -1;
            this.wrongCol = -1;
            this.sliding = false;
            this.slideSpeed = 0;
            this.accumX = 0;
            this.accumY = 0;
        } else {
            // Fills columnBits, solutionCells and solutionMoves from the next record for the
            // current difficulty.
            this.loadLevelFile("/compactLevelData.dat");
        }
        this.piecesLeft = 0;
        // Three results of shuffledIndices(5) joined into 15 colour slots. Pieces from index 15
        // upward get a colour from GameUtil.nextInt(5) instead.
        int[] firstColors = GameUtil.shuffledIndices(5);
        int[] secondColors = GameUtil.shuffledIndices(5);
        int[] thirdColors = GameUtil.shuffledIndices(5);
        int[] colors = new int[15];
        for (index = 0; index < 5; ++index) {
            colors[index] = firstColors[index];
        }
        for (index = 0; index < 5; ++index) {
            colors[index + 5] = secondColors[index];
        }
        for (index = 0; index < 5; ++index) {
            colors[index + 10] = thirdColors[index];
        }
        byte count = 0;
        // cells[col][row]. Numbering runs down each column before moving right. Example: bits 5
        // (binary 101) in column 0 give rows 0 and 2 the numbers 0 and 1 before any other column
        // is scanned.
        byte[][] cells = new byte[8][7];
        for (byte col = 0; col < 8; ++col) {
            int bits = this.columnBits[col];
            for (byte row = 0; row < 7; ++row) {
                if (bits % 2 != 0) {
                    cells[col][row] = count++;
                } else {
                    cells[col][row] = -1;
                }
                bits >>= 1;
            }
        }
        this.piecesLeft = count;
        this.pieceCount = this.piecesLeft;
        // Row 7 has no level bits, so it is filled with EMPTY whatever the layout.
        for (byte row = 0; row < 8; ++row) {
            for (byte col = 0; col < 8; ++col) {
                if (row >= 7) {
                    this.grid[row][col] = -1;
                    continue;
                }
                index = cells[col][row];
                this.grid[row][col] = index;
                if (index == -1) continue;
                Piece.loadImages();
                this.pieces[index].x = col * 30;
                this.pieces[index].y = row * 30;
                this.pieces[index].offsetX = this.originX;
                this.pieces[index].offsetY = this.originY;
                if (GameConfig.tutorialRunning) {
                    this.pieces[index].colorIndex = index;
                    this.pieces[index].rotation = spawnOrder[index];
                } else {
                    this.pieces[index].colorIndex = index < colors.length ? colors[index] : GameUtil.nextInt(5);
                    this.pieces[index].rotation = GameUtil.nextInt(4);
                }
                this.pieces[index].animRow = Piece.IDLE_ROW;
                this.pieces[index].animFrame = 0;
            }
        }
        if (!GameConfig.tutorialRunning) {
            GameUtil.nextInt(this.pieceCount);
            // Piece 0 is the first set bit in the left-most occupied column, so the cursor starts
            // on a piece.
            this.cursorRow = this.pieces[0].y / 30;
            this.cursorCol = this.pieces[0].x / 30;
        }
        // The intro reveals pieces in this shuffled order while animating is true.
        this.drawOrder = GameUtil.shuffledIndices(this.pieceCount);
        this.hints.initHints(this.solutionCells, this.solutionMoves, this.pieceCount, numHints);
        // history restarts with one copy of the new board, so undo (which needs more than one)
        // does nothing until a move completes.
        this.historySize = 0;
        this.saveHistory();
        this.selecting = false;
        this.dirX = 0;
        this.dirY = 0;
        GameConfig.saveRequested = true;
    }

    /**
     * Runs instead of loadLevel when a saved state exists; only selection and slide direction need
     * resetting.
     */
    private void restart() {
        logBoard(this.grid);
        this.selecting = false;
        this.dirX = 0;
        this.dirY = 0;
    }

    /**
     * Each record is 14 bytes: an id, 8 column bytes, 4 solution cells and a move count. Each
     * difficulty has 100 records. Example: difficulty 1 and index 5 skip 14*(100+5) = 1470 bytes.
     * If reading fails part way, the fields already assigned keep their new values.
     */
    private void loadLevelFile(String path) {
        byte[] bytes = GameUtil.readResource(path, this);
        try {
            ByteArrayInputStream byteStream = new ByteArrayInputStream(bytes);
            DataInputStream dataStream = new DataInputStream(byteStream);
            this.levelIndex = GameConfig.levelIndices[GameConfig.difficulty];
            // Wraps the stored index back to the first record of the block.
            if (this.levelIndex >= 100) this.levelIndex = 0;

            int offset = 14 * (100 * GameConfig.difficulty + this.levelIndex);
            dataStream.skipBytes(offset);
            int id = dataStream.readByte();
            // Moves on past records whose id equals the last loaded level's id, so the same level
            // is not dealt twice in a row. It stops at index 99, the last record of the block.
            while (this.levelId == id && this.levelIndex != 99) {
                dataStream.skipBytes(13);
                ++this.levelIndex;
                id = dataStream.readByte();
            }

            this.columnBits = new int[8];
            for (int i = 0; i < 8; ++i) {
                this.columnBits[i] = dataStream.readByte();
            }

            this.solutionCells = new int[4];
            for (int i = 0; i < 4; ++i) {
                this.solutionCells[i] = dataStream.readUnsignedByte();
            }
            this.solutionMoves = dataStream.readUnsignedByte();
            this.levelId = id;
            dataStream.close();
            // Stores the index of the record after this one, so the next call starts there.
            GameConfig.levelIndices[GameConfig.difficulty] = (byte)(this.levelIndex + 1);
        } catch (Exception ex) {
        }
    }

    /**
     * Key codes: 1 to 4 are left, right, up and down; 5 and 6 toggle selection; 28 is undo; 29 is
     * hint. Nothing is handled during the intro, while a slide runs or while a move is queued.
     */
    public final void handleKey(int key) {
        if (this.animating) {
            return;
        }

        if (!this.sliding && !this.movePending) {
            switch (key) {
                case 6:
                case 5:
                    // Selection can only start on an occupied cell; pressing again cancels it.
                    if (this.selecting) {
                        this.selecting = false;
                    } else if (this.grid[this.cursorRow][this.cursorCol] != EMPTY) {
                        this.selecting = true;
                    }
                    break;
                default:
                    if (key == 1 || key == 2 || key == 3 || key == 4) {
                        // With a piece selected, the arrow becomes the move direction. The move
                        // runs on the next update, and the early return skips the soft-key
                        // refresh.
                        if (this.selecting) {
                            this.moveDir = key;
                            this.moveRow = this.cursorRow;
                            this.moveCol = this.cursorCol;
                            this.movePending = true;
                            this.selecting = false;
                            return;
                        }
                        if (key == 1) {
                            --this.cursorCol;
                        } else if (key == 2) {
                            ++this.cursorCol;
                        } else if (key == 3) {
                            --this.cursorRow;
                        } else if (key == 4) {
                            ++this.cursorRow;
                        }
                        // The cursor wraps around the edges, e.g. moving left from column 0 lands
                        // on column 7.
                        if(this.cursorCol < 0) {
                            this.cursorCol = 7;
                        } else if (this.cursorCol >= 8) {
                            this.cursorCol = 0;
                        }
                        if (this.cursorRow < 0) {
                            this.cursorRow = 7;
                        } else if (this.cursorRow >= 8) {
                            this.cursorRow = 0;
                        }
                    }
                    break;
            }
            if (this.sliding) {
                return;
            }
            // A hint is used when the tracker allows one, or when hints are enabled and the puzzle
            // is unscored. Sound 4 plays on use and sound 3 on refusal.
            if (key == 29) {
                byte sound = -1;
                if (this.hints.canShowHint()) {
                    this.useHint();
                    sound = 4;
                } else if (this.hints.hintEnabled && PuzzleScreen.unscored) {
                    this.useHint();
                    sound = 4;
                } else {
                    sound = 3;
                }
                GameConfig.pendingSound = sound;
            } else if (key == 28) {
                this.undo();
            }
            this.showSoftKeys();
        }
    }

    /**
     * Runs a queued move: it records the moving piece from the cell under the queued position,
     * clears both refusal flags and tries the slide. A refused slide also drops any selection.
     */
    private void applyMove() {
        this.selectPiece(this.moveRow, this.moveCol);
        this.blocked = false;
        this.stuck = false;
        if (this.moveDir == 1) {
            this.slideLeft();
        } else if (this.moveDir == 2) {
            this.slideRight();
        } else if (this.moveDir == 3) {
            this.slideUp();
        } else if (this.moveDir == 4) {
            this.slideDown();
        }
        if (this.blocked || this.stuck) {
            this.selecting = false;
        }
        this.movePending = false;
    }

    /**
     * Leftward move rules: the piece must not be in column 0, the cell to its left must be empty,
     * and some piece must lie further left. Example: pieces at columns 5 and 2 of a row with 3 and
     * 4 empty slide the first to column 3. Sound 6 marks a started slide and 3 a refused one.
     */
    private void slideLeft() {
        int found = 0;
        byte sound = -1;
        if (this.moveCol != 0) {
            if (this.grid[this.moveRow][this.moveCol - 1] != EMPTY) {
                this.blocked = true;
                sound = 3;
            } else {
                int col = this.moveCol - 2;
                while (col >= 0) {
                    if (this.grid[this.moveRow][col] != EMPTY) {
                        found = 1;
                        this.selRow = this.moveRow;
                        this.selCol = this.moveCol;
                        // Direction code 1 (left) is recorded in the hint tracker; codes 0, 3 and
                        // 2 are used for right, up and down.
                        this.startSlide(this.selRow, this.selCol, this.selRow, col + 1, 1);
                        break;
                    }
                    --col;
                }
                if (found != 0) {
                    this.dirX = -1;
                    this.dirY = 0;
                    this.sliding = true;
                    sound = 6;
                } else {
                    this.stuck = true;
                    sound = 3;
                }
            }
        } else {
            this.stuck = true;
            sound = 3;
        }
        GameConfig.pendingSound = sound;
    }

    /**
     * Mirror of slideLeft toward column 7, stopping just left of the first occupied cell to the
     * right.
     */
    private void slideRight() {
        int found = 0;
        byte sound = -1;
        if (this.moveCol != 7) {
            if (this.grid[this.moveRow][this.moveCol + 1] != EMPTY) {
                this.blocked = true;
                sound = 3;
            } else {
                int col = this.moveCol + 2;
                while (col < 8) {
                    if (this.grid[this.moveRow][col] != EMPTY) {
                        found = 1;
                        this.selRow = this.moveRow;
                        this.selCol = this.moveCol;
                        this.startSlide(this.selRow, this.selCol, this.selRow, col - 1, 0);
                        break;
                    }
                    ++col;
                }
                if (found != 0) {
                    this.dirX = 1;
                    this.dirY = 0;
                    this.sliding = true;
                    sound = 6;
                } else {
                    this.stuck = true;
                    sound = 3;
                }
            }
        } else {
            this.stuck = true;
            sound = 3;
        }
        GameConfig.pendingSound = sound;
    }

    /**
     * Same rules as slideLeft along the column toward row 0, stopping just below the first
     * occupied cell above.
     */
    private void slideUp() {
        int found = 0;
        byte sound = -1;
        if (this.moveRow != 0) {
            if (this.grid[this.moveRow - 1][this.moveCol] != EMPTY) {
                this.blocked = true;
                sound = 3;
            } else {
                int row = this.moveRow - 2;
                while (row >= 0) {
                    if (this.grid[row][this.moveCol] != EMPTY) {
                        found = 1;
                        this.selRow = this.moveRow;
                        this.selCol = this.moveCol;
                        this.startSlide(this.selRow, this.selCol, row + 1, this.selCol, 3);
                        break;
                    }
                    --row;
                }
                if (found != 0) {
                    this.dirX = 0;
                    this.dirY = -1;
                    this.sliding = true;
                    sound = 6;
                } else {
                    this.stuck = true;
                    sound = 3;
                }
            }
        } else {
            this.stuck = true;
            sound = 3;
        }
        GameConfig.pendingSound = sound;
    }

    /**
     * Same rules toward row 7, stopping just above the first occupied cell below.
     */
    private void slideDown() {
        int found = 0;
        byte sound = -1;
        if (this.moveRow != 7) {
            if (this.grid[this.moveRow + 1][this.moveCol] != EMPTY) {
                this.blocked = true;
                sound = 3;
            } else {
                int row = this.moveRow + 2;
                while (row < 8) {
                    if (this.grid[row][this.moveCol] != EMPTY) {
                        found = 1;
                        this.selRow = this.moveRow;
                        this.selCol = this.moveCol;
                        this.startSlide(this.selRow, this.selCol, row - 1, this.selCol, 2);
                        break;
                    }
                    ++row;
                }
                if (found != 0) {
                    this.dirX = 0;
                    this.dirY = 1;
                    this.sliding = true;
                    sound = 6;
                } else {
                    this.stuck = true;
                    sound = 3;
                }
            }
        } else {
            this.stuck = true;
            sound = 3;
        }
        GameConfig.pendingSound = sound;
    }

    /**
     * One game tick, in this order: the selector pulse, the tutorial bob and blink, the intro
     * reveal, starting a queued move, moving the sliding piece and animating every piece. Finally
     * it handles arrival, which pushes the next piece or ends the move once a piece has left the
     * screen.
     */
    public final void update() {

        if (!this.initialised) {
            return;
        }
        // pulseOn flips every tickRate/10 + 1 ticks, because the timer must pass below zero first.
        --this.pulseTimer;
        if (this.pulseTimer < 0) {
            this.pulseOn = !this.pulseOn;
            this.pulseTimer = GameConfig.tickRate / 10;
        }
        // Icon blink: when bounceUp turns on, the timer is set to 2*bounceDelay, and when it turns
        // off, to bounceDelay.
        if (GameConfig.tutorialRunning) {
            ++this.bounceIndex;
            if (this.bounceIndex >= this.bounceOffsets.length) {
                this.bounceIndex = 0;
            }
            --this.bounceTimer;
            if (this.bounceTimer < 0) {
                this.bounceUp = !this.bounceUp;
                this.bounceTimer = this.bounceDelay;
                if (this.bounceUp) {
                    this.bounceTimer += this.bounceDelay;
                }
            }
        }
        // One more piece is revealed every tickRate/8 + 1 ticks; input unlocks once all pieceCount
        // pieces are shown.
        if (this.animating) {
            --this.animTimer;
            if (this.animTimer < 0) {
                ++this.animIndex;
                if (this.animIndex < this.pieceCount) {
                    this.animTimer = GameConfig.tickRate / 8;
                } else {
                    this.animating = false;
                }
            }
        }
        // A queued move starts only between slides, so a slide in progress is never interrupted.
        if (this.movePending && !this.sliding) {
            this.applyMove();
        }
        // The step grows by slideSpeed every tick, so the piece accelerates. Example with width
        // 240 moving left: steps of -2, -4 and -6 carry it 12 pixels in three ticks.
        if (this.sliding) {
            if (GameConfig.screenWidth <= 240) {
                this.slideSpeed = 2;
            } else if (GameConfig.screenWidth <= 400) {
                this.slideSpeed = 4;
            } else {
                this.slideSpeed = 8;
            }
            this.accumX += this.dirX * this.slideSpeed;
            this.accumY += this.dirY * this.slideSpeed;
            if (this.dirX != 0) {
                this.pieces[this.selPiece].x += this.accumX;
            } else {
                this.pieces[this.selPiece].y += this.accumY;
            }
            Piece.FRAME_STEP = 2;
        }
        // The sliding piece animates facing its direction (0 right, 1 left, 2 down, 3 up),
        // matching the hint direction codes; the others run their idle update.
        for (int i = 0; i < this.pieceCount; ++i) {
            if (i == this.selPiece && this.sliding) {
                this.pieces[i].animating = true;
                this.pieces[i].update();
                if (this.dirX < 0) {
                    this.pieces[i].direction = 1;
                } else if (this.dirX > 0) {
                    this.pieces[i].direction = 0;
                } else if (this.dirY < 0) {
                    this.pieces[i].direction = 3;
                } else if (this.dirY > 0) {
                    this.pieces[i].direction = 2;
                }
            } else {
                this.pieces[i].animating = false;
                this.pieces[i].update();
            }
        }
        // Piece row/col hold the slide target set by startSlide. A target inside the board means
        // the piece has hit another, and a target of -1 or 8 means it is leaving the board.
        if (this.sliding) {
            boolean b = false;
            if (this.dirX < 0) {
                final int row = this.pieces[this.selPiece].row;
                int col;
                if ((col = this.pieces[this.selPiece].col) - 1 >= 0) {
                    // On arrival the piece is snapped to its target cell and written into the
                    // grid.
                    if (this.pieces[this.selPiece].x <= this.pieces[this.selPiece].targetX) {
                        this.pieces[this.selPiece].x = this.pieces[this.selPiece].targetX;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row;
                        this.selCol = col - 1;
                        // The piece it hit becomes the mover. It slides to just before the next
                        // occupied cell, or off the board if none is left in its path. Passing -1
                        // as the direction keeps these pushes out of the hint tracker.
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selCol - 1; j >= 0; --j) {
                            if (this.grid[this.selRow][j] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, this.selRow, j + 1, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, this.selRow, -1, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].x >= -30) {
                    return;
                }
            } else if (this.dirX > 0) {
                final int row = this.pieces[this.selPiece].row;
                int col;
                if ((col = this.pieces[this.selPiece].col) + 1 < 8) {
                    if (this.pieces[this.selPiece].x >= this.pieces[this.selPiece].targetX) {
                        this.pieces[this.selPiece].x = this.pieces[this.selPiece].targetX;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row;
                        this.selCol = col + 1;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selCol + 1; j < 8; ++j) {
                            if (this.grid[this.selRow][j] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, this.selRow, j - 1, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, this.selRow, 8, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].x <= GameConfig.screenWidth) {
                    return;
                }
            } else if (this.dirY < 0) {
                final int row = this.pieces[this.selPiece].row;
                final int col = this.pieces[this.selPiece].col;
                if (row - 1 >= 0) {
                    if (this.pieces[this.selPiece].y <= this.pieces[this.selPiece].targetY) {
                        this.pieces[this.selPiece].y = this.pieces[this.selPiece].targetY;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row - 1;
                        this.selCol = col;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selRow - 1; j >= 0; --j) {
                            if (this.grid[j][col] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, j + 1, col, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, -1, col, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].y >= -30) {
                    return;
                }
            } else {
                // A zero direction with sliding set returns without any change.
                if (this.dirY <= 0) {
                    return;
                }
                final int row = this.pieces[this.selPiece].row;
                final int col = this.pieces[this.selPiece].col;
                if (row + 1 < 8) {
                    if (this.pieces[this.selPiece].y >= this.pieces[this.selPiece].targetY) {
                        this.pieces[this.selPiece].y = this.pieces[this.selPiece].targetY;
                        this.moveSelectedPiece(row, col);
                        this.selRow = row + 1;
                        this.selCol = col;
                        this.selPiece = this.grid[this.selRow][this.selCol];
                        for (int j = this.selRow + 1; j < 8; ++j) {
                            if (this.grid[j][col] != Board.EMPTY) {
                                b = true;
                                this.startSlide(this.selRow, this.selCol, j - 1, col, -1);
                                break;
                            }
                        }
                        if (!b) {
                            this.startSlide(this.selRow, this.selCol, 8, col, -1);
                        }
                        return;
                    }
                    return;
                } else if (this.pieces[this.selPiece].y <= GameConfig.screenHeight) {
                    return;
                }
            }
            // Reached only once a piece has left the screen, so a move completes with exactly one
            // piece removed.
            this.endMove();
        }
    }

    /**
     * Draw order: pieces, then tutorial markers, then the cursor. During the intro only the first
     * animIndex pieces of drawOrder are drawn, and nothing else.
     */
    public final void paint(final Graphics g) {
        if (!this.initialised) {
            return;
        }
        if (this.animating) {
            boolean b = false;
            for (int i = 0; i < this.pieceCount; ++i) {
                if (i == this.animIndex) {
                    return;
                }
                this.pieces[this.drawOrder[i]].paint(g);
            }
        }
        byte index;
        // Pieces are drawn by walking the grid, so a piece removed from it is no longer painted.
        for (int j = 0; j < 8; ++j) {
            for (int k = 0; k < 8; ++k) {
                if ((index = this.grid[j][k]) != Board.EMPTY) {
                    this.pieces[index].paint(g);
                }
            }
        }
        // Markers sit at cell centres (+15). The bob shifts the arrow along x for left and right
        // arrows and along y for up and down arrows.
        if (GameConfig.tutorialRunning && this.wrongMoveImage != null && this.arrowRightImage != null) {
            if (this.markCol != -1 && this.markRow != -1) {
                final int markX = this.originX + this.markCol * 30 + 15;
                final int markY = this.originY + this.markRow * 30 + 15;
                final int bounce = this.bounceOffsets[this.bounceIndex];
                switch (this.markType) {
                    case 0: {
                        g.drawImage(this.arrowRightImage, markX + bounce, markY, Graphics.HCENTER | Graphics.VCENTER);
                        break;
                    }
                    case 1: {
                        GameUtil.drawMirrored(g, this.arrowRightImage, markX + bounce, markY, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        break;
                    }
                    // Without the up image, the down arrow is drawn by rotating the right arrow.
                    case 2: {
                        if (this.arrowUpImage != null) {
                            GameUtil.drawRotated180(g, this.arrowUpImage, markX, markY + bounce, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        } else {
                            GameUtil.drawRotated90(g, this.arrowRightImage, markX, markY + bounce, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        }
                        break;
                    }
                    case 3: {
                        if (this.arrowUpImage != null) {
                            g.drawImage(this.arrowUpImage, markX, markY + bounce, Graphics.HCENTER | Graphics.VCENTER);
                        } else {
                            GameUtil.drawRotated270(g, this.arrowRightImage, markX, markY + bounce, Graphics.HCENTER | Graphics.VCENTER, 0, 0, this.arrowRightImage.getWidth(), this.arrowRightImage.getHeight());
                        }
                        break;
                    }
                }
            }
            // The wrong-move icon blinks with bounceUp.
            if (this.bounceUp && this.wrongCol != -1 && this.wrongRow != -1) {
                final int x = this.originX + this.wrongCol * 30 + 15;
                final int y = this.originY + this.wrongRow * 30 + 15;
                g.drawImage(this.wrongMoveImage, x, y, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // The cursor is hidden once one piece or fewer remains. The clip shows one
        // selectorHalf-wide frame of the selector image at the cursor cell.
        if (this.running && this.piecesLeft > 1) {
            final int originX = this.cursorCol * 30 + this.originX;
            final int originY = this.cursorRow * 30 + this.originY;
            g.setClip(originX, originY, this.selectorHalf, this.selectorHalf);
            // Drawing the image shifted left by selectorHalf shows its right frame. Unselected
            // cursors alternate between frames with the pulse, and a selected cursor stays on the
            // left frame.
            if (!this.selecting && this.pulseOn) {
                g.drawImage(this.selectorImage, originX - this.selectorHalf, originY, Graphics.TOP | Graphics.LEFT);
            } else {
                g.drawImage(this.selectorImage, originX, originY, Graphics.TOP | Graphics.LEFT);
            }
        }
        GameUtil.resetClip(g);
    }

    /**
     * Caps the display at one digit, e.g. 12 hints show as "9".
     */
    public final String getHintsText() {
        if (this.hints.totalHints > 9) {
            return "9";
        }
        return this.hints.totalHints + "";
    }

    /**
     * Each image is loaded only while its field is null, so re-entering the screen reuses it. It
     * also fixes the board origin at (0, headerHeight).
     */
    private void loadImages() {
        if (this.arrowRightImage == null) {
            this.arrowRightImage = GameUtil.loadImage("/arrow_right.png");
        }
        if (this.arrowUpImage == null) {
            this.arrowUpImage = GameUtil.loadImage("/arrow_up.png");
        }
        if (this.wrongMoveImage == null) {
            this.wrongMoveImage = GameUtil.loadImage("/wrong_move.png");
        }
        if (this.selectorImage == null) {
            this.selectorImage = GameUtil.loadImage("/selector1.png");
        }
        this.selectorHalf = this.selectorImage.getWidth() / 2;
        this.originX = 0;
        this.originY = GameConfig.headerHeight + 0;
    }

    /**
     * Moves the mover from its start cell to (row, col) in the grid and snaps its pixels. It also
     * restarts acceleration from a small value for the piece pushed next.
     */
    private void moveSelectedPiece(final int row, final int col) {
        this.slideSpeed = 2;
        this.accumX = 2;
        this.accumY = 2;
        this.grid[this.selRow][this.selCol] = Board.EMPTY;
        this.grid[row][col] = this.selPiece;
        this.pieces[this.selPiece].x = col * 30;
        this.pieces[this.selPiece].y = row * 30;
    }

    /**
     * Takes the piece index from the grid at the given cell; the cell is expected to be occupied.
     */
    private void selectPiece(final int selRow, final int selCol) {
        this.selRow = selRow;
        this.selCol = selCol;
        this.selPiece = this.grid[this.selRow][this.selCol];
        this.pieces[this.selPiece].x = this.selCol * 30;
        this.pieces[this.selPiece].y = this.selRow * 30;
    }

    /**
     * Places the mover at its start cell's pixels and sets its target in pixels and cells. A
     * target column or row of -1 or 8 means off-board. Only the player's own move (dir not -1) is
     * pushed to the hint tracker.
     */
    private void startSlide(final int fromRow, final int fromCol, final int toRow, final int toCol, final int dir) {
        this.pieces[this.selPiece].x = fromCol * 30;
        this.pieces[this.selPiece].y = fromRow * 30;
        this.pieces[this.selPiece].targetX = toCol * 30;
        this.pieces[this.selPiece].targetY = toRow * 30;
        this.pieces[this.selPiece].col = toCol;
        this.pieces[this.selPiece].row = toRow;
        if (dir != -1) {
            this.hints.pushMove(fromRow, fromCol, dir);
        }
    }

    /**
     * Finishes a move: it clears motion state and empties the cell of the piece that left the
     * board. It then stores a history copy (which recounts piecesLeft) and requests a save.
     */
    private void endMove() {
        if (GameConfig.tutorialRunning) {
            this.pieces[this.selPiece].animFrame = 0;
        }
        this.dirX = 0;
        this.dirY = 0;
        this.slideSpeed = 0;
        this.accumX = 0;
        this.accumY = 0;
        this.grid[this.selRow][this.selCol] = Board.EMPTY;
        this.sliding = false;
        this.saveHistory();
        logBoard(this.grid);
        GameConfig.saveRequested = true;
        this.showSoftKeys();
    }

    /**
     * Chooses the Hud soft keys: none while moving, select/pause on an occupied cell and play on
     * an empty one. It leaves them as they are in the tutorial or when the board is finished.
     */
    private void showSoftKeys() {
        if (GameConfig.tutorialRunning) {
            return;
        }
        Font2 keys = null;
        if (this.sliding || this.dirX != 0 || this.dirY != 0) {
            keys = GameConfig.keysNone;
        } else {
            if (!this.running || this.piecesLeft <= 1) {
                return;
            }
            if (this.grid[this.cursorRow][this.cursorCol] != Board.EMPTY) {
                keys = GameConfig.keysSelectPause;
            } else {
                keys = GameConfig.keysPlay;
            }
        }
        Hud.setState(keys);


    }

    /**
     * The first four hints replay the stored solution through nextExpectedMove. Later hints ask
     * the tracker to solve from the current grid. A hinted move is queued like a player move, and
     * the cursor jumps to its cell.
     */
    private void useHint() {
        int row = 0, col = 0, dir = 0;

        if (this.hints.currentHint < 4) {
            int[] expected = this.hints.nextExpectedMove();
            row = expected[0];
            col = expected[1];
            dir = expected[2];
        } else {
            this.hints.setupBoard(this.grid);
            row = this.hints.targetRow;
            col = this.hints.targetCol;
            dir = this.hints.targetDir;
        }
        int expected = dir;
        if (dir != -1) {
            // Converts the hint direction (0 right, 1 left, 2 down, 3 up) into a move code, e.g. 2
            // becomes 4 (down).
            this.moveDir = new int[]{2, 1, 4, 3}[dir];
            this.moveRow = row;
            this.moveCol = col;
            this.movePending = true;
            this.selecting = false;
        } else {
            // No move was found: the hint count is given back and the cursor goes to (0,0).
            row = 0;
            col = 0;
            this.hints.currentHint--;
            GameUtil.log("HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR! HINT ERROR!");
        }
        this.cursorRow = row;
        this.cursorCol = col;
    }

    /**
     * Returns true once any row or column holds two pieces with at least one empty cell between
     * them. The later piece of such a pair can legally slide back toward the earlier one. Adjacent
     * pieces do not count: at columns 1 and 2 nothing is found, while at columns 1 and 4 the check
     * at column 4 finds column 3 empty.
     */
    protected final boolean hasDeadEnd() {
        int count;
        for (int i = 0; i < 8; ++i) {
            count = 0;
            for (int j = 0; j < 8; ++j) {
                if (!this.isEmpty(j, i)) {
                    if (++count > 1 && this.isEmpty(j - 1, i)) {
                        return true;
                    }
                }
            }
        }
        for (int j = 0; j < 8; ++j) {
            count = 0;
            for (int i = 0; i < 8; ++i) {
                if (!this.isEmpty(j, i)) {
                    if (++count > 1 && this.isEmpty(j, i - 1)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Arguments are (col, row), the reverse of grid's [row][col] indexing.
     */
    private boolean isEmpty(final int col, final int row) {
        if (this.grid[row][col] == Board.EMPTY) {
            return true;
        }
        return false;
    }

    /**
     * Appends a copy of the grid, so later moves cannot alter earlier entries, and recounts
     * piecesLeft from it. Each completed move adds one entry, and the array holds 20.
     */
    private void saveHistory() {
        if (this.history == null) {
            this.historySize = 0;
            this.history = new byte[20][8][8];
        }
        this.piecesLeft = 0;
        final byte[][] array = new byte[8][8];
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                array[i][j] = this.grid[i][j];
                if (this.grid[i][j] != Board.EMPTY) {
                    ++this.piecesLeft;
                }
            }
        }
        this.history[this.historySize] = array;
        ++this.historySize;
    }

    /**
     * Steps back one entry, e.g. historySize 3 becomes 2 and history[1] is restored. Pieces on
     * restored cells are moved back onto them, and the hint tracker drops its last move. With only
     * the starting entry, nothing changes except cancelling selection.
     */
    protected final void undo() {
        if (this.historySize > 1) {
            GameConfig.pendingSound = 5;
            --this.historySize;
            final byte[][] array = this.history[this.historySize - 1];
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    final byte index = array[i][j];
                    this.grid[i][j] = index;
                    if (index != Board.EMPTY) {
                        this.pieces[index].x = j * 30;
                        this.pieces[index].y = i * 30;
                    }
                }
            }
            this.hints.popMove();
        }
        this.selecting = false;
    }

    private static void logBoard(final byte[][] array) {
        for (int i = 0; i < 8; ++i) {
            for (int j = 0; j < 8; ++j) {
                if (array[i][j] != Board.EMPTY) {
                    String text = array[i][j] + "";
                }
            }
        }
    }

    /**
     * Tutorial step: puts the cursor on (0, 5+levelOffset), then replays select and down as key
     * presses. Keys are ignored if a slide or queued move is active.
     */
    protected final void resetToStart() {
        this.wrongRow = -1;
        this.wrongCol = -1;
        this.cursorRow = 0;
        this.cursorCol = 5 + this.levelOffset;
        this.handleKey(5);
        this.handleKey(4);
    }

    /**
     * Sets the tutorial board to a fixed state: it stops any slide, cancels selection, puts piece
     * 2 at row 3 of the tutorial column and moves piece 1 off screen. It then aims a right arrow
     * and the wrong-move icon at the cell to its left, with the cursor on piece 2.
     */
    protected final void setupTutorialStart() {
        if (this.sliding) {
            this.sliding = false;
            this.dirX = 0;
            this.dirY = 0;
            this.slideSpeed = 0;
            this.accumX = 0;
            this.accumY = 0;
            this.pieces[0].animFrame=0;
        }
        if (this.selecting) {
            this.handleKey(5);
        }
        this.grid[0][5 + this.levelOffset] = Board.EMPTY;
        this.grid[3][5 + this.levelOffset] = 2;
        this.pieces[2].y = 90;
        this.pieces[2].x = (5 + this.levelOffset) * 30;
        this.grid[4][5 + this.levelOffset] = Board.EMPTY;
        this.pieces[1].y = -500;
        this.pieces[1].x = -500;
        this.markRow = 3;
        this.markCol = 4 + this.levelOffset;
        this.markType = 0;
        this.wrongRow = 3;
        this.wrongCol = 4 + this.levelOffset;
        this.cursorRow = 3;
        this.cursorCol = 5 + this.levelOffset;
    }

    /**
     * Shows an up arrow and the wrong-move icon below the tutorial column's row 3.
     */
    protected final void setupTutorialArrow() {
        this.markRow = 4;
        this.markCol = 5 + this.levelOffset;
        this.markType = 3;
        this.wrongRow = 4;
        this.wrongCol = 5 + this.levelOffset;
    }

    /**
     * Hides both the arrow and the wrong-move icon.
     */
    protected final void clearMarkers() {
        this.markRow = -1;
        this.markCol = -1;
        this.wrongRow = -1;
        this.wrongCol = -1;
    }

    /**
     * Points a left arrow at the cell right of the cursor, on row 3.
     */
    protected final void setupTutorialSlide() {
        this.markRow = 3;
        this.markCol = 6 + this.levelOffset;
        this.markType = 1;
        this.cursorRow = 3;
        this.cursorCol = 5 + this.levelOffset;
    }

    /**
     * Uses fixed columns without levelOffset: a right arrow at (3,2), with the cursor at (3,3).
     */
    protected final void setupTutorialFinal() {
        this.markRow = 3;
        this.markCol = 2;
        this.markType = 0;
        this.cursorRow = 3;
        this.cursorCol = 3;
    }

    /**
     * Hides only the arrow; the wrong-move icon keeps its cell.
     */
    protected final void clearMarkerIndices() {
        this.markRow = -1;
        this.markCol = -1;
    }

    /**
     * Byte layout that load reads back in the same order: levelId, levelIndex-1, piecesLeft and
     * pieceCount are written first. Then come 64 grid bytes, all 20×64 history bytes whatever
     * historySize is, historySize itself, and for each of the 20 pieces two shorts (x, y) and two
     * bytes (colour, rotation). The hint tracker's data follows. history must already exist, as
     * saveHistory creates it.
     */
    protected final void save(final DataOutputStream dataOutputStream) {
        try {
            dataOutputStream.writeByte(this.levelId);
            dataOutputStream.writeByte(this.levelIndex - 1);
            dataOutputStream.writeByte(this.piecesLeft);
            dataOutputStream.writeByte(this.pieceCount);
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    dataOutputStream.writeByte(this.grid[i][j]);
                }
            }
            for (int k = 0; k < 20; ++k) {
                for (int l = 0; l < 8; ++l) {
                    for (int n = 0; n < 8; ++n) {
                        dataOutputStream.writeByte(this.history[k][l][n]);
                    }
                }
            }
            dataOutputStream.writeByte(this.historySize);
            for (int index = 0; index < 20; ++index) {
                dataOutputStream.writeShort(this.pieces[index].x);
                dataOutputStream.writeShort(this.pieces[index].y);
                dataOutputStream.writeByte(this.pieces[index].colorIndex);
                dataOutputStream.writeByte(this.pieces[index].rotation);
            }
            this.hints.save(dataOutputStream);
        } catch (Exception ex) {
            GameUtil.log("****************************Error saving Board.java");
        }
    }

    /**
     * Reads the layout written by save, rebuilding all 20 Piece objects with the current origin. A
     * failure part way through is logged, and the fields read so far keep their values.
     */
    protected final void load(final DataInputStream dataInputStream) {
        try {
            this.levelId = dataInputStream.readByte();
            this.levelIndex = dataInputStream.readByte();
            this.piecesLeft = dataInputStream.readByte();
            this.pieceCount = dataInputStream.readByte();
            this.grid = new byte[8][8];
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    this.grid[i][j] = dataInputStream.readByte();
                }
            }
            this.history = new byte[20][8][8];
            for (int k = 0; k < 20; ++k) {
                for (int l = 0; l < 8; ++l) {
                    for (int n = 0; n < 8; ++n) {
                        this.history[k][l][n] = dataInputStream.readByte();
                    }
                }
            }
            this.historySize = dataInputStream.readByte();
            this.pieces = new Piece[20];
            for (int index = 0; index < 20; ++index) {
                this.pieces[index] = new Piece();
                Piece.loadImages();
                this.pieces[index].x = dataInputStream.readShort();
                this.pieces[index].y = dataInputStream.readShort();
                this.pieces[index].colorIndex = dataInputStream.readByte();
                this.pieces[index].rotation = dataInputStream.readByte();
                this.pieces[index].offsetX = this.originX;
                this.pieces[index].offsetY = this.originY;
            }
            // Pieces still on the grid are snapped back to their cells, replacing their saved
            // pixels. Pieces off the grid keep their saved coordinates.
            for (int row = 0; row < 8; ++row) {
                for (int col = 0; col < 8; ++col) {
                    byte index;
                    if ((index = this.grid[row][col]) != Board.EMPTY) {
                        this.pieces[index].x = col * 30;
                        this.pieces[index].y = row * 30;
                    }
                }
            }
            this.hints.load(dataInputStream);
        } catch (Exception ex) {
            GameUtil.log("****************************Error loading Board.java");
        }
    }

    /**
     * Index is row*8+col. Example: index 19 is row 2, column 3, at (originX+90, originY+60), 30×30
     * pixels.
     */
    private void computeCellRects() {
        this.cellRects = new int[64][4];
        int i = 0;
        int y = this.originY;
        for (int j = 0; j < 8; ++j) {
            int x = this.originX;
            for (int k = 0; k < 8; ++k) {
                this.cellRects[i][0] = x;
                this.cellRects[i][1] = y;
                this.cellRects[i][2] = 30;
                this.cellRects[i][3] = 30;
                x += 30;
                ++i;
            }
            y += 30;
        }
    }
}
