/*
 * Mutable pair of ints, x and y, with a copying constructor.
 */
package app.core;

public class Point {
	public int x, y;

	public Point(int i, int j) {
		this.x = i;
		this.y = j;
	}

	public Point(Point src) {
		this.x = src.x;
		this.y = src.y;
	}
}
