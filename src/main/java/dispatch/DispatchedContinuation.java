package dispatch;

import coroutines.Continuation;
import coroutines.CoroutineContext;

/**
 * Continuation handed to a dispatcher: it resumes the wrapped continuation, whose thread context
 * is described by countOrElement.
 */
public class DispatchedContinuation<T> implements Continuation<T> {
    public final Continuation<T> continuation;
    /**
     * A null or Integer 0 here means there is no thread element to install.
     */
    public final Object countOrElement;

    public DispatchedContinuation(Continuation<T> continuation, Object countOrElement) {
        this.continuation = continuation;
        this.countOrElement = countOrElement;
    }

    @Override
    public CoroutineContext getContext() {
        // The context is always the wrapped continuation's.
        return continuation.getContext();
    }

    @Override
    public void resumeWith(Object result) {
        // This resumes directly on the calling thread; no dispatch happens here.
        continuation.resumeWith(result);
    }
}
