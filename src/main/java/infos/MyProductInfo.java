/*
 * Ten String fields for one product entry. Nothing is parsed, defaulted or validated, so a getter
 * returns null until its setter has run.
 */
package infos;

public class MyProductInfo {
    private String categoryname;
    private String date;
    private String g_value;
    private String huifen;
    private String liufen;
    /**
     * price, like g_value, huifen and liufen, is text; using it as a number requires parsing by
     * the caller.
     */
    private String price;
    /**
     * productId and productName have separate setters, so an instance can hold one without the
     * other.
     */
    private String productId;
    private String productName;
    /**
     * statue and type are free text here; this class does not limit them to a set of allowed
     * values.
     */
    private String statue;
    private String type;

    public String getCategoryname() {
        return categoryname;
    }

    public void setCategoryname(String categoryname) {
        this.categoryname = categoryname;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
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

    public String getLiufen() {
        return liufen;
    }

    public void setLiufen(String liufen) {
        this.liufen = liufen;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getStatue() {
        return statue;
    }

    public void setStatue(String statue) {
        this.statue = statue;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
