package media;

/**
 * The song under a video: its file path and its length in milliseconds.
 */
public class AudioSource {
    public String path;
    /**
     * This stays 0 until the length is known.
     */
    public long duration = 0;
}
