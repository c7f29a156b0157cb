package intrinsics;

import core.Outcome;
import coroutine.Continuation;
import coroutine.CoroutineContext;
import functions.Operation;

public abstract class CoroutineIntrinsics {
    /**
     * Returned by an operation that will resume its continuation later itself.
     */
    public static final Object COROUTINE_SUSPENDED = new Object();

    /**
     * No interceptor type exists, so the continuation runs as is.
     */
    public static Continuation intercepted(final Continuation continuation) {
        return continuation;
    }

    /**
     * When resumed, runs the operation with the receiver and the completion. A returned value or a
     * thrown failure goes to the completion; after COROUTINE_SUSPENDED the operation resumes the
     * completion itself.
     */
    public static Continuation createUnintercepted(final Operation operation, final Object receiver,
                                                   final Continuation completion) {
        return new Continuation() {
            @Override
            public CoroutineContext getContext() {
                return completion.getContext();
            }

            @Override
            public void resumeWith(final Object result) {
                Object outcome;
                try {
                    outcome = operation.invoke(receiver, completion);
                    if (outcome == COROUTINE_SUSPENDED) {
                        return;
                    }
                    outcome = Outcome.of(outcome);
                } catch (final Throwable e) {
                    outcome = new Outcome.Failure(e);
                }
                completion.resumeWith(outcome);
            }
        };
    }
}
