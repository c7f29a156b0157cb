/*
 * Key that can stand under a base key and that narrows elements through a cast function. The
 * constructor stores the root key, so an AbstractKey's baseKey is never another AbstractKey.
 */
package coroutine;

import preconditions.ObjectUtils;
import coroutine.CoroutineContext.Element;
import coroutine.CoroutineContext.Key;
import functions.SafeCast;

public abstract class AbstractKey implements Key {
    public final SafeCast safeCast;
    public final Key baseKey;
    public AbstractKey(final Key baseKey, final SafeCast safeCast) {
        ObjectUtils.requireNonNullNamed(baseKey, "baseKey");
        ObjectUtils.requireNonNullNamed(safeCast, "safeCast");
        this.safeCast = safeCast;
        // Example: B built on K, then C built on B, gives C.baseKey == K.
        this.baseKey = baseKey instanceof AbstractKey baseAbstractKey ? baseAbstractKey.baseKey : baseKey;
    }
    public final boolean matches(final Key key) {
        ObjectUtils.requireNonNullNamed(key, "key");
        // C matches itself and K but not B.
        return key == this || this.baseKey == key;
    }
    public final Element castElement(final Element element) {
        ObjectUtils.requireNonNullNamed(element, "element");
        // A non-null result that is not an Element throws ClassCastException.
        return (Element) this.safeCast.invoke(element);
    }
}
