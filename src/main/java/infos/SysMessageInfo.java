/*
 * Plain holder of a message's content, date, title, id and statue, all kept as Strings exactly as
 * set. The date is neither parsed nor checked, and each field is null until its setter runs.
 */
package infos;

public class SysMessageInfo {
    private String content;
    private String date;
    private String title;
    private String id;
    private String statue;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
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

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }
}
