package b5;

/**
 * Unchecked exception, built either bare or with a message and a cause.
 */
public class e_2 extends RuntimeException {
    public e_2() {
        super();
    }

    public e_2(String str, Throwable th) {
        super(str, th);
    }
}
