/*
 * Holds a company id and name, an isRead flag kept as a String, and an ischeck boolean. The
 * boolean starts false and the Strings start null. The boolean's getter is named ischeck() and has
 * no is or get prefix.
 */
package infos;

public class TradeCompanyInfo {
    private String companyId;
    private String companyName;
    private String isRead;
    private boolean ischeck;

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getIsRead() {
        return isRead;
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public boolean ischeck() {
        return ischeck;
    }

    public void setIscheck(boolean ischeck) {
        this.ischeck = ischeck;
    }
}
