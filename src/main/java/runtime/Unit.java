package runtime;

/**
 * Single shared instance, whose toString reports "kotlin.Unit".
 */
public final class Unit {
    /**
     * The one instance callers share; printing it always gives the fixed text below.
     */
    public static final Unit INSTANCE = new Unit();

    public String toString() {
        return "kotlin.Unit";
    }
}
