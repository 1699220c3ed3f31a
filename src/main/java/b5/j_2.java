package b5;

/**
 * Marker held by a lazy value until it is computed.
 */
public final class j_2 {
    public static final j_2 a = new j_2();
}
