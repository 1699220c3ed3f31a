package coroutine;

import coroutines.Continuation;
import coroutines.CoroutineContext;

/**
 * Marker left in place of a released intercepted continuation; it can no longer be used.
 */
public final class ReleasedContinuation implements Continuation<Object> {
    /**
     * There is only one instance, so a released slot can be recognised with ==.
     */
    public static final ReleasedContinuation INSTANCE = new ReleasedContinuation();

    private ReleasedContinuation() {
    }

    @Override
    public CoroutineContext getContext() {
        // Any use of a released continuation fails, whether it asks for the context or resumes.
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public void resumeWith(Object result) {
        throw new IllegalStateException("This continuation is already complete");
    }

    @Override
    public String toString() {
        return "This continuation is already complete";
    }
}
