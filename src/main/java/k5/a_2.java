package k5;

/**
 * Function without arguments; invoke returns its result.
 */
public interface a_2<R> {
    R invoke();
}
