/*
 * Context that holds no elements, shared through INSTANCE. fold returns the initial value without
 * calling the operation, get returns null, minusKey returns itself, and plus returns the other
 * context, which makes it the identity for plus. Every method still rejects a null argument.
 */
package coroutine;

import java.io.Serializable;

import preconditions.ObjectUtils;
import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;
import functions.Operation;

public final class EmptyCoroutineContext implements CoroutineContext, Serializable {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    @Override
    public Object fold(final Object initialData, final Operation operation) {
        ObjectUtils.requireNonNullNamed(operation, "operation");
        return initialData;
    }

    @Override
    public Element get(final Key key) {
        ObjectUtils.requireNonNullNamed(key, "key");
        return null;
    }

    @Override
    public int hashCode() {
        // All instances hash to 0.
        return 0;
    }
    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }

    @Override
    public CoroutineContext minusKey(final Key key) {
        ObjectUtils.requireNonNullNamed(key, "key");
        return this;
    }

    @Override
    public CoroutineContext plus(final CoroutineContext context) {
        ObjectUtils.requireNonNullNamed(context, "context");
        return context;
    }
}
