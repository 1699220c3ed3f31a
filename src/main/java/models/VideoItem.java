package models;

/**
 * One saved video of the app: file path, title, length in milliseconds and file size in bytes.
 */
public class VideoItem {
    public String path;
    public String title;
    /**
     * Duration is in milliseconds and size is in bytes.
     */
    public long duration;
    public long size;
}
