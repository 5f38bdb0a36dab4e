/**
 * Two integers paired
 */
public final class Pair {
	int first, second;

	public Pair(int v0, int v1, int v2, int v3, int f, int v4, int s) {
		reset();
		this.first = f;
		this.second = s;
	}
	private void reset() { first = second = 0;}
}
