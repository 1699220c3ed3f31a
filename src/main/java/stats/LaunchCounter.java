package stats;

/** Visits of the template share screen in this run; the rate dialog shows on the first one. */
public class LaunchCounter {
    /**
     * Static and never saved, so each new process starts counting at zero again.
     */
    public static int launchCount = 0;
}
