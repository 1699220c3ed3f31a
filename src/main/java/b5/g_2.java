package b5;

import java.io.Serializable;

import runtime.Intrinsics;

public final class g_2<T> implements Serializable {
    /**
     * Returns the Throwable wrapped in an a_2 failure marker. Any other object gives null.
     */
    public static final Throwable a(Object obj) {
        return obj instanceof a_2 ? ((a_2) obj).a : null;
    }

    /**
     * Failure marker. Two markers are equal when Intrinsics.areEqual accepts their wrapped throwables.
     */
    public static final class a_2 implements Serializable {
        public final Throwable a;

        public a_2(Throwable th) {
            this.a = th;
        }

        @Override
        public boolean equals(Object obj) {
            return (obj instanceof a_2) && Intrinsics.areEqual(this.a, ((a_2) obj).a);
        }

        @Override
        public int hashCode() {
            return this.a.hashCode();
        }

        public String toString() {
            return "Failure(" + this.a + ')';
        }
    }
}
