/*
 * Eight String fields for a news list entry. Values are stored and returned as given, and each is
 * null before its setter runs.
 */
package infos;

public class NewsListInfo {
    /**
     * hasdetail and isfollow are flags kept as Strings, so any comparison against them must also
     * handle null.
     */
    private String hasdetail;
    private String id;
    private String intro;
    private String isfollow;
    private String previewpic;
    private String publishtime;
    private String title;
    /**
     * videourl and previewpic are plain strings with no check of their form; an unset one reads as
     * null.
     */
    private String videourl;

    public String getHasdetail() {
        return hasdetail;
    }

    public void setHasdetail(String hasdetail) {
        this.hasdetail = hasdetail;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIntro() {
        return intro;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getPreviewpic() {
        return previewpic;
    }

    public void setPreviewpic(String previewpic) {
        this.previewpic = previewpic;
    }

    public String getPublishtime() {
        return publishtime;
    }

    public void setPublishtime(String publishtime) {
        this.publishtime = publishtime;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getVideourl() {
        return videourl;
    }

    public void setVideourl(String videourl) {
        this.videourl = videourl;
    }
}
