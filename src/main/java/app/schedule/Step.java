package app.schedule;

public class Step {
    public Probe state;
    /**
     * Holds the link number passed to Chain.addOption; -1 when unset.
     */
    public int index;

    public Step() {
        state = new Probe();
        index = -1;
    }

    // Copies the given probe and stores the index.
    public Step(Probe plan, int chain) {
        state = new Probe(plan);
        index = chain;
    }
}
