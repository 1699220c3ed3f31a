package runtime;

/**
 * Null checks and equality used by the library fragments; each check throws a
 * NullPointerException naming what was null.
 */
public final class Intrinsics {
    public static void checkNotNull(Object object) {
        if (object == null) {
            // This throws without a message.
            throw new NullPointerException();
        }
    }

    public static void checkNotNullExpressionValue(Object value, String expression) {
        if (value == null) {
            // Example: "bitmap must not be null".
            throw new NullPointerException(expression + " must not be null");
        }
    }

    public static void checkNotNullParameter(Object value, String paramName) {
        if (value == null) {
            // The message names the parameter, e.g. "...parameter path".
            throw new NullPointerException("Parameter specified as non-null is null: parameter " + paramName);
        }
    }

    public static boolean areEqual(Object first, Object second) {
        // null equals only null; otherwise first.equals decides, so the order of the arguments can
        // matter.
        return first == null ? second == null : first.equals(second);
    }
}
