/*
 * Parses one transfer row into ints; the file it came from decides whether link follows node or
 * leads into it.
 */
package network;

/**
 * One row of transferfrom.csv (links that may follow a link) or transferto.csv (links that may
 * lead into it): owner link, other link, new leg (0 = the ride goes on), wait minutes, cost.
 * Rows of one owner link are contiguous; the row number is the index.
 */
public class Transfer {
	/**
	 * node is the owner link and link the other one, by column order.
	 */
	public int index, node, link, newLeg, waitTime, cost;

	public Transfer(int index, String csvLine) {
		// Five columns are needed, and a non-numeric one throws NumberFormatException.
		String[] f = csvLine.split(",", -1);
		this.index = index;
		node = Integer.parseInt(f[0]);
		link = Integer.parseInt(f[1]);
		newLeg = Integer.parseInt(f[2]);
		waitTime = Integer.parseInt(f[3]);
		cost = Integer.parseInt(f[4]);
	}
}
