/*
 * Stores one settlement record as strings: a count, a time, a volume and a status id, each exposed
 * through a getter and setter with no conversion.
 */
package infos;

public class OrderSettlementInfo {
    String settlementcount;
    String settlementtime;
    String settlementvolume;

    public String getStatue_id() {
        return statue_id;
    }

    public void setStatue_id(String statue_id) {
        this.statue_id = statue_id;
    }

    /**
     * statue_id is declared after its accessors, which Java permits. Like the other fields, it
     * starts as null.
     */
    String statue_id;


    public String getSettlementtime() {
        return settlementtime;
    }

    public void setSettlementtime(String settlementtime) {
        this.settlementtime = settlementtime;
    }

    public String getSettlementcount() {
        return settlementcount;
    }

    public void setSettlementcount(String settlementcount) {
        this.settlementcount = settlementcount;
    }

    public String getSettlementvolume() {
        return settlementvolume;
    }

    public void setSettlementvolume(String settlementvolume) {
        this.settlementvolume = settlementvolume;
    }


}
