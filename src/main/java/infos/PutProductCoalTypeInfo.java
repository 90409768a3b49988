/*
 * Holds a coal type's id, name and quality entries. PutProductCoalTypeAdapter shows only the name.
 */
package infos;

import java.util.List;

public class PutProductCoalTypeInfo {
    private String id;
    private String name;
    private List<PutProductQualityInfo> qulityList;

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
     * Returns the stored list reference, so a caller's edits change this object's list; it is null
     * until set.
     */
    public List<PutProductQualityInfo> getQulityList() {
        return qulityList;
    }

    public void setQulityList(List<PutProductQualityInfo> qulityList) {
        this.qulityList = qulityList;
    }
}
