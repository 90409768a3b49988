/*
 * Flat holder of eleven String fields, each null until set and returned unchanged.
 */
package infos;

public class MainIntroduceInfo {
    private String date;
    private String dictId;
    /**
     * g_value, huifen and liufen are held as raw text; nothing here converts them or checks their
     * range.
     */
    private String g_value;
    private String huifen;
    private String id;
    /**
     * isfollow is a String, not a boolean, so callers compare it against the values they expect
     * and must allow for null.
     */
    private String isfollow;
    private String liufen;
    private String place;
    /**
     * price is text and keeps whatever formatting it was given. Sorting or summing prices needs
     * parsing first.
     */
    private String price;
    private String product_name;
    private String seller;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDictId() {
        return dictId;
    }

    public void setDictId(String dictId) {
        this.dictId = dictId;
    }

    public String getG_value() {
        return g_value;
    }

    public void setG_value(String g_value) {
        this.g_value = g_value;
    }

    public String getHuifen() {
        return huifen;
    }

    public void setHuifen(String huifen) {
        this.huifen = huifen;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(String isfollow) {
        this.isfollow = isfollow;
    }

    public String getLiufen() {
        return liufen;
    }

    public void setLiufen(String liufen) {
        this.liufen = liufen;
    }

    public String getPlace() {
        return place;
    }

    public void setPlace(String place) {
        this.place = place;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProduct_name() {
        return product_name;
    }

    public void setProduct_name(String product_name) {
        this.product_name = product_name;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }
}
