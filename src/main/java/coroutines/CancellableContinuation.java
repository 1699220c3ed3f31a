package coroutines;

/**
 * Task whose outcome is read from one state snapshot: either a failure or a value.
 */
public interface CancellableContinuation<T> {
    /**
     * The state is read once and the same snapshot is passed to both getters, so they agree.
     */
    Object takeState();

    /**
     * The failure held by the state, or null when the state holds a value.
     */
    Throwable getExceptionalResult(Object state);

    /**
     * This is meaningful only when getExceptionalResult returned null for the same state.
     */
    T getSuccessfulResult(Object state);
}
