package runtime;

import java.io.Serializable;

import functions.Function0;

/**
 * Lazy value that is computed at most once, under a lock on the instance itself.
 */
public final class SynchronizedLazyImpl<T> implements Lazy<T>, Serializable {
    /**
     * Volatile so that the unlocked fast path in getValue sees a value published by another
     * thread.
     */
    public volatile Object value;
    /**
     * Reads and writes happen only inside the lock, so this field needs no volatile.
     */
    public Function0<? extends T> initializer;
    /**
     * This is always this instance; the lock argument is never stored.
     */
    public final Object lock;

    /**
     * Only initializer is used. lock and defaultsMask are ignored, and the lock is always this.
     */
    public SynchronizedLazyImpl(Function0 initializer, Object lock, int defaultsMask) {
        this.initializer = initializer;
        // The sentinel marks "not yet computed", so a null from the initializer is a valid, cached
        // result.
        this.value = UninitializedValue.INSTANCE;
        this.lock = this;
    }

    @Override
    public String toString() {
        // Does not force initialization while the value is still unset.
        return this.value != UninitializedValue.INSTANCE ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    @Override
    public T getValue() {
        T result;
        T current = (T) this.value;
        UninitializedValue uninitializedValue = UninitializedValue.INSTANCE;
        // Once a value is set, it is returned without taking the lock.
        if (current != uninitializedValue) {
            return current;
        }
        synchronized (this.lock) {
            // The value is read again under the lock, because another thread may have set it after
            // the unlocked check.
            result = (T) this.value;
            // Re-checking inside the lock means only one thread runs the initializer.
            if (result == uninitializedValue) {
                Function0<? extends T> initializer = this.initializer;
                // This cannot fail after a successful run, because value is set before the
                // initializer is cleared.
                Intrinsics.checkNotNull(initializer);
                result = initializer.invoke();
                // The volatile write publishes the result to the unlocked fast path of other
                // threads.
                this.value = result;
                // The initializer is dropped after a successful run. If invoke throws, value stays
                // unset and the next call retries.
                this.initializer = null;
            }
        }
        return result;
    }
}
