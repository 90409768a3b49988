/*
 * Describes one delivery entry as strings: car number, date, delivered count, a check flag,
 * transport way and id. Each field has a getter and setter, and nothing is validated.
 */
package infos;

public class UpdowndeliveryInfo {
    String carNum, date;
    /**
     * isCheck is a string, not a boolean, so its meaning depends on the values that callers store
     * and compare.
     */
    String deliveryCount, isCheck,transforWay,id;


    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDeliveryCount() {
        return deliveryCount;
    }

    public void setDeliveryCount(String deliveryCount) {
        this.deliveryCount = deliveryCount;
    }

    public String getTransforWay() {
        return transforWay;
    }

    public void setTransforWay(String transforWay) {
        this.transforWay = transforWay;
    }

    public String getIsCheck() {
        return isCheck;
    }

    public void setIsCheck(String isCheck) {
        this.isCheck = isCheck;
    }

    public String getCarNum() {
        return carNum;
    }

    public void setCarNum(String carNum) {
        this.carNum = carNum;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }
}
