package imaging;

/**
 * One crop slot: the output size in pixels and the file name the cropped picture is saved under.
 */
public class CropInfo {
    public int height;
    public String fileName;
    public int width;

    /**
     * Note the parameter order: height, then file name, then width.
     */
    public CropInfo(int height, String fileName, int width) {
        this.height = height;
        this.fileName = fileName;
        this.width = width;
    }
}
