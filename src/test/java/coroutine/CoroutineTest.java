/*
 * Checks that startCoroutine delivers a coroutine's outcome to its completion continuation exactly
 * once, whether the body returns at once, returns COROUTINE_SUSPENDED and resumes later from
 * another thread, or throws, which arrives as Outcome.Failure. It also checks how CoroutineContext
 * combines elements, finds them by key or by sub-key, folds them in order, removes them and
 * replaces one with the same key.
 */
package coroutine;

import static org.junit.Assert.*;

import core.Outcome;
import coroutine.CoroutineContext.Key;
import functions.Operation;
import intrinsics.CoroutineIntrinsics;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import org.junit.Test;

public class CoroutineTest {
    /**
     * Concrete element bound to the given key, used only to build contexts.
     */
    static class El extends AbstractElement {
        El(Key key) { super(key); }
    }

    private static Object run(Operation op, Object receiver) throws InterruptedException {
        // Capacity 2 lets a second resume be stored and caught by the check below instead of
        // making add throw.
        BlockingQueue<Object> results = new ArrayBlockingQueue<>(2);
        CoroutineStartKt.startCoroutine(op, receiver, new Continuation() {
            @Override public CoroutineContext getContext() { return EmptyCoroutineContext.INSTANCE; }
            @Override public void resumeWith(Object result) { results.add(result); }
        });
        // Waits up to 5 s for the first result, then 100 ms more to prove there is no second.
        Object result = results.poll(5, TimeUnit.SECONDS);
        assertNull("resumed once", results.poll(100, TimeUnit.MILLISECONDS));
        return result;
    }

    @Test
    public void startCoroutineDeliversSyncAsyncAndFailure() throws Exception {
        assertEquals("sync a", run((r, c) -> "sync " + r, "a"));
        assertEquals("async b", run((r, c) -> {
            // The body returns the suspend marker and a new thread supplies the result later.
            new Thread(() -> ((Continuation) c).resumeWith(Outcome.of("async " + r))).start();
            return CoroutineIntrinsics.COROUTINE_SUSPENDED;
        }, "b"));
        IllegalStateException boom = new IllegalStateException("boom");
        Object failed = run((r, c) -> { throw boom; }, "c");
        assertTrue(failed instanceof Outcome.Failure);
        assertSame(boom, ((Outcome.Failure) failed).exception);
    }

    @Test
    public void contextRules() {
        Key base = new Key() {}, other = new Key() {};
        // Sub-key of base whose function accepts only El; get(sub) finds a through base.
        AbstractKey sub = new AbstractKey(base, e -> e instanceof El ? e : null) {};
        El a = new El(base), b = new El(other), a2 = new El(base);
        // Adding to the empty context returns the element itself.
        assertSame(a, EmptyCoroutineContext.INSTANCE.plus(a));
        CoroutineContext ctx = a.plus(b);
        assertSame(a, ctx.get(base));
        assertSame(b, ctx.get(other));
        assertSame(a, ctx.get(sub));
        List<Object> seen = new ArrayList<>();
        // fold visits elements in the order they were added.
        ctx.fold(null, (acc, e) -> { seen.add(e); return acc; });
        assertEquals(List.of(a, b), seen);
        // Removing base leaves b by itself, not a wrapper around it.
        assertSame(b, ctx.minusKey(base));
        assertNull(ctx.minusKey(other).get(other));
        // Adding an element with an existing key replaces the old one and keeps the rest.
        CoroutineContext replaced = ctx.plus(a2);
        assertSame(a2, replaced.get(base));
        assertSame(b, replaced.get(other));
    }
}
