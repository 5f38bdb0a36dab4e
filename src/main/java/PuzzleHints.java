import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Vector;

public final class PuzzleHints {
/** Total number of hints. */
protected int totalHints;

/** Starting number of hints. Used to check if the hint button should be enabled or disabled. */
protected int startingHints, currentHint, numHintsUsed, currentMove;
protected int targetRow, targetCol;
protected int targetDir;
protected boolean hintEnabled = true;

/** Moves made by the user. */
private int[][] moveHistory;

/** Moves required to finish puzzle. */
private int[][] expectedMoves;

int blockedCount = 0;
int trapCount = 0;

Vector cellList;
Pair[][] tiles;
byte[][] boardData;

int poolSize = 256;
Coord[] cellPool = new Coord[poolSize];

/** in pixels */
int offsetX = 40, offsetY = 16;

private int emptyValue = -1;



public final void initHints (int[] hintCells, int dirs, int numMoves, int numHints) {
	totalHints = numHints;
	startingHints = totalHints;
	currentHint = 0;
	currentMove = 0;
	numHintsUsed = 0;
	hintEnabled = true;

	// allocate memory for the solution puzzle and the puzzles' states
	int destLen = hintCells.length;
	int destIndex = 0;
	int dstRow = 0;
	int dstCol = 0;
	int initialDir = 0;
	expectedMoves = new int[numMoves][3];
	moveHistory = new int[numMoves][3];

	int prevDir = 0;

	int dirMapping[] = { 0, 1, 2, 3 };
	int dirMap2[]    = { 2, 3, 0, 1 };

	for (int move=0; move<numMoves; move++) {
		// read the destination (row and column)
		int srcRow;
		int srcCol;
		int dir;
		if (destIndex < destLen) {
			srcCol = hintCells[move] % 8;
			srcRow = hintCells[move] / 8;
			int destCode = (dirs >> (move * 2)) % 4; 
			dir = dirMap2[destCode];
		}  else {
			srcRow = srcCol = dir = -1;
		}

		// save the puzzle solution
		expectedMoves[move][0] = srcRow;
		expectedMoves[move][1] = srcCol;
		expectedMoves[move][2] = dir;
		destIndex++;
	}
}

protected final void pushMove(int row, int col, int dir) {
	moveHistory[currentMove][0] = row;
	moveHistory[currentMove][1] = col;
	moveHistory[currentMove][2] = dir;

	// on the move of the current hint, hints stay enabled only while the player follows them
	if (currentMove + 1 == currentHint + 1) {
		if (currentHint < numHintsUsed && matchesExpected()) {
			currentHint++;
		}
		else {
			hintEnabled = false;
		}
	}

	// increment move counter
	currentMove++;
}

private void pushHint() {
	moveHistory[currentMove][0] = targetRow;
	moveHistory[currentMove][1] = targetCol;
	moveHistory[currentMove][2] = targetDir;

	if (currentHint + 1 > numHintsUsed) {
		numHintsUsed++;
		if (totalHints > 0) {
			totalHints--;
		}
	}
	currentHint++;
}

private boolean matchesExpected() {
	return moveHistory[currentMove][0] == expectedMoves[currentMove][0]
            && moveHistory[currentMove][1] == expectedMoves[currentMove][1]
            && moveHistory[currentMove][2] == expectedMoves[currentMove][2];
}

protected final void popMove() {
	// if the move we are undoing is the current hint, decrement that
	if (currentMove == currentHint) {
		currentHint--;
	}

	// if we just undid all the moves, enable hints again
	if (--currentMove == 0) {
		hintEnabled = true;
	}
}

protected final int[] nextExpectedMove() {
	if (currentHint + 1 > numHintsUsed) {
		numHintsUsed++;
		if (totalHints > 0) {
			totalHints--;
		}
	}
	return expectedMoves[currentHint++];
}

protected final boolean canShowHint() {
	// check if there are hints left and the user hasn't done something to disable it
    return hintEnabled && (currentHint <= numHintsUsed && currentHint < startingHints || totalHints > 0);
}

private static int randomBetween(int min, int max) {
	int rnd = GameUtil.nextAbsInt();
	int currentValue = rnd % (max-min);
	currentValue = currentValue + min;
	return currentValue;
}

public final void setupBoard(byte[][] newBoard) {
	for (int i=0;i<poolSize;i++) {
		cellPool[i]=new Coord();
	}
	boardData = newBoard;

	//initialize the tiles representing the cells of the board.
	tiles = new Pair[8][8];
	cellList = new Vector();
	
	for (int row = 0; row < 8; ++row) {
		int y = offsetY + row * 30 + 3;
		
		for (int col = 0; col < 8; ++col) {
			int x = offsetX + col * 30 + 3;
			int iDir = randomBetween(0, 4);
			
			if (boardData[row][col] != emptyValue) {
				tiles[row][col] = new Pair(x, y, row, col, boardData[row][col], 0, iDir);
				Coord cell = new Coord();
				
				cell.col = col;
				cell.row = row;
				cell.value = (boardData[row][col]);
				cell.dir = iDir;
				cellList.addElement(cell);
			} else {
				tiles[row][col] = new Pair(x, y, row, col, boardData[row][col], 0, iDir);
			}
		}
	}
	printCells(tiles);
	findHint(new Coord(), 0, 0, 0);
}

private boolean findHint(Coord cell, int topOrLeft, int bottomOrRight, int prevDir) {
	blockedCount = 0;
	trapCount = 0;

	// first check to see if there are only two tiles left...
	if (cellList.size() == 2) {
		// in a two-tile case the player can slide either tile towards the other
              int flip = randomBetween(0, 100) % 2;
		boolean reverse = flip != 0;
		Coord top    = (Coord)cellList.elementAt(0);
		Coord bottom = (Coord)cellList.elementAt(1);
		int topRow = top.row;
		int topCol = top.col;

		int bottomRow = bottom.row;
		int bottomCol = bottom.col;

		int rowDiff = java.lang.Math.abs(topRow - bottomRow);
		int colDiff = java.lang.Math.abs(topCol - bottomCol);

		// adjoining tiles or tiles outside one row or column give no move
		if (rowDiff + colDiff != 1 && rowDiff * colDiff == 0) {
			Coord from = copyCell(top);
			Coord to = copyCell(bottom);
			if (prevDir != -1 ? prevDir == bottom.value : !reverse) {
				from = copyCell(bottom);
				to = copyCell(top);
			}

			int rowStep;
			if (to.row != from.row) {
				rowStep = to.row > from.row ? 1 : -1;
			} else {
				rowStep = 0;
			}
			int colStep;
			if (to.col != from.col) {
				colStep = to.col > from.col ? 1 : -1;
			} else {
				colStep = 0;
			}

			targetRow = from.row;
			targetCol = from.col;
			if (colStep < 0) {
				targetDir = 1;
			} else if (colStep > 0) {
				targetDir = 0;
			} else if (rowStep < 0) {
				targetDir = 3;
			} else {
				targetDir = 2;
			}
			pushHint();
			return true;
		}
		return false;
	} else if (cellList.size() < 2) {
		// in these cases there are no solutions and we should be queuing up the next puzzle
        return false;
    }

	// only need to go through process if there are 3 or more in the list
    int size = cellList.size();
    Coord[] tempList = new Coord[16];
	  if (size < 16) {
		for (int i = 0; i < cellList.size(); ++i) {
			tempList[i] = (Coord)cellList.elementAt(i);
		}
	} else {
		return false;
	}

	// starting with the top left tile and working our way down
	for (int i = 0; i < size; ++i) {

		if (size < 16) {
			cell = tempList[i];
		} else {
			return false;
		}

		int res = 0;

		// look right
		slideCells(cell, 1, 0);
		// if it gets blocked then we must have a trap.
		if (blockedCount > 0) {
			targetRow = cell.row;
			targetCol = cell.col;
			targetDir = 0;
			pushHint();
			return true;
		}

		// look left
		slideCells(cell, -1, 0);
		// if it gets blocked then we must have a trap.
		if (blockedCount > 0) {
			targetRow = cell.row;
			targetCol = cell.col;
			targetDir = 1;
			pushHint();
			return true;
		}

		// look up
		slideCells(cell, 0, -1);
		// if it gets blocked then we must have a trap.
		if (blockedCount > 0) {
			targetRow = cell.row;
			targetCol = cell.col;
			targetDir = 3;
			pushHint();
			return true;
		}

		// look down
		slideCells(cell, 0, 1);
		// if it gets blocked then we must have a trap.
		if (blockedCount > 0) {
			targetRow = cell.row;
			targetCol = cell.col;
			targetDir = 2;
			pushHint();
			return true;
		}
	}

	return false;  // no solution that this simple search can find
}

private int slideCells(Coord cell, int stepX, int stepY) {
	if (blockedCount > 1) { //already found a blocker
		return 0;
	}

	Coord adjacentTile = copyCell(cell);
	int numCellsPassed = 0;

	while (true) {
		adjacentTile.row += stepY;
		adjacentTile.col += stepX;

		if (!isInBoard(adjacentTile.row, adjacentTile.col)) {
			return 0;
		}
		else if (isEmptyAt(adjacentTile.row, adjacentTile.col)) {
			numCellsPassed++;
			continue;
		}
		else if (numCellsPassed == 0) {
			return 0;
		}

		// the tile can slide, so
		// 1) simulate the slide and count the traps it leaves
		// 2) undo the slide thereby reconstructing the list

		//these arrays are used to keep track of the original cells
		//  and the cells we're removing. In order to avoid reference 
		//  problems we must create new cells with the same atributes
		//  as the ones we remove and put them back into the cellList.
		Coord cleanMove[] = new Coord[8];
		Coord removeList[] = new Coord[8];
		int counter = 0;
		int idx = 0;
		int moveCount = 0;
		
		Coord moveList[]  = new Coord[8];
		for (int i=0;i<8;++i) {
			cleanMove[i] = new Coord();
			moveList[i] = new Coord();
			removeList[i] = new Coord();
		}

		Coord cleanCell = copyCell(cell);
		cleanMove[idx].row = cleanCell.row;
		cleanMove[idx].col = cleanCell.col;
		cleanMove[idx].value = cellValueAt(cleanCell);
		cleanMove[idx].dir = tiles[cleanCell.row][cleanCell.col].dir;

		idx++;
		int col = cellValueAt(cleanCell);
		int dir = tiles[cleanCell.row][cleanCell.col].dir;
		// let's remove that tile from the cellList
		removeCellAt(cleanCell.row, cleanCell.col);
		removeList[counter].row = cleanCell.row;
		removeList[counter].col = cleanCell.col;
		removeList[counter].value = col;
		removeList[counter].dir = dir;
		counter++;
		while (true) {
			// get the next tile
			cleanCell.row += stepY;
			cleanCell.col += stepX;
			
			// once the slide leaves the board, count the traps and undo the slide
			if (!isInBoard(cleanCell.row, cleanCell.col)) {
				countTraps();
				for (int i = 0; i < moveCount; ++i) {
					removeCellAt(moveList[i].row, moveList[i].col);
				}
				for (int i = 0; i < counter; ++i) {
					restoreCell(removeList[i]);

					Coord foo = removeList[i];
					int bar = removeList[i].value;
					cellPool[foo.row*16+foo.col].value = bar;
					cellPool[(removeList[i].row*16) + removeList[i].col] = cleanMove[i];
				}
				return 1;
			}
			// get the value of the tile
			if (isEmptyAt(cleanCell.row, cleanCell.col)) {
				continue;
			}

			cleanMove[idx].row = cleanCell.row;
			cleanMove[idx].col = cleanCell.col;
			cleanMove[idx].value = cellValueAt(cleanCell);
			cleanMove[idx].dir = tiles[cleanCell.row][cleanCell.col].dir;

			idx++;
			int num = cellValueAt(cleanCell);
			int idx2 = tiles[cleanCell.row][cleanCell.col].dir;
			removeCellAt(cleanCell.row, cleanCell.col);
			removeList[counter].row = cleanCell.row;
			removeList[counter].col = cleanCell.col;
			removeList[counter].value = num;
			removeList[counter].dir = idx2;
			counter++;

			// store the move we made in the array
			Coord tmp = copyCell(cleanCell);
			Coord movedSpot = tmp;
			movedSpot.row -= stepY;
			movedSpot.col -= stepX;
			restoreCell(movedSpot);
			moveList[moveCount].row = movedSpot.row;
			moveList[moveCount].col = movedSpot.col;
			moveList[moveCount].value = movedSpot.value;
			moveList[moveCount].dir = movedSpot.dir;
			moveCount++;
		}
	}
}


private void countTraps() {
	int size = cellList.size();
	if (cellList.size() <= 2) {
		Coord bottomOrRight = (Coord)cellList.elementAt(0);
		Coord topOrLeft = (Coord)cellList.elementAt(1);
		if ((bottomOrRight.row == topOrLeft.row) && (java.lang.Math.abs(bottomOrRight.col - topOrLeft.col) > 1)) {
			blockedCount++;
		} else if ((bottomOrRight.col == topOrLeft.col) && (java.lang.Math.abs(bottomOrRight.row - topOrLeft.row) > 1)) {
			blockedCount++;
		}
		return;
	}

	int count = 0;
	Coord[] tempList = new Coord[16];
	if (size < 16) {
		for (int i = 0; i < cellList.size(); ++i) {
			tempList[i] = (Coord)cellList.elementAt(i);
		}
	} else {
		return;
	}
	// starting with the top left tile and working our way down
	for (int i = 0; i < size && size < 16; ++i) {
		Coord cell = tempList[i];

		count += slideCells(cell, 1, 0);
		count += slideCells(cell, -1, 0);
		count += slideCells(cell, 0, -1);
		count += slideCells(cell, 0, 1);
	}

	trapCount += Math.max(0, count - 1);
}


private static boolean isInBoard(int row, int col) {
	return row >= 0 && row < 8 && col >= 0 && col < 8;
}

private boolean isEmptyAt(int row, int col) {
	return tiles[row][col] == null || tiles[row][col].value == emptyValue;
}

private void restoreCell(Coord oldLocation) {
	Coord newNav = new Coord();
	
	int x = oldLocation.col, y = oldLocation.row;
	newNav.col = oldLocation.col;
	newNav.row = oldLocation.row;
	newNav.value = oldLocation.value;
	newNav.dir = oldLocation.dir;

	cellList.addElement(newNav);

	tiles[y][x].value = oldLocation.value;
	tiles[y][x].dir = oldLocation.dir;

	printCells(tiles);
}

private void removeCellAt(int row, int col) {
	int x = col;
	int y = row;
	
	Coord obElement = new Coord();
	obElement.col = col;
	obElement.row = row;
	obElement.value = tiles[y][x].value;

	// remove the navman at that spot from the list
	int val = cellList.size();
	new Coord();
	Coord curNav = null;
	for (int i = 0; i < val; ++i) {

		// get the next navman
		Coord cell = (Coord)cellList.elementAt(i);

		// get the coordinates of the navman we are on
		int y1 = cell.row;
		int x1 = cell.col;

		if ((y1 == row) && (x1 == col)) {
			cellList.removeElement(cell);
			break;
		}
	}

	//be sure to set the old spot to empty
	tiles[row][col].value = emptyValue;
	printCells(tiles);
}

private static Coord copyCell(Coord copy) {
	Coord newNav = new Coord();
	newNav.value = (copy.value);
	newNav.col = copy.col;
	newNav.dir = copy.dir;
	newNav.row = copy.row;
	return newNav;
}

private int cellValueAt(Coord cleanCell) {
	return tiles[cleanCell.row][cleanCell.col].value;
}


private void printCells(Pair[][] current) {
	String board = "";
	for (int i=0;i<8;i++) {
		board = "";
		for (int j=0;j<8;j++) {
			if (current[i][j].value != -1) {
				board += current[i][j].value + " ";
			}
		}
	}
}

protected final void load (DataInputStream in) {
	try {
		totalHints = in.readByte();
		GameUtil.log("totalHints = " + totalHints);
		startingHints = in.readByte();
		GameUtil.log("startingHints = " + startingHints);
		currentHint = in.readByte();
		GameUtil.log("currentHint = " + currentHint);
		currentMove = in.readByte();
		GameUtil.log("currentMove = " + currentMove);
		numHintsUsed = in.readByte();
		GameUtil.log("numHintsUsed = " + numHintsUsed);
		hintEnabled = in.readBoolean();
		GameUtil.log("isHintButtonEnabled = " + hintEnabled);

		byte numHints = in.readByte();
		GameUtil.log("numHints = " + numHints);
		expectedMoves = new int[numHints][3];
		moveHistory = new int[numHints][3];

		for (int i = 0; i < numHints; i++) {
			for (int m = 0; m < 3; m++) {
				expectedMoves[i][m] = in.readByte();
				moveHistory[i][m] = in.readByte();
			}
		}
	} catch (Exception e) {
		GameUtil.log ("****************************Error loading Hints2.java");
	}
}
protected final void save (DataOutputStream out)  {
	try {
		out.writeByte(totalHints);
		out.writeByte(startingHints);
		out.writeByte(currentHint);
		out.writeByte(currentMove);
		out.writeByte(numHintsUsed);
		out.writeBoolean(hintEnabled);
		int len = expectedMoves.length;
		out.writeByte(len);
		for (int i = 0; i < len; i++) {
			for (int m = 0; m < 3; m++) {
				out.writeByte(expectedMoves[i][m]);
				out.writeByte(moveHistory[i][m]);
			}
		}
	} catch (Exception e) {
		GameUtil.log ("****************************Error saving Hints2.java");
	}
}
}
