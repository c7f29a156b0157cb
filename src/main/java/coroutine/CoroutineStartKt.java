package coroutine;

import preconditions.ObjectUtils;
import core.Outcome;
import core.Unit;
import functions.Operation;
import intrinsics.CoroutineIntrinsics;

public abstract class CoroutineStartKt {
    public static final void startCoroutine(final Operation operation,
                                            final Object receiver,
                                            final Continuation completion) {
        ObjectUtils.requireNonNullNamed(operation, "<this>");
        ObjectUtils.requireNonNullNamed(completion, "completion");
        // The body is created, then passed through intercepted() (no interceptor exists, so it is
        // returned as is). Resuming with Unit then
        // starts it. The receiver is not null-checked.
        final Continuation intercepted = CoroutineIntrinsics.intercepted(
                CoroutineIntrinsics.createUnintercepted(operation, receiver, completion));
        intercepted.resumeWith(Outcome.of(Unit.INSTANCE));
    }
}
