/*
 * Adds to BaseContinuation a fixed coroutine context and an intercepted continuation that is built
 * lazily and cached. intercepted() asks the context's ContinuationInterceptor to wrap this
 * continuation once and then reuses the wrapper. releaseIntercepted() hands that wrapper back to
 * the interceptor and leaves a released marker in its place.
 */
package coroutine;

import coroutines.Continuation;
import coroutines.ContinuationInterceptor;
import coroutines.CoroutineContext;

import runtime.Intrinsics;

public abstract class ContinuationImpl extends BaseContinuation {
    private final CoroutineContext _context;
    private transient Continuation<Object> intercepted;

    public ContinuationImpl(Continuation<Object> continuation) {
        // The one-argument form takes its context from the completion; a null completion gives a
        // null context, which getContext then rejects.
        this(continuation, continuation == null ? null : continuation.getContext());
    }

    public ContinuationImpl(Continuation<Object> continuation, CoroutineContext coroutineContext) {
        super(continuation);
        this._context = coroutineContext;
    }

    @Override
    public CoroutineContext getContext() {
        CoroutineContext coroutineContext = this._context;
        Intrinsics.checkNotNull(coroutineContext);
        return coroutineContext;
    }

    public final Continuation<Object> intercepted() {
        Continuation<Object> continuation = this.intercepted;
        if (continuation == null) {
            CoroutineContext context = getContext();
            // With no interceptor in the context, the continuation stands as its own intercepted
            // form.
            ContinuationInterceptor continuationInterceptor = context.get(ContinuationInterceptor.Key.INSTANCE);
            if (continuationInterceptor == null) {
                continuation = this;
            } else {
                continuation = continuationInterceptor.interceptContinuation(this);
            }
            this.intercepted = continuation;
        }
        return continuation;
    }

    @Override
    public void releaseIntercepted() {
        Continuation<Object> continuation = this.intercepted;
        // Nothing is handed back when no wrapper was made or the continuation was its own. The
        // interceptor must be present here, because a wrapper distinct from this one can only have
        // come from it.
        if (!(continuation == null || continuation == this)) {
            CoroutineContext context = getContext();
            ContinuationInterceptor continuationInterceptor = context.get(ContinuationInterceptor.Key.INSTANCE);
            Intrinsics.checkNotNull(continuationInterceptor);
            continuationInterceptor.releaseInterceptedContinuation(continuation);
        }
        // Marks this continuation as released
        this.intercepted = ReleasedContinuation.INSTANCE;
    }
}
