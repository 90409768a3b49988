/*
 * Carries a short summary of an order as strings: product name, status, date, price, unread count
 * and a match flag. The fields are package-private and are stored without checks.
 */
package infos;

public class OrderHeaderInfo {
    String productName;
    String orderStatue;
    String date;
    String productPrice;
    String unreadCount;
    /**
     * isMatch is text rather than a boolean, so callers compare its string value, and null means
     * it was never set.
     */
    String isMatch;

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getOrderStatue() {
        return orderStatue;
    }

    public void setOrderStatue(String orderStatue) {
        this.orderStatue = orderStatue;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getUnreadCount() {
        return unreadCount;
    }

    public void setUnreadCount(String unreadCount) {
        this.unreadCount = unreadCount;
    }

    public String getIsMatch() {
        return isMatch;
    }

    public void setIsMatch(String isMatch) {
        this.isMatch = isMatch;
    }
}
