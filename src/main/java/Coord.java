/**
 * Holds a rectangle's minimum and maximum x and y, all zero when created.
 */
public final class Coord 
{
	int minX;
	int minY;
	int maxX;
	int maxY;

	public Coord() { reset(); }

	private void reset() {
		minX = 0;
		minY = 0;
		maxX = 0;
		maxY = 0;
	}
}
