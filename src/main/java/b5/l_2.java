package b5;

/**
 * Single shared instance a, whose toString reports "kotlin.Unit".
 */
public final class l_2 {
    public static final l_2 a = new l_2();

    public String toString() {
        return "kotlin.Unit";
    }
}
