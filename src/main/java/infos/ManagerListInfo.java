/*
 * Holds ten String fields for one list entry. Each stays null until its setter runs and is
 * returned exactly as stored.
 */
package infos;

public class ManagerListInfo {
    private String comp;
    private String good;
    /**
     * head_img and mobile are stored exactly as passed, with no check of their form.
     */
    private String head_img;
    private String introduction;
    private String job;
    /**
     * manager_id and manager_name are independent; setting one does not touch the other.
     */
    private String manager_id;
    private String manager_name;
    /**
     * matchCount is text rather than an int. A reader that needs a number must parse it and cope
     * with null.
     */
    private String matchCount;
    private String mobile;
    private String place;

    public String getComp() {
        return comp;
    }

    public void setComp(String comp) {
        this.comp = comp;
    }

    public String getGood() {
        return good;
    }

    public void setGood(String good) {
        this.good = good;
    }

    public String getHead_img() {
        return head_img;
    }

    public void setHead_img(String head_img) {
        this.head_img = head_img;
    }

    public String getIntroduction() {
        return introduction;
    }

    public void setIntroduction(String introduction) {
        this.introduction = introduction;
    }

    public String getJob() {
        return job;
    }

    public void setJob(String job) {
        this.job = job;
    }

    public String getManager_id() {
        return manager_id;
    }

    public void setManager_id(String manager_id) {
        this.manager_id = manager_id;
    }

    public String getManager_name() {
        return manager_name;
    }

    public void setManager_name(String manager_name) {
        this.manager_name = manager_name;
    }

    public String getMatchCount() {
        return matchCount;
    }

    public void setMatchCount(String matchCount) {
        this.matchCount = matchCount;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }
}
