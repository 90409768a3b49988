/*
 * Holds a video's title and the path that CompanyVideoListAdapter loads as a URL into its WebView;
 * both start null.
 */
package infos;

public class VideoListInfo {
    private String title;
    private String videoPath;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }
}
