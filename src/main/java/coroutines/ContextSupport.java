package coroutines;

public final class ContextSupport {
    /**
     * When the completion restores thread contexts itself, it keeps the old value and is returned;
     * otherwise null, and the caller restores the context.
     */
    public static DisposableHandle updateUndispatchedCompletion(Continuation<?> completion, CoroutineContext context, Object oldValue) {
        // Any completion that is not a DisposableHandle gives null, and the caller restores the
        // context itself.
        if (!(completion instanceof DisposableHandle)) {
            return null;
        }
        DisposableHandle handle = (DisposableHandle) completion;
        // The old value is saved before the handle is returned, so the handle can put it back
        // later.
        handle.saveThreadContext(context, oldValue);
        return handle;
    }
}
