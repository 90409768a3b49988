/*
 * Mutable holder for an article's id, date and title, all Strings that stay null until set.
 * ArticleAdapter shows the title and date exactly as stored.
 */
package infos;

public class ArticleInfo {
    private String id;
    private String date;
    private String title;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
