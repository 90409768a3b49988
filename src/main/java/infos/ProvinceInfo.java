/*
 * Holds a province's id and name plus its trade areas. ProvinceAdapter shows only the name.
 */
package infos;

import java.util.List;

public class ProvinceInfo {
    private String id;
    private String name;
    private List<TradeAreaInfo> tradeAreaInfos;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this province;
     * it is null until set.
     */
    public List<TradeAreaInfo> getTradeAreaInfos() {
        return tradeAreaInfos;
    }

    public void setTradeAreaInfos(List<TradeAreaInfo> tradeAreaInfos) {
        this.tradeAreaInfos = tradeAreaInfos;
    }
}
