package app.schedule;

import app.core.Point;
import java.util.List;

public class Candidate {
    // Origin and destination stops.
    public int originStop;
    public int destStop;

    // Departure and arrival times.
    public int departTime;
    public int arriveTime;

    // The schedule of this candidate.
    public Schedule schedule;

    // An empty candidate.
    public Candidate() {
        // -1 marks the stops and times as unset; schedule stays null.
        this.originStop = -1;
        this.destStop = -1;
        this.departTime = -1;
        this.arriveTime = -1;
        this.schedule = null;
    }

    // Init and store values for this candidate.
    public Candidate(int from, int to, int departureTime, int arrivalTime, List<Point> legOfPointList, Tally score) {
        this.originStop = from;
        this.destStop = to;
        this.departTime = departureTime;
        this.arriveTime = arrivalTime;
        // A null score gives the schedule zero counts and null times.
        this.schedule = new Schedule(legOfPointList, score);
    }
}
