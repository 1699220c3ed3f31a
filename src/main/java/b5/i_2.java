package b5;

/**
 * ClassCastException subtype that carries only a message.
 */
public class i_2 extends ClassCastException {
    public i_2(String str) {
        super(str);
    }
}
