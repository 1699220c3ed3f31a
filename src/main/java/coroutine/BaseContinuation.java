package coroutine;

import coroutines.Continuation;

/**
 * Base of the continuations compiled for suspending code; it keeps the completion to resume once
 * this one is done.
 */
public abstract class BaseContinuation implements Continuation<Object> {
    /**
     * This is set once: the continuation to resume when this one finishes.
     */
    private final Continuation<Object> completion;

    public BaseContinuation(Continuation<Object> completion) {
        this.completion = completion;
    }

    public Continuation<Object> getCompletion() {
        return this.completion;
    }

    /**
     * Hands an intercepted wrapper back to its interceptor; nothing to release here.
     */
    public void releaseIntercepted() {
    }

    @Override
    public String toString() {
        // The runtime class is used, so each subclass reports its own name.
        return "Continuation at " + getClass().getName();
    }
}
