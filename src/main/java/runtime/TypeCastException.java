/*
 * A ClassCastException subtype that carries only a message.
 */
package runtime;

public class TypeCastException extends ClassCastException {
    public TypeCastException(String message) {
        super(message);
    }
}
