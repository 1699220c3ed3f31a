package coroutines;

/**
 * A suspended computation: its context, and the call that resumes it with a result (a value, or
 * a failure marker).
 */
public interface Continuation<T> {
    CoroutineContext getContext();

    /**
     * result is an Object rather than T, so a failure marker can stand in place of a value.
     */
    void resumeWith(Object result);
}
