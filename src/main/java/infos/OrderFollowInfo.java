/*
 * Five String fields for one entry of an order-follow list, with no validation and no defaults.
 */
package infos;

public class OrderFollowInfo {
    private String content;
    private String date;
    /**
     * jumptype and orderStatue are raw text. Code that picks a screen or label from them has to
     * compare strings and handle null.
     */
    private String jumptype;
    private String orderId;
    private String orderStatue;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getJumptype() {
        return jumptype;
    }

    public void setJumptype(String jumptype) {
        this.jumptype = jumptype;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderStatue() {
        return orderStatue;
    }

    public void setOrderStatue(String orderStatue) {
        this.orderStatue = orderStatue;
    }
}
