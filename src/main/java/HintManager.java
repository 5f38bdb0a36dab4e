/*
 * Keeps a puzzle's hint budget, checks the player's moves against a stored solution, and can
 * search an 8 by 8 board for a next move. initHints unpacks a solution into solutionMoves.
 * recordMove and undoMove walk currentMove and currentHint through it, while nextHint and canHint
 * charge and gate hints against totalHints and numHintsUsed. newPuzzle builds the board and
 * activeCells, then searchHint simulates slides with traceLine; traceLine calls tally, which calls
 * traceLine again on the shifted board, and each trace restores the board before it returns. load
 * and save use one matching byte order for the counters and both move tables.
 */
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

/**
 *The HintManager class is used to display the
 *hints automatically, as well as performing hint checking
 *between player moves and solution moves.
 */

public final class HintManager {
    /**
     * DIRECTIONS can be 0-3.  0,1,2,3 = column +1, column -1, row +1, row -1 respectively.
     * Use this idea when referring to the direction value of a tile.
     */
    public HintManager() {
        hintEnabled = true;
        blockCount = 0;
        extraCount = 0;
        // Only the array is allocated here; newPuzzle fills all 256 slots, and traceLine writes
        // slot row * 16 + col, at most 119 on this board.
        cellPool = new Cell[poolSize];
        boardOffsetY = 40;
        boardOffsetX = 16;
        emptyValue = -1;
    }

    /**
     * Builds one solutionMoves row of {row, column, direction} per hint and resets every hint
     * counter. Hint i takes bits 2i and 2i+1 of directions and maps them through val. Example:
     * solution[0] = 19 with directions ending in binary 01 gives row 2, column 3, mark 1 and
     * direction 3 (row - 1). Hints past the end of solution get -1 in all three fields.
     * playerMoves gets the same number of rows, so callers may record at most that many moves.
     */
    public final void initHints(int[] solution, int directions, int hints, int movesHint)
    {
        // movesHint is the amount of hints to be used
        totalHints = movesHint;
        startingHints = totalHints;
        currentHint = 0;
        currentMove = 0;
        numHintsUsed = 0;
        hintEnabled = true;

        // Each solution entry is a board index: column = index % 8, row = index / 8
        int solLength = solution.length;

        int cell = 0;
        int x = 0;
        int y = 0;
        int value = 0;
        int movingDirection = 0;

        solutionMoves = new int[hints][3]; // builder solution
        playerMoves = new int[hints][3]; // player solution

        int mark = 0;

        int[] turn = new int[]{0, 1, 2, 3};
        int[] val =
                new int[]{2, 3, 0, 1}; // Converts the packed direction code to a hint direction

        for (int i = 0; i < hints; ++i) {
            if (cell < solLength) {
                x = solution[i] % 8;
                y = solution[i] / 8;
                mark = (directions >> (i * 2)) % 4;
                value = val[mark];
            } else {
                value = -1;
                x = -1;
                y = -1;
            }
            movingDirection = value;
            solutionMoves[i][0] = y;
            solutionMoves[i][1] = x;
            solutionMoves[i][2] = movingDirection;
            ++cell;
        }
    }

    /**
     * Stores the move, but only judges it when it is the move at the hint position (currentMove
     * equals currentHint). A match with a hint already shown (currentHint below numHintsUsed)
     * advances currentHint. Any other move there turns hints off until undoMove gets back to move
     * 0. Moves at other positions are only recorded.
     */
    protected final void recordMove(int index1, int index2, int index3) {
        playerMoves[currentMove][0] = index1;
        playerMoves[currentMove][1] = index2;
        playerMoves[currentMove][2] = index3;

        if ((currentMove + 1) == (currentHint + 1)) {
            if (currentHint < numHintsUsed && matchesSolution()) {
                currentHint++;
            } else {
                hintEnabled = false;
            }
        }
        currentMove++;
    }

    /**
     * Records the move that searchHint left in hintRow, hintCol and hintDir as the player move at
     * currentMove, then steps currentHint the way nextHint does: a hint not yet shown raises
     * numHintsUsed and spends one of totalHints, which never goes below zero.
     */
    private void advanceHint() {
        playerMoves[currentMove][0] = hintRow;
        playerMoves[currentMove][1] = hintCol;
        playerMoves[currentMove][2] = hintDir;

        if (currentHint + 1 > numHintsUsed) {
            numHintsUsed++;
            if (totalHints > 0) {
                totalHints--;
            }
        }
        currentHint++;
    }

    /**
     * Compares all three fields of the player and solution rows at currentMove; recordMove calls
     * it before incrementing currentMove, so it checks the move just stored.
     */
    private boolean matchesSolution() {
        if (playerMoves[currentMove][0] == solutionMoves[currentMove][0] && playerMoves[currentMove][1] == solutionMoves[currentMove][1] && playerMoves[currentMove][2] == solutionMoves[currentMove][2]) {
            return true;
        }
        return false;
    }

    /**
     * If the undone move sat at the hint position, the hint index steps back too. numHintsUsed is
     * left as it is, so showing that hint again is free. Returning to move 0 turns hints back on
     * after a wrong move switched them off.
     */
    protected final void undoMove() {
        if (currentMove == currentHint) {
            currentHint--;
        }
        currentMove--;
        if (currentMove == 0) {
            hintEnabled = true;
        }
    }

    /**
     * Returns the solution row at currentHint and moves past it. A hint is charged only the first
     * time its index is reached: with numHintsUsed 2, a call at currentHint 1 is free, while one
     * at currentHint 2 raises numHintsUsed to 3 and takes one from totalHints. The returned array
     * is the stored row itself.
     */
    protected final int[] nextHint() {
        if ((currentHint + 1) > numHintsUsed) {
            numHintsUsed++;
            if (totalHints > 0) {
                totalHints--;
            }
        }
        return solutionMoves[currentHint++];
    }

    /**
     * Allows a hint while hints are on and either the next one was already paid for within the
     * starting budget or unspent hints remain. Example: startingHints 3, numHintsUsed 2 and
     * totalHints 0 give true at currentHint 1 but false at currentHint 3.
     */
    protected final boolean canHint() {
        if (hintEnabled && ((currentHint <= numHintsUsed && currentHint < startingHints) || totalHints > 0)) {
            return true;
        }
        return false;
    }

    /**
     * Shifts Utils.random() modulo the range width by min; for a non-negative random value the
     * result runs from min to max - 1. newPuzzle draws orientations 0 to 3 this way, and
     * searchHint takes the parity of a value from 0 to 99.
     */
    private static int randomInRange(int min, int max) {
        int a = max - min;
        int b = Utils.random() % a;
        int result = b + min;
        return result;
    }

    /**
     * Builds an 8 by 8 Tile grid from the puzzle values, gives every square a random orientation
     * from 0 to 3, and records each non-empty square as a Cell in activeCells, then asks
     * searchHint for a first move with color 0. Empty squares get a Tile too, because placeCell
     * and removeCell write straight into the tile at a position.
     */
    public final void newPuzzle(byte[][] puzzle) {

        // Create basic cell list (contains just a tile value)
        for (int index = 0; index < poolSize; index++) {
            cellPool[index] = new Cell();
        }

        // Save a copy of the original puzzle
        this.puzzle = puzzle;

        // Create a board of tiles
        this.board = new Tile[8][8];

        // List of the occupied cells
        activeCells = new Vector();

        // Populate the board with tiles. Uses the starting game state as a basic layout
        int x = 0;
        int y = 0;

        for (int i = 0; i < boardWidth; i++) {
            // Top-left screen position of the tile: row 2, column 1 gives y = 40 + 60 + 3 = 103
            // and x = 16 + 30 + 3 = 49.
            y = boardOffsetY + i * tileSize + 3;
            for (int j = 0; j < boardHeight; j++) {
                int orientation = randomInRange(0, 4);
                x = boardOffsetX + j * tileSize + 3;
                // The puzzle byte -1 widens to the int -1 held in emptyValue, so this comparison
                // finds empty squares.
                if (this.puzzle[i][j] != emptyValue) {
                    board[i][j] = new Tile(x, y, i, j, this.puzzle[i][j], 0, orientation);
                    Cell entry = new Cell();
                    entry.col = j;
                    entry.row = i;
                    entry.color = this.puzzle[i][j];
                    entry.direction = orientation;
                    activeCells.addElement(entry);
                } else {
                    board[i][j] = new Tile(x, y, i, j, this.puzzle[i][j], 0, orientation);
                }
            }
        }
        logBoard(board);

        // Generate the first hint
        searchHint(new Cell(), 0, 0, 0);
    }

    // Attempt to find just one solution quickly
    private boolean searchHint(Cell cell, int pass, int mode, int color) {
        // Every nested traceLine and tally call shares these counters, so they are reset once here
        // and then only grow during the search. A direction is taken as soon as blockCount becomes
        // positive. Returns true after storing a move through advanceHint, and false when no move
        // is found or the board has fewer than two or at least 16 blocks.
        blockCount = 0;
        extraCount = 0;

        // Handle more complicated case first, if only two items remain
        if (activeCells.size() == 2) {
            // Randomly choose one
            int orderPass = randomInRange(0, 100) % 2;

            // With two blocks, a move exists only when they share a row or column with at least
            // one empty square between them; then one block slides toward the other.
            Cell target1 = (Cell) activeCells.elementAt(0);
            Cell target2 = (Cell) activeCells.elementAt(1);

            // Don't allow a move if they are already adjacent
            if (Math.abs(target1.row - target2.row) + Math.abs(target1.col - target2.col) == 1) {
                return false;
            }

            // Only allow a move if the blocks share a row or column
            if (Math.abs(target1.row - target2.row) * Math.abs(target1.col - target2.col) != 0) {
                return false;
            }

            Cell cellA = copyCell(target1);
            Cell cellB = copyCell(target2);
            // A color other than -1 makes target2 the mover only when target2's color matches it,
            // and otherwise target1 moves; -1 picks the mover by the parity of orderPass.
            if (color != -1) {
                if (color == target2.color) // preferred block
                {
                    cellA = copyCell(target2);
                    cellB = copyCell(target1);
                }
            } else // Pick the one to move randomly
            {
                if (orderPass == 0) {
                    cellA = copyCell(target2);
                    cellB = copyCell(target1);
                }
            }
            // deltaA and deltaB are the signs of the row and column steps from the mover to the
            // other block; one of them is 0 because the blocks share a line.
            int deltaA;
            if (cellB.row != cellA.row) {
                deltaA = cellB.row > cellA.row ? 1 : -1;
            } else {
                deltaA = 0;
            }
            int deltaB;
            if (cellB.col != cellA.col) {
                deltaB = cellB.col > cellA.col ? 1 : -1;
            } else {
                deltaB = 0;
            }

            // Create a solution for the first block
            hintRow = cellA.row;
            hintCol = cellA.col;
            // Example: a mover at (3, 1) with the other block at (3, 6) gives deltaB 1 and
            // direction 0.
            hintDir = deltaB < 0 ? 1 : deltaB > 0 ? 0 : deltaA < 0 ? 3 : 2;
            advanceHint();
            return true;

        } // endif
        else if (activeCells.size() < 2) {
            return false;
        }

        int count = activeCells.size();
        // traceLine removes and re-adds activeCells entries while it simulates slides, so this
        // loop works on a snapshot and on a count taken before any trace. The array holds up to 15
        // blocks, which the size check below guarantees.
        Cell cells[] = new Cell[16];
        int position = 0;

        if (count < 16) {

            for (position = 0; position < activeCells.size(); position++) {
                cells[position] = (Cell) activeCells.elementAt(position);
            }

            // For each cell activeCells
            for (int queryIndex = 0; queryIndex < count; queryIndex++) {
                if (count < 16) {
                    Cell startCell = cells[queryIndex];

                    int solutionX = 0;
                    int solutionY = 0;
                    int solutionDirX = 0;
                    int solutionDirY = 0;

                    // Slide right
                    traceLine(startCell, 1, 0);
                    // Each block is tried in the order right, left, up, down, and the first
                    // direction whose trace raises blockCount becomes the hint.
                    if (blockCount <= 0) {

                        // Slide left
                        traceLine(startCell, -1, 0);
                        if (blockCount <= 0) {

                            // Slide up
                            traceLine(startCell, 0, -1);
                            if (blockCount <= 0) {

                                // Slide down
                                traceLine(startCell, 0, 1);
                                if (blockCount <= 0) {

                                    // No solution. Try next tile
                                    continue;

                                } else {
                                    // Down solution
                                    solutionX = startCell.row;
                                    solutionY = startCell.col;
                                    solutionDirX = 0;
                                    solutionDirY = 1;
                                    hintRow = solutionX;
                                    hintCol = solutionY;
                                    // Down is row + 1, so this gives 2; the other branches give 3
                                    // for up, 1 for left and 0 for right.
                                    hintDir = solutionDirX > 0 ? 0 : solutionDirX < 0 ? 1 : solutionDirY > 0 ? 2 : 3;
                                    advanceHint();
                                    return true;
                                }

                            } else {
                                // Up solution
                                solutionX = startCell.row;
                                solutionY = startCell.col;
                                solutionDirX = 0;
                                solutionDirY = -1;
                                hintRow = solutionX;
                                hintCol = solutionY;
                                hintDir = solutionDirX > 0 ? 0 : solutionDirX < 0 ? 1 : solutionDirY > 0 ? 2 : 3;
                                advanceHint();
                                return true;
                            }

                        } else {
                            // Left solution
                            solutionX = startCell.row;
                            solutionY = startCell.col;
                            solutionDirX = -1;
                            solutionDirY = 0;
                            hintRow = solutionX;
                            hintCol = solutionY;
                            hintDir = solutionDirX > 0 ? 0 : solutionDirX < 0 ? 1 : solutionDirY > 0 ? 2 : 3;
                            advanceHint();
                            return true;
                        }

                    } else {
                        // Right solution
                        solutionX = startCell.row;
                        solutionY = startCell.col;
                        solutionDirX = 1;
                        solutionDirY = 0;
                        hintRow = solutionX;
                        hintCol = solutionY;
                        hintDir = solutionDirX > 0 ? 0 : solutionDirX < 0 ? 1 : solutionDirY > 0 ? 2 : 3;
                        advanceHint();
                        return true;
                    }

                } // endif
                else {
                    return false;
                }

            } // end for loop

        } else // 16 or more active cells
        {
            return false;
        }

        return false;
    }

    // Collect a solution score based on "starting position"
    private int traceLine(Cell cell, int dirX, int dirY) {

        // Stop once more than one match has been found
        if (blockCount > 1) {
            // Once blockCount passes 1, every nested trace returns at once, which cuts the whole
            // search short.
            return 0;
        }

        // Simulates sliding cell one way. It returns 0 when the scan leaves the board, or when the
        // first square is occupied so the tile cannot move. Otherwise it changes board and
        // activeCells to the slid position, runs tally there, restores both and returns 1.
        Cell offsetCell = copyCell(cell);

        int scanCount = 0;
        while ((true)) {

            // Move to next cell in direction
            offsetCell.row += dirY;
            offsetCell.col += dirX;

            if (!inBounds(offsetCell.row, offsetCell.col)) {
                return 0; // No solution found OOB
            } else if (!isEmptyCell(offsetCell.row, offsetCell.col)) {
                // Intercept
                if (scanCount == 0) {
                    return 0; // No solution found - adjacent cell
                }

                // Possible solution found

                // Save any current shifted tiles
                Cell[] shiftCellStart = new Cell[8];
                // Eight entries are enough: a line has eight squares, so at most the starting tile
                // plus seven blocks are removed and at most seven tiles are placed.
                Cell[] shiftCellEnd = new Cell[8];
                Cell[] saveCells = new Cell[8];
                int saveCount = 0;
                int shiftStartCount = 0;
                int shiftEndCount = 0;

                for (int i = 0; i < 8; i++) {
                    saveCells[i] = new Cell();
                    shiftCellStart[i] = new Cell();
                    shiftCellEnd[i] = new Cell();
                }

                // Move cells
                Cell saveCell = copyCell(cell);

                // saveCells and shiftCellEnd both keep the removed tiles in removal order, with
                // color and direction read from the board before removal.
                saveCells[0].row = saveCell.row;
                saveCells[0].col = saveCell.col;
                saveCells[0].color = colorOf(saveCell);
                saveCells[0].direction = board[saveCell.row][saveCell.col].direction;
                saveCount++;
                int color = colorOf(saveCell);
                int direction = board[saveCell.row][saveCell.col].direction;

                // The moving tile leaves its square first, so the walk below treats that square as
                // empty.
                removeCell(saveCell.row, saveCell.col);

                shiftCellEnd[0].row = saveCell.row;
                shiftCellEnd[0].col = saveCell.col;
                shiftCellEnd[0].color = color;
                shiftCellEnd[0].direction = direction;
                shiftEndCount++;

                while (true) {
                    // Move to next cell in direction
                    saveCell.row += dirY;
                    saveCell.col += dirX;

                    // End of line, return solution found
                    if (!inBounds(saveCell.row, saveCell.col)) {
                        break;
                    }

                    // Each block met on the line is removed, a tile with the starting cell's color
                    // and direction is placed one square before it, and the walk goes on from the
                    // block's old square. Example: moving right from column 0 past blocks at
                    // columns 3 and 5 removes all three tiles and places tiles at columns 2 and 4.
                    if (!isEmptyCell(saveCell.row, saveCell.col)) {
                        // Intercept, save last position, follow line
                        saveCells[saveCount].row = saveCell.row;
                        saveCells[saveCount].col = saveCell.col;
                        saveCells[saveCount].color = colorOf(saveCell);
                        saveCells[saveCount].direction = board[saveCell.row][saveCell.col].direction;
                        saveCount++;
                        // Set new position as current
                        int moveColor = colorOf(saveCell);
                        int moveDirection = board[saveCell.row][saveCell.col].direction;
                        removeCell(saveCell.row, saveCell.col);
                        // Save the cell in a move chain
                        shiftCellEnd[shiftEndCount].row = saveCell.row;
                        shiftCellEnd[shiftEndCount].col = saveCell.col;
                        shiftCellEnd[shiftEndCount].color = moveColor;
                        shiftCellEnd[shiftEndCount].direction = moveDirection;
                        shiftEndCount++;
                        // Place the moving tile just before the obstacle
                        Cell prevCell = copyCell(saveCell);
                        prevCell.row -= dirY;
                        prevCell.col -= dirX;
                        placeCell(prevCell);
                        shiftCellStart[shiftStartCount] = prevCell;
                        shiftStartCount++;
                    }
                }

                // Count up the number of solutions found on the shifted board
                tally();

                // Restore tiles to last-move position
                for (int i = 0; i < shiftStartCount; i++) {
                    // Placed tiles are cleared before the removed ones come back. When two blocks
                    // stand side by side, a placed tile sits on the square the first one left, and
                    // clearing after restoring would empty that block again. Restoring appends
                    // fresh entries to activeCells and so changes their order, which the snapshots
                    // in searchHint and tally allow for.
                    removeCell(shiftCellStart[i].row, shiftCellStart[i].col);
                }

                for (int i = 0; i < shiftEndCount; i++) {
                    placeCell(shiftCellEnd[i]);
                    // The cellPool slot at row * 16 + col first gets the restored color and is
                    // then replaced by the matching saveCells entry, which has the same position,
                    // color and direction.
                    cellPool[shiftCellEnd[i].row * 16 + shiftCellEnd[i].col].color = shiftCellEnd[i].color;
                    cellPool[shiftCellEnd[i].row * 16 + shiftCellEnd[i].col] = saveCells[i];
                }
                // Counts as one possible slide in tally's sum, whatever tally found on the shifted
                // board.
                return 1;
            }

            scanCount++;
        }
    }

    /**
     * Scores the current, already shifted board. With two blocks it adds one to blockCount when
     * they share a row or column with a gap between them, and that is what stops searchHint.
     * Otherwise every block is traced in all four directions. Each trace removes one tile and puts
     * back one per block passed, so the count drops by one per level and the nesting reaches two
     * blocks after count - 2 levels.
     */
    private void tally() {
        int cellPosition = 0;
        int count = activeCells.size();

        if (activeCells.size() <= 2) {
            Cell target1 = (Cell) activeCells.elementAt(0);
            Cell target2 = (Cell) activeCells.elementAt(1);

            if ((target1.row == target2.row && Math.abs(target1.col - target2.col) > 1) || (target1.col == target2.col && Math.abs(target1.row - target2.row) > 1)) {
                blockCount++;
            }
            return;
        }

        int totalSolutions = 0;
        Cell queryCells[] = new Cell[16];

        if (count >= 16) {
            return;
        }

        for (cellPosition = 0; cellPosition < activeCells.size(); cellPosition++) {
            queryCells[cellPosition] = (Cell) activeCells.elementAt(cellPosition);
        }

        for (int indexCell = 0; indexCell < count; indexCell++) {
            if (count >= 16) {
                break;
            }
            Cell targetCell = queryCells[indexCell];
            totalSolutions += traceLine(targetCell, 1, 0); // Right
            totalSolutions += traceLine(targetCell, -1, 0); // Left
            totalSolutions += traceLine(targetCell, 0, -1); // Up
            totalSolutions += traceLine(targetCell, 0, 1); // Down
        }

        // Slides beyond the first are extra: 3 slides found add 2 to extraCount, while 0 or 1 adds
        // nothing.
        totalSolutions = Math.max(0, totalSolutions - 1);
        extraCount += totalSolutions;
    }

    /**
     * Rows are checked against boardWidth and columns against boardHeight; both are 8, so each
     * index must be 0 to 7.
     */
    private static boolean inBounds(int row, int col) {

        if (row < 0 || row >= boardWidth || col < 0 || col >= boardHeight) {
            return false;
        }

        return true;
    }

    /**
     * A missing tile, or one whose color is emptyValue, counts as empty; callers check inBounds
     * first because the indexes are not range-checked here.
     */
    private boolean isEmptyCell(int row, int col) {
        if (board[row][col] != null && board[row][col].color != emptyValue) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Appends a copy of cell to activeCells and writes its color and direction into the tile
     * already at that position. There is no duplicate check, so callers place only onto squares
     * that are empty, as traceLine does.
     */
    private void placeCell(Cell cell) {
        Cell leftCell = new Cell();
        int colX = cell.col;
        int rowY = cell.row;

        leftCell.col = cell.col;
        leftCell.row = cell.row;
        leftCell.color = cell.color;
        leftCell.direction = cell.direction;

        activeCells.addElement(leftCell);

        board[rowY][colX].color = cell.color;
        board[rowY][colX].direction = cell.direction;

        logBoard(board);
    }

    /**
     * Drops the first activeCells entry at this position, if there is one, and sets the tile's
     * color to emptyValue; the tile's direction is left as it was.
     */
    private void removeCell(int row, int col) {

        // Remove cell list item
        Cell tempCell = new Cell();
        tempCell.col = col;
        tempCell.row = row;
        tempCell.color = board[row][col].color;

        int size = activeCells.size();
        Cell cell = null;
        Cell cmp = null;
        cmp = new Cell();

        for (int index = 0; index < size; index++) {
            cell = (Cell) activeCells.elementAt(index);
            if (cell.row == row && cell.col == col) {
                activeCells.removeElement(cell);
                break;
            }
        }

        // Remove tile value
        board[row][col].color = emptyValue;

        logBoard(board);
    }

    /**
     * Lets traceLine step a cell along a line without moving the activeCells entry it started
     * from.
     */
    private static Cell copyCell(Cell cell) {
        Cell result = new Cell();
        result.color = cell.color;
        result.col = cell.col;
        result.direction = cell.direction;
        result.row = cell.row;

        return result;
    }

    /**
     * Reads the board rather than the Cell, so the result reflects the last placeCell or
     * removeCell on that square.
     */
    private int colorOf(Cell cell) {
        return board[cell.row][cell.col].color;
    }

    // Builds a text form of each row's tile values; the text is not output
    private void logBoard(Tile[][] tileGrid) {
        for (int i = 0; i < boardWidth; i++) {
            String line = "";
            for (int j = 0; j < boardHeight; j++) {
                if (tileGrid[i][j].color != emptyValue) {
                    line += (tileGrid[i][j].color + "");
                }
            }
        }
    }

    /**
     * Reads in exactly the order save writes. Every value is one signed byte, so -1 markers come
     * back as -1 but values above 127 come back negative. On any exception the error is logged,
     * and the fields read so far keep their new values.
     */
    protected final void load(DataInputStream input) {
        try {
            totalHints = input.readByte();
            Utils.log("totalHints = " + totalHints);
            startingHints = input.readByte();
            Utils.log("startingHints = " + startingHints);
            currentHint = input.readByte();
            Utils.log("currentHint = " + currentHint);
            currentMove = input.readByte();
            Utils.log("currentMove = " + currentMove);
            numHintsUsed = input.readByte();
            Utils.log("numHintsUsed = " + numHintsUsed);
            hintEnabled = input.readBoolean();
            Utils.log("isHintButtonEnabled = " + hintEnabled);
            byte numHints = input.readByte();
            Utils.log("numHints = " + numHints);
            solutionMoves = new int[numHints][3];
            playerMoves = new int[numHints][3];
            for (int i = 0; i < numHints; ++i) {
                for (int j = 0; j < 3; ++j) {
                    solutionMoves[i][j] = input.readByte();
                    playerMoves[i][j] = input.readByte();
                }
            }
        } catch (Exception ex) {
            Utils.log("****************************Error loading Hints2.java");
        }
    }

    /**
     * Writes the counters, the hint flag and the row count, then for each hint and field the
     * solution byte followed by the player byte; writeByte keeps only the low eight bits of each
     * int.
     */
    protected final void save(DataOutputStream output) {
        try {
            output.writeByte(totalHints);
            output.writeByte(startingHints);
            output.writeByte(currentHint);
            output.writeByte(currentMove);
            output.writeByte(numHintsUsed);
            output.writeBoolean(hintEnabled);
            int numHints = solutionMoves.length;
            output.writeByte(numHints);
            for (int i = 0; i < numHints; ++i) {
                for (int j = 0; j < 3; ++j) {
                    output.writeByte(solutionMoves[i][j]);
                    output.writeByte(playerMoves[i][j]);
                }
            }
        } catch (Exception ex) {
            Utils.log("****************************Error saving Hints2.java");
        }
    }

    /**
     * Hints still left to spend; nextHint and advanceHint never take it below zero.
     */
    protected int totalHints;
    /**
     * Budget given to initHints, kept for canHint.
     */
    protected int startingHints;
    /**
     * Number of distinct hint positions already charged.
     */
    protected int numHintsUsed;
    /**
     * Index of the next solution row to show or check.
     */
    protected int currentHint;
    /**
     * Number of moves recorded, which is also the next playerMoves row.
     */
    protected int currentMove;
    /**
     * Move found by searchHint; advanceHint copies it into playerMoves.
     */
    protected int hintRow;
    protected int hintCol;
    protected int hintDir;
    /**
     * Cleared by a wrong move at the hint position, and set again at move 0, by initHints, or by
     * load.
     */
    protected boolean hintEnabled;
    private int[][]  solutionMoves;
    private int[][] playerMoves;
    /**
     * Raised by tally when a slide leaves two blocks in line; searchHint reads it to choose a
     * direction.
     */
    int blockCount;
    int extraCount;
    /**
     * Cells for occupied squares, kept in step with board by placeCell and removeCell.
     */
    Vector activeCells;
    /**
     * Tiles indexed [row][column], one for every square, empty squares included.
     */
    Tile[][] board;
    byte[][] puzzle;
    int poolSize = 256;
    Cell[] cellPool;
    int boardOffsetY;
    int boardOffsetX;
    /**
     * Value -1 that marks an empty square both in puzzle and in tile colors.
     */
    private int emptyValue;
    private static final int boardWidth = 8;
    private static final int boardHeight = 8;
    private static final int tileSize = 30;
}
