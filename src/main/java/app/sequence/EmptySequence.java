package app.sequence;

import app.collections.EmptyIterator;

import java.util.Iterator;

/**
 * A stateless shared empty sequence: iterating yields nothing, and a(count) returns the same
 * instance for any count.
 */
final class EmptySequence implements Sequence, DroppableSequence {
    public static final EmptySequence INSTANCE = new EmptySequence();

    @Override
    public Iterator iterator() {
        return EmptyIterator.INSTANCE;
    }

    @Override
    public EmptySequence a(int count) {
        return INSTANCE;
    }

    /**
     * Private so that INSTANCE stays the only one.
     */
    private EmptySequence() {
    }
}
