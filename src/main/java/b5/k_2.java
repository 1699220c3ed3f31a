package b5;

/**
 * Final unchecked exception that carries only a message.
 */
public final class k_2 extends RuntimeException {
    public k_2(String str) {
        super(str);
    }
}
