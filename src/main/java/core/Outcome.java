package core;

/**
 * The result passed to Continuation.resumeWith: the value itself on success, or a Failure holding
 * the thrown exception.
 */
public abstract class Outcome {
    public static Object of(final Object value) {
        return value;
    }

    public static final class Failure {
        public final Throwable exception;
        public Failure(final Throwable exception) {
            this.exception = exception;
        }
    }
}
