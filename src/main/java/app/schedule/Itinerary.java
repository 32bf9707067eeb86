package app.schedule;

/**
 * The schedule is built once from the new copy; later edits to the path don't recompute it.
 */
public class Itinerary {
    // A candidate path.
    public Path path;
    // The schedule computed from the path.
    public Schedule plan;

    // Copies another itinerary.
    public Itinerary(Itinerary old) {
        path = new Path(old.path);
        plan = new Schedule(old.plan);
    }

    // Inits the path as a copy of the given one and computes its schedule.
    public Itinerary(Path other) {
        path = new Path(other);
        plan = new Schedule(path);
    }
}
