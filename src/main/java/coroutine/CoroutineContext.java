package coroutine;

import functions.Operation;

/**
 * An indexed set of elements, each found by its key.
 */
public interface CoroutineContext {
    public Object fold(final Object initialData, final Operation operation);
    public Element get(final Key key);
    public CoroutineContext minusKey(final Key key);
    public CoroutineContext plus(final CoroutineContext context);

    public interface Key {
    }

    /**
     * An element is itself a context holding just that element.
     */
    public interface Element extends CoroutineContext {
        public Key getKey();

        public static abstract class DefaultImpls {
            public static Object fold(final Element element, final Object initialData, final Operation operation) {
                return operation.invoke(initialData, element);
            }

            public static Element get(final Element element, final Key key) {
                // An AbstractKey also matches an element stored under its base key.
                if (key instanceof AbstractKey abstractKey) {
                    return abstractKey.matches(element.getKey()) ? abstractKey.castElement(element) : null;
                }
                return element.getKey() == key ? element : null;
            }

            public static CoroutineContext minusKey(final Element element, final Key key) {
                return get(element, key) != null ? EmptyCoroutineContext.INSTANCE : element;
            }

            public static CoroutineContext plus(final CoroutineContext left, final CoroutineContext context) {
                if (context == EmptyCoroutineContext.INSTANCE) {
                    return left;
                }
                // Each added element replaces the one stored under the same key.
                return (CoroutineContext) context.fold(left, (data, item) -> {
                    final Element element = (Element) item;
                    final CoroutineContext removed = ((CoroutineContext) data).minusKey(element.getKey());
                    return removed == EmptyCoroutineContext.INSTANCE ? element : new CombinedContext(removed, element);
                });
            }
        }
    }
}
