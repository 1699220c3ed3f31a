package dispatch;

import coroutines.CoroutineContext;

/**
 * Installs a coroutine's thread element on the current thread while it runs, and puts the
 * previous one back afterwards.
 */
public final class ThreadContext {
    /**
     * Returned when there is no element to install (countOrElement null or 0).
     */
    public static final Object NO_THREAD_ELEMENTS = new Object();
    /**
     * The value is per thread, so coroutines on different threads never see each other's element.
     */
    private static final ThreadLocal<Object> current = new ThreadLocal<>();

    /**
     * Returns the element it replaced, to be passed to restoreThreadContext.
     */
    public static Object updateThreadContext(CoroutineContext context, Object countOrElement) {
        // Only an Integer 0 counts as empty; any other object, a Long zero included, is installed.
        if (countOrElement == null || Integer.valueOf(0).equals(countOrElement)) {
            return NO_THREAD_ELEMENTS;
        }
        Object oldValue = current.get();
        current.set(countOrElement);
        return oldValue;
    }

    public static void restoreThreadContext(CoroutineContext context, Object oldValue) {
        // The sentinel is compared by identity. A null from an empty slot is put back as null.
        if (oldValue != NO_THREAD_ELEMENTS) {
            current.set(oldValue);
        }
    }
}
