package ads;

/**
 * A flag the photo-effect screen reads and clears.
 */
public class LaunchFlags {
    /**
     * A plain static, so it starts false again in every new process.
     */
    public static boolean active = false;
}
