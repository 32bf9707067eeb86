/*
 * Mutable start/end int pair, defaulting to -1, with a copying constructor.
 */
package app.core;

public class Range {
	public int start = -1, end = -1;

	public Range(int i, int j) {
		this.start = i;
		this.end = j;
	}

	public Range(Range src) {
		this.start = src.start;
		this.end = src.end;
	}
}
