/*
 * A runtime exception created either without details or with a message and a cause.
 */
package runtime;

public class NoWhenBranchMatchedException extends RuntimeException {
    public NoWhenBranchMatchedException() {
        super();
    }

    public NoWhenBranchMatchedException(String message, Throwable cause) {
        super(message, cause);
    }
}
