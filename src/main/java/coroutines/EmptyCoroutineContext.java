/*
 * The single shared context with no elements. Every key lookup returns null, and the private
 * constructor keeps INSTANCE the only one.
 */
package coroutines;

/**
 * The context without elements.
 */
public final class EmptyCoroutineContext implements CoroutineContext {
    public static final EmptyCoroutineContext INSTANCE = new EmptyCoroutineContext();

    private EmptyCoroutineContext() {
    }

    @Override
    public <E extends Element> E get(Key<E> key) {
        return null;
    }

    @Override
    public String toString() {
        return "EmptyCoroutineContext";
    }
}
