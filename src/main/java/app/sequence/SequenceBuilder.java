/*
 * Abstract producer that hands values to a suspending consumer through yield and yieldAll, each
 * taking a Continuation to resume.
 */
package app.sequence;

import app.coroutines.Continuation;
import app.intrinsics.IntrinsicsKt;
import app.lang.Unit;

import java.util.Iterator;

public abstract class SequenceBuilder<T> {
    public abstract Object yieldAll(Iterator<? extends T> it, Continuation<? super Unit> continuation);

    public final Object yieldAll(Sequence<? extends T> sequence, Continuation<? super Unit> continuation) {
        Object yieldAll = yieldAll(sequence.iterator(), continuation);
        // The suspension marker is passed through so the caller suspends too; any other result is
        // normalised to Unit.INSTANCE.
        return yieldAll == IntrinsicsKt.getCOROUTINE_SUSPENDED() ? yieldAll : Unit.INSTANCE;
    }

    public abstract Object yield(T value, Continuation<? super Unit> continuation);
}
