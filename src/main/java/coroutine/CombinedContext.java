/*
 * Contexts are kept as a persistent linked list: each CombinedContext holds an older left context
 * and the newest element. get checks the newest element first, and fold visits the elements from
 * oldest to newest. minusKey returns the same instance when the key is absent and collapses to a
 * bare element when only one element remains.
 */
package coroutine;

import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;
import functions.Operation;

/**
 * A context of two or more elements: the left context plus one more element.
 */
final class CombinedContext implements CoroutineContext {
    private final CoroutineContext left;
    private final Element element;
    CombinedContext(final CoroutineContext left, final Element element) {
        this.left = left;
        this.element = element;
    }

    @Override
    public Object fold(final Object initialData, final Operation operation) {
        return operation.invoke(left.fold(initialData, operation), element);
    }

    @Override
    public Element get(final Key key) {
        final Element found = element.get(key);
        return found != null ? found : left.get(key);
    }

    @Override
    public CoroutineContext minusKey(final Key key) {
        if (element.get(key) != null) {
            return left;
        }
        final CoroutineContext newLeft = left.minusKey(key);
        if (newLeft == left) {
            return this;
        }
        return newLeft == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(newLeft, element);
    }

    @Override
    public CoroutineContext plus(final CoroutineContext context) {
        return Element.DefaultImpls.plus(this, context);
    }
}
