package app.schedule;

public class Plan {
    public Tally tally;
    public Path path;

    // A plan with no path or tally.
    public Plan() {
        this.tally = null;
        this.path = null;
    }

    // A plan holding copies of the given tally and path.
    public Plan(Tally tally, Path path) {
        // A null tally gives zero counts and null times, not the service date.
        this.tally = new Tally(tally);
        this.path = new Path(path);
    }
}
