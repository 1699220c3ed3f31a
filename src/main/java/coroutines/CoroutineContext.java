package coroutines;

/**
 * Set of elements a coroutine runs with, each looked up by its key.
 */
public interface CoroutineContext {
    /**
     * Returns the element stored under the key, or null.
     */
    <E extends Element> E get(Key<E> key);

    interface Key<E extends Element> {
    }

    /**
     * An element is itself a context, so one element can be used wherever a context is expected.
     */
    interface Element extends CoroutineContext {
    }
}
