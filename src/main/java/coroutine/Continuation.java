package coroutine;

/**
 * A callback that receives a result through resumeWith and exposes its context.
 */
public interface Continuation {
    public CoroutineContext getContext();
    public void resumeWith(final Object result);
}
