/*
 * Holds one company entry as strings: two identifiers, the name, place, image path and province,
 * each with a plain getter and setter.
 */
package infos;

public class SearchCompanyInfo {
    /**
     * id and company_id are separate fields with separate accessors. Nothing here ties them
     * together, so callers must use whichever one their data source fills.
     */
    String id, company_name, company_place, company_id,img_path,province;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getImg_path() {
        return img_path;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getCompany_place() {
        return company_place;
    }

    public void setCompany_place(String company_place) {
        this.company_place = company_place;
    }

    public String getCompany_id() {
        return company_id;
    }

    public void setCompany_id(String company_id) {
        this.company_id = company_id;
    }
}
