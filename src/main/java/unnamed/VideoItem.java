package unnamed;

/**
 * One row of the media store's video query.
 */
public class VideoItem {
    public String path;
    private String title;
    private String duration;
    private String size;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The name shown in the list: the media store's title.
     */
    public String getName() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public void setSize(String size) {
        this.size = size;
    }
}
