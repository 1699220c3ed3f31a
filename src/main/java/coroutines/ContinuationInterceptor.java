package coroutines;

/**
 * Context element that wraps continuations, e.g. to resume them on another thread.
 */
public interface ContinuationInterceptor extends CoroutineContext.Element {
    /**
     * Tag of the interceptor's key.
     */
    int KEY_TAG = 0;

    <T> Continuation<T> interceptContinuation(Continuation<T> continuation);

    /**
     * This receives a continuation that this interceptor returned.
     */
    void releaseInterceptedContinuation(Continuation<?> continuation);

    final class Key implements CoroutineContext.Key<ContinuationInterceptor> {
        /**
         * This is the single key under which the interceptor is looked up.
         */
        public static final Key INSTANCE = new Key();

        private Key() {
        }
    }
}
