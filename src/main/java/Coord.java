/**
 * Holds a board cell of the hint search: its row, column, piece and direction, all zero when
 * created.
 */
public final class Coord 
{
	int row;
	int col;
	int value;
	int dir;

	public Coord() { reset(); }

	private void reset() {
		row = 0;
		col = 0;
		value = 0;
		dir = 0;
	}
}
