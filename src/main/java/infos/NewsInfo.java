/*
 * Four String fields for a news entry, each null until set.
 */
package infos;

public class NewsInfo {
    /**
     * hasdetail is text, not a boolean, so what it means depends on the values whoever fills it
     * uses.
     */
    private String hasdetail;
    private String id;
    private String publishtime;
    private String title;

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
}
