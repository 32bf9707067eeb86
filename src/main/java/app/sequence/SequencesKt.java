/*
 * Static entry points that each forward straight to SequencesCore, GeneratorSequence or
 * SeedSequence without adding logic.
 */
package app.sequence;

import app.functions.Function1;
import app.functions.Function2;

import java.util.Iterator;
import java.util.List;

public final class SequencesKt extends SequencesCore {
    /**
     * The block is handed to GeneratorSequence.generate, which builds the sequence from it.
     */
    public static Sequence sequence(Function2 block) {
        return GeneratorSequence.generate(block);
    }

    /**
     * The iterator is wrapped by SeedSequence.fromIterator.
     */
    public static Sequence asSequence(Iterator it) {
        return SeedSequence.fromIterator(it);
    }

    /**
     * The seed and the next-value function go to SeedSequence.seeded.
     */
    public static Sequence generateSequence(Object seed, Function1 nextFunction) {
        return SeedSequence.seeded(seed, nextFunction);
    }

    public static Iterable asIterable(Sequence sequence) {
        return SequencesCore.asIterable(sequence);
    }

    /**
     * Forwards to SequencesCore.drop with the same count n.
     */
    public static Sequence g(Sequence sequence, int n) {
        return SequencesCore.drop(sequence, n);
    }

    public static Object j(Sequence sequence) {
        return SequencesCore.first(sequence);
    }

    /**
     * All nine arguments, including mask and marker, are passed through unchanged in the same
     * order.
     */
    public static String joinToString(Sequence sequence, CharSequence separator,
            CharSequence prefix, CharSequence postfix, int limit,
            CharSequence truncated, Function1 transformer, int mask,
            Object marker) {
        return SequencesCore.joinToString(sequence, separator, prefix, postfix, limit,
                truncated, transformer, mask, marker);
    }

    public static Sequence n(Sequence sequence, Function1 predicate) {
        return SequencesCore.filter(sequence, predicate);
    }

    public static Sequence o(Sequence sequence, Function1 transformer) {
        return SequencesCore.map(sequence, transformer);
    }

    public static List p(Sequence sequence) {
        return SequencesCore.toList(sequence);
    }
}
