/*
 * A NullPointerException subtype created without a message.
 */
package runtime;

public class KotlinNullPointerException extends NullPointerException {
    public KotlinNullPointerException() {
    }
}
