package b5;

/**
 * Unchecked exception that always carries a message and a cause.
 */
public final class b_2 extends RuntimeException {
	public b_2(String message, Throwable cause) {
		super(message, cause);
	}
}
