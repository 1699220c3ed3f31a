package app.ads;

/**
 * One entry of the online template catalogue, as read from its JSON (Show_Image, VideoLink, Size,
 * Filter_Zip, PhotoNumber, Song, Artist, Album, Creditby, Uploadby, Description).
 */
public class VideoItem {
    /**
     * Every field stays as text, including Size and PhotoNumber; nothing here parses them.
     */
    public String imageUrl;
    public String videoLink;
    public String size;
    public String filterZip;
    public String photoNumber;
    public String song;
    public String artist;
    public String album;
    public String creditBy;
    public String uploadBy;
    public String description;
}
