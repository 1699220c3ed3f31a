package b5;

import java.io.Serializable;

import runtime.Intrinsics;

/**
 * Lazy value that is computed at most once, under a lock on the instance itself.
 */
public final class h_2<T> implements d_2<T>, Serializable {
    /**
     * Volatile so that the unlocked fast path in getValue sees a value published by another
     * thread.
     */
    public volatile Object b;
    public k5.a_2<? extends T> a;
    public final Object c;

    /**
     * Only function0 is used. obj and i are ignored, and the lock is always this.
     */
    public h_2(k5.a_2 function0, Object obj, int i) {
        this.a = function0;
        this.b = j_2.a;
        this.c = this;
    }

    @Override
    public String toString() {
        // Does not force initialization while the value is still unset.
        return this.b != j_2.a ? String.valueOf(getValue()) : "Lazy value not initialized yet.";
    }

    @Override
    public T getValue() {
        T t;
        T t2 = (T) this.b;
        j_2 uninitializedValue = j_2.a;
        // Once a value is set, it is returned without taking the lock.
        if (t2 != uninitializedValue) {
            return t2;
        }
        synchronized (this.c) {
            t = (T) this.b;
            // Re-checking inside the lock means only one thread runs the initializer.
            if (t == uninitializedValue) {
                k5.a_2<? extends T> function0 = this.a;
                Intrinsics.checkNotNull(function0);
                t = function0.invoke();
                this.b = t;
                // The initializer is dropped after a successful run. If invoke throws, b stays
                // unset and the next call retries.
                this.a = null;
            }
        }
        return t;
    }
}
