package functions;

/**
 * Function without arguments; invoke returns its result.
 */
public interface Function0<R> {
    /**
     * This takes no arguments and returns the result.
     */
    R invoke();
}
