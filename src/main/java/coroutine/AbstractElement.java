/*
 * Base for a context element that carries its own key. Each context operation forwards to
 * Element.DefaultImpls with this element as the receiver, so subclasses inherit the standard
 * single-element behaviour and only supply the key.
 */
package coroutine;

import preconditions.ObjectUtils;
import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;
import functions.Operation;

public abstract class AbstractElement implements Element {
    public final Key key;
    public AbstractElement(final Key key) {
        // A null key is rejected with a NullPointerException naming "key", so getKey never returns
        // null.
        ObjectUtils.requireNonNullNamed(key, "key");
        this.key = key;
    }

    @Override
    public Object fold(final Object initialData, final Operation operation) {
        return Element.DefaultImpls.fold(this, initialData, operation);
    }

    @Override
    public Element get(final Key key) {
        return Element.DefaultImpls.get(this, key);
    }

    @Override
    public Key getKey() {
        return key;
    }

    @Override
    public CoroutineContext minusKey(final Key key) {
        return Element.DefaultImpls.minusKey(this, key);
    }

    @Override
    public CoroutineContext plus(final CoroutineContext context) {
        return Element.DefaultImpls.plus(this, context);
    }
}
