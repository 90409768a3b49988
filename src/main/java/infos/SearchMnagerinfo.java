/*
 * Four String fields, each null until set and returned as stored.
 */
package infos;

public class SearchMnagerinfo {
    private String id;
    /**
     * img_path is kept as given, with no check of its form.
     */
    private String img_path;
    private String introduction;
    private String name;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
