package b5;

/**
 * A value computed on first access; getValue returns it.
 */
public interface d_2<T> {
    T getValue();
}
