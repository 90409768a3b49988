/*
 * Plain String holder whose getters return exactly what the setters stored, and null before that.
 */
package infos;

public class DeliveryLinkListInfo {
    private String date;
    private String id;
    private String number;
    /**
     * number and count are text, not integers. A caller doing arithmetic must parse them and
     * handle null or non-numeric values itself.
     */
    private String count;
    private String orderId;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }
}
