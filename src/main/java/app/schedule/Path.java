/*
 * Holds a start link index and an ordered list of stop indices, which Schedule walks to look up
 * each transfer and its link.
 */
package app.schedule;

import java.util.ArrayList;
import java.util.List;

public class Path {
    public int start;
    public List<Integer> stops;

    public Path() {
        this.start = -1;
        this.stops = new ArrayList<Integer>();
    }

    public Path(Path other) {
        this.start = -1;
        this.stops = new ArrayList<Integer>();

        this.start = other.start;
        // Copies the list, so addStop on the copy leaves other unchanged.
        this.stops.addAll(other.stops);
    }

    public void addStop(int transfer) {
        stops.add(transfer);
    }

    public int getStop(int index) {
        return stops.get(index);
    }
}
