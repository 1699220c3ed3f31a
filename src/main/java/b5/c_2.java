package b5;

/**
 * NullPointerException subtype created without a message.
 */
public class c_2 extends NullPointerException {
    public c_2() {
    }
}
