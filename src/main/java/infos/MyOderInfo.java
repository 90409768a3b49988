/*
 * Holds one order's details as plain strings: its id, status and date, the two trading parties,
 * product, price, count, total and coal type, then delivery, settlement and payment records for
 * each side, the account manager's contact and id, unread message counts and a match marker. Every
 * field is package-private, so other classes in the infos package can read or assign them directly
 * without going through the accessors. Nothing is validated, parsed or computed, and each getter
 * returns null until a setter or a direct assignment supplies a value.
 */
package infos;

public class MyOderInfo {
    /**
     * Money and quantity values such as price, count and totlePrice are kept as text, so callers
     * must parse them before any arithmetic. totlePrice is stored as given and is never derived
     * from price times count here.
     */
    String oderId,status,date,seller,buyer,productName,price,count,totlePrice,coalType;
    //定义上游信息
    String upDeliveryDate, upDeliveryCount, upDeliveryCarNum;
    //上游结算信息
    String upSettleDate, upSettleVolume;
    //上游支付信息
    String upPayDate, upPayVolume;
    //定义下游收货信息
    String downDeliveryDate, downDeliveryCount, downDeliveryCarNum;
    //下游结算信息
    String downSettleDate, downSettleVolume;
    //下游支付信息
    String downPayDate, downPayVolume;
    /**
     * The account manager fields are independent strings, and nothing here checks that
     * managerName, managerTel and managerImg match the record named by managerId.
     */
    String managerImg;
    String managerName;
    String managerTel;
    /**
     * The company ids are separate from the seller and buyer fields, and no code here keeps each
     * pair consistent.
     */
    String sellerCompanyId, buyerCompanyId;
    //客户经理id
    String managerId;
    //未读消息总条数
    String upunreadCount;
    /**
     * The counts are text too, so a caller wanting a combined unread figure must parse both
     * upunreadCount and downunreadCount. A null or non-numeric value is stored without complaint.
     */
    String downunreadCount;
    //判断是否是撮合单的标记
    String matchType;

    /**
     * The accessors appear in a different order from the field declarations, and each pair simply
     * reads or replaces its one field.
     */
    public String getBuyerCompanyId() {
        return buyerCompanyId;
    }

    public void setBuyerCompanyId(String buyerCompanyId) {
        this.buyerCompanyId = buyerCompanyId;
    }

    public String getSellerCompanyId() {
        return sellerCompanyId;
    }

    public void setSellerCompanyId(String sellerCompanyId) {
        this.sellerCompanyId = sellerCompanyId;
    }

    public String getOderId() {
        return oderId;
    }

    public void setOderId(String oderId) {
        this.oderId = oderId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getManagerTel() {
        return managerTel;
    }

    public void setManagerTel(String managerTel) {
        this.managerTel = managerTel;
    }

    public String getSeller() {
        return seller;
    }

    public void setSeller(String seller) {
        this.seller = seller;
    }

    public String getBuyer() {
        return buyer;
    }

    public void setBuyer(String buyer) {
        this.buyer = buyer;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    /**
     * Returns the stored total unchanged, so it can disagree with price and count if they were set
     * separately.
     */
    public String getTotlePrice() {
        return totlePrice;
    }

    public void setTotlePrice(String totlePrice) {
        this.totlePrice = totlePrice;
    }

    public String getCoalType() {
        return coalType;
    }

    public void setCoalType(String coalType) {
        this.coalType = coalType;
    }

    public String getUpDeliveryDate() {
        return upDeliveryDate;
    }

    public void setUpDeliveryDate(String upDeliveryDate) {
        this.upDeliveryDate = upDeliveryDate;
    }

    public String getUpDeliveryCount() {
        return upDeliveryCount;
    }

    public void setUpDeliveryCount(String upDeliveryCount) {
        this.upDeliveryCount = upDeliveryCount;
    }

    public String getUpDeliveryCarNum() {
        return upDeliveryCarNum;
    }

    public void setUpDeliveryCarNum(String upDeliveryCarNum) {
        this.upDeliveryCarNum = upDeliveryCarNum;
    }

    /**
     * The upstream settlement accessors list volume before date, unlike the field order. What
     * matters is that each getter and setter is bound to its own field.
     */
    public String getUpSettleVolume() {
        return upSettleVolume;
    }

    public void setUpSettleVolume(String upSettleVolume) {
        this.upSettleVolume = upSettleVolume;
    }

    public String getUpSettleDate() {
        return upSettleDate;
    }

    public void setUpSettleDate(String upSettleDate) {
        this.upSettleDate = upSettleDate;
    }

    public String getUpPayDate() {
        return upPayDate;
    }

    public void setUpPayDate(String upPayDate) {
        this.upPayDate = upPayDate;
    }

    public String getUpPayVolume() {
        return upPayVolume;
    }

    public void setUpPayVolume(String upPayVolume) {
        this.upPayVolume = upPayVolume;
    }

    public String getDownDeliveryCount() {
        return downDeliveryCount;
    }

    public void setDownDeliveryCount(String downDeliveryCount) {
        this.downDeliveryCount = downDeliveryCount;
    }

    public String getDownDeliveryDate() {
        return downDeliveryDate;
    }

    public void setDownDeliveryDate(String downDeliveryDate) {
        this.downDeliveryDate = downDeliveryDate;
    }

    public String getDownDeliveryCarNum() {
        return downDeliveryCarNum;
    }

    public void setDownDeliveryCarNum(String downDeliveryCarNum) {
        this.downDeliveryCarNum = downDeliveryCarNum;
    }

    public String getDownSettleDate() {
        return downSettleDate;
    }

    public void setDownSettleDate(String downSettleDate) {
        this.downSettleDate = downSettleDate;
    }

    public String getDownSettleVolume() {
        return downSettleVolume;
    }

    public void setDownSettleVolume(String downSettleVolume) {
        this.downSettleVolume = downSettleVolume;
    }

    public String getDownPayDate() {
        return downPayDate;
    }

    public void setDownPayDate(String downPayDate) {
        this.downPayDate = downPayDate;
    }

    public String getDownPayVolume() {
        return downPayVolume;
    }

    public void setDownPayVolume(String downPayVolume) {
        this.downPayVolume = downPayVolume;
    }

    public String getManagerImg() {
        return managerImg;
    }

    public void setManagerImg(String managerImg) {
        this.managerImg = managerImg;
    }

    public String getManagerName() {
        return managerName;
    }

    public void setManagerName(String managerName) {
        this.managerName = managerName;
    }

    public String getManagerId() {
        return managerId;
    }

    public void setManagerId(String managerId) {
        this.managerId = managerId;
    }

    public String getUpunreadCount() {
        return upunreadCount;
    }

    public void setUpunreadCount(String upunreadCount) {
        this.upunreadCount = upunreadCount;
    }

    public String getDownunreadCount() {
        return downunreadCount;
    }

    public void setDownunreadCount(String downunreadCount) {
        this.downunreadCount = downunreadCount;
    }

    public String getMatchType() {
        return matchType;
    }

    /**
     * Any string is accepted as the match marker, and this class gives no meaning to particular
     * values.
     */
    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }
}
