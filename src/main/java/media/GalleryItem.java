package media;

/**
 * One image of the media store: its file path, the label of the bucket (folder) it lies in, and
 * how many times it is picked for the slideshow.
 */
public class GalleryItem {
    public String path;
    public String bucketName;
    /**
     * 0 means the image is not picked.
     */
    public int selectCount = 0;
}
