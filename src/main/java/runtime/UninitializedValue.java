package runtime;

/**
 * Marker held by a lazy value until it is computed.
 */
public final class UninitializedValue {
    /**
     * There is one shared instance, so a check for the marker can compare by reference.
     */
    public static final UninitializedValue INSTANCE = new UninitializedValue();
}
