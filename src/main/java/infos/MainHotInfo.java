/*
 * Flat holder of fifteen String fields for one list entry, each null until its setter runs.
 * Getters return exactly what was stored, with no parsing, trimming or defaults.
 */
package infos;

public class MainHotInfo {
    /**
     * bid_num and needcount are text. Parsing them into numbers is left to the reader, which must
     * also handle null.
     */
    private String bid_num;
    private String coaltype;
    private String company_name;
    private String date;
    /**
     * day, hour and minute are three separate text fields, not one time value. Any comparison or
     * arithmetic on them means parsing and combining them outside this class.
     */
    private String day;
    /**
     * dictid and dictname are separate fields that nothing here keeps consistent; setting one
     * leaves the other unchanged.
     */
    private String dictid;
    private String dictname;
    private String hour;
    /**
     * isfollow and isoverflag are Strings rather than booleans. Whoever fills them sets their
     * values, and this class does not check them.
     */
    private String isfollow;
    private String isoverflag;
    private String minute;
    private String needcount;
    /**
     * pic_path is stored as given, with no check of its form.
     */
    private String pic_path;
    private String product_id;
    private String product_name;

    public String getBid_num() {
        return bid_num;
    }

    public void setBid_num(String bid_num) {
        this.bid_num = bid_num;
    }

    public String getCoaltype() {
        return coaltype;
    }

    public void setCoaltype(String coaltype) {
        this.coaltype = coaltype;
    }

    public String getCompany_name() {
        return company_name;
    }

    public void setCompany_name(String company_name) {
        this.company_name = company_name;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDay() {
        return day;
    }

    public void setDay(String day) {
        this.day = day;
    }

    public String getDictid() {
        return dictid;
    }

    public void setDictid(String dictid) {
        this.dictid = dictid;
    }

    public String getDictname() {
        return dictname;
    }

    public void setDictname(String dictname) {
        this.dictname = dictname;
    }

    public String getHour() {
        return hour;
    }

    public void setHour(String hour) {
        this.hour = hour;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getIsoverflag() {
        return isoverflag;
    }

    public void setIsoverflag(String isoverflag) {
        this.isoverflag = isoverflag;
    }

    public String getMinute() {
        return minute;
    }

    public void setMinute(String minute) {
        this.minute = minute;
    }

    public String getNeedcount() {
        return needcount;
    }

    public void setNeedcount(String needcount) {
        this.needcount = needcount;
    }

    public String getPic_path() {
        return pic_path;
    }

    public void setPic_path(String pic_path) {
        this.pic_path = pic_path;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }
}
