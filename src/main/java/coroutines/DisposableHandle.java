package coroutines;

/**
 * Completion that restores a saved thread context itself when it finishes.
 */
public interface DisposableHandle {
    /**
     * This keeps both the context and the value to put back later.
     */
    void saveThreadContext(CoroutineContext context, Object oldValue);

    /**
     * Drops the saved context; true when the caller must restore it now.
     */
    boolean clearThreadContext();
}
