package platform;

/**
 * Adds suppressed exceptions the way the running platform supports.
 */
public class SuppressStrategy {
    public static final SuppressStrategy current = new SuppressStrategy();

    public void addSuppressed(Throwable cause, Throwable exception) {
        // Throwable.addSuppressed throws when the exception is null or is the cause itself.
        cause.addSuppressed(exception);
    }
}
