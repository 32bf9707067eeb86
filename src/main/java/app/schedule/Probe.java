package app.schedule;

import app.core.Range;

public class Probe {
    // A current snapshot of where planning currently is at.
    public Tally tally;

    // The currently set up target.
    public Range target;

    // A probe with a fresh tally and no target.
    public Probe() {
        tally = new Tally();
        target = null;
    }

    // Copies another probe.
    public Probe(Probe old) {
        tally = new Tally(old.tally);
        target = new Range(old.target);
    }

    // Set the current target to the given range and apply it to the tally.
    public boolean applyTarget(Range given) {
        // The target is kept even when the tally update fails.
        target = new Range(given);

        int index = given.start;

        // A start of -1 means a first link, with end as its index; otherwise start is the transfer
        // and end the link.
        if(index == -1) {
            return tally.setLeg(given.end);
        } else {
            return tally.extend(given.start, given.end);
        }
    }
}
