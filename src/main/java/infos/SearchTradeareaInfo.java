/*
 * Plain holder of five String fields (id, intro, name, province, code), each with its own getter
 * and setter. Nothing is checked or converted, so each field stays null until its setter is
 * called.
 */
package infos;

public class SearchTradeareaInfo {
    private String id;
    private String intro;
    private String name;
    private String province;
    private String code;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
