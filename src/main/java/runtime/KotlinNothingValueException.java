/*
 * A final runtime exception built from a message and a cause.
 */
package runtime;

public final class KotlinNothingValueException extends RuntimeException {
	public KotlinNothingValueException(String message, Throwable cause) {
		super(message, cause);
	}
}
