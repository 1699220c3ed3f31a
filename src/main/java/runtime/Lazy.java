package runtime;

/**
 * A value computed on first access; getValue returns it.
 */
public interface Lazy<T> {
    /**
     * Each call returns the same computed value.
     */
    T getValue();
}
