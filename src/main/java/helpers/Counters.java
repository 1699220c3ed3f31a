package helpers;

/** Visits of the share screen in this run; the rate dialog shows on the first ones. */
public class Counters {
    /**
     * This is static, so it is shared by all screens and starts again at 0 in a new process.
     */
    public static int rateCount = 0;
}
