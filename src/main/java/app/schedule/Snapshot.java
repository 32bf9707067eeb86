package app.schedule;

import app.core.Range;
import java.util.ArrayList;
import java.util.List;

public class Snapshot {
    // The state produced so far.
    public Probe state;

    // The targets stored with this snapshot.
    public List<Range> targets;


    // An empty snapshot.
    public Snapshot() {
        state = null;
        targets = null;
    }

    // Copies the given state and targets.
    public Snapshot(Probe plan, List<Range> targets) {
        // A new probe and new ranges are built in order; a null targets list throws
        // NullPointerException.
        this.state = new Probe(plan);
        this.targets = new ArrayList<Range>(targets.size());

        for(Range target : targets) {
            this.targets.add(new Range(target));
        }
    }
}
