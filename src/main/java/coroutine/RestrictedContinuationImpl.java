/*
 * Base for continuations that may only run in EmptyCoroutineContext. The constructor rejects any
 * non-null completion whose context is a different instance, and getContext always answers the
 * empty context.
 */
package coroutine;

import coroutines.Continuation;
import coroutines.CoroutineContext;
import coroutines.EmptyCoroutineContext;

public abstract class RestrictedContinuationImpl extends BaseContinuation {
    public RestrictedContinuationImpl(Continuation<Object> continuation) {
        super(continuation);
        boolean isEmptyContext = false;
        if (continuation != null) {
            // The context is compared by identity, so only the EmptyCoroutineContext singleton
            // passes; a null completion skips the check entirely.
            if (continuation.getContext() == EmptyCoroutineContext.INSTANCE) {
                isEmptyContext = true;
            }
            if (!isEmptyContext) {
                throw new IllegalArgumentException("Coroutines with restricted suspension must have EmptyCoroutineContext");
            }
            return;
        }
    }

    @Override
    public CoroutineContext getContext() {
        return EmptyCoroutineContext.INSTANCE;
    }
}
