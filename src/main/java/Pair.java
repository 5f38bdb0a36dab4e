/**
 * A board cell of the hint search: the piece on it and its direction
 */
public final class Pair {
	int value, dir;

	public Pair(int v0, int v1, int v2, int v3, int f, int v4, int s) {
		reset();
		this.value = f;
		this.dir = s;
	}
	private void reset() { value = dir = 0;}
}
