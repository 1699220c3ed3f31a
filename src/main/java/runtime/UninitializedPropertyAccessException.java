/*
 * A final runtime exception that carries only a message.
 */
package runtime;

public final class UninitializedPropertyAccessException extends RuntimeException {
    public UninitializedPropertyAccessException(String message) {
        super(message);
    }
}
