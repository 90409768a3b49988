/*
 * Serializable String holder, so a whole instance can be put into an Intent or Bundle. Each field
 * is null until set.
 */
package infos;

import java.io.Serializable;

public class MainAdsInfo implements Serializable {
    private String imagepath;
    private String id;
    /**
     * jumptype is kept as raw text; deciding what a given value means is left to the code that
     * reads it.
     */
    private String jumptype;
    private String url;

    public String getImagepath() {
        return imagepath;
    }

    public void setImagepath(String imagepath) {
        this.imagepath = imagepath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getJumptype() {
        return jumptype;
    }

    public void setJumptype(String jumptype) {
        this.jumptype = jumptype;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
