package runtime;

import java.io.Serializable;

/**
 * Result holds only the static helper and the failure marker.
 */
public final class Result<T> implements Serializable {
    /**
     * Returns the Throwable wrapped in a Failure marker. Any other object gives null.
     */
    public static final Throwable exceptionOrNull(Object obj) {
        // A plain value and null both give null.
        return obj instanceof Failure ? ((Failure) obj).exception : null;
    }

    /**
     * Failure marker. Two markers are equal when Intrinsics.areEqual accepts their wrapped throwables.
     */
    public static final class Failure implements Serializable {
        public final Throwable exception;

        public Failure(Throwable exception) {
            this.exception = exception;
        }

        @Override
        public boolean equals(Object obj) {
            // Markers whose throwables are equal count as equal, not only markers sharing one
            // instance.
            return (obj instanceof Failure) && Intrinsics.areEqual(this.exception, ((Failure) obj).exception);
        }

        @Override
        public int hashCode() {
            // This delegates to the throwable, so equal markers hash alike.
            return this.exception.hashCode();
        }

        public String toString() {
            return "Failure(" + this.exception + ')';
        }
    }
}
