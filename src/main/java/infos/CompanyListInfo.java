/*
 * Plain holder of six String fields for one company list entry. Each is null until set and is
 * stored exactly as passed.
 */
package infos;

public class CompanyListInfo {
    private String companyId;
    private String dictName;
    private String dictProvince;
    /**
     * id and companyId are kept side by side; nothing here links them or keeps one in step with
     * the other.
     */
    private String id;
    private String logo;
    private String name;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getDictName() {
        return dictName;
    }

    public void setDictName(String dictName) {
        this.dictName = dictName;
    }

    public String getDictProvince() {
        return dictProvince;
    }

    public void setDictProvince(String dictProvince) {
        this.dictProvince = dictProvince;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
