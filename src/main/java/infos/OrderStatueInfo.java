/*
 * Four String fields, each null until set.
 */
package infos;

public class OrderStatueInfo {
    private String date;
    /**
     * statu_id and value are stored independently, so nothing here makes sure they describe the
     * same entry.
     */
    private String statu_id;
    private String value;
    private String way;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getStatu_id() {
        return statu_id;
    }

    public void setStatu_id(String statu_id) {
        this.statu_id = statu_id;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getWay() {
        return way;
    }

    public void setWay(String way) {
        this.way = way;
    }
}
