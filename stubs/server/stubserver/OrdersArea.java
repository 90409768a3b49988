// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/Order/*: buy (an order on a listed product) and Sell (a quote on a listed buy request); each becomes a pending
// order ("temporders", status "0") of the user's company, the other side being the company of the product's shop.
package stubserver;

import org.json.JSONObject;

class OrdersArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        JSONObject user = s.find("users", "id", req.userId());
        if (req.is("POST", "/api/order/buy") || req.is("POST", "/api/order/sell")) {
            boolean buy = req.lpath.endsWith("/buy");
            JSONObject p = s.find("products", "id", req.param("ProductId"));
            JSONObject store = p == null ? null : s.find("stores", "id", p.optString("shopid"));
            String company = user == null ? null : user.optString("companyid");
            double price = 0;
            double quantity = 0;
            try {
                price = buy ? p.getDouble("price") : Double.parseDouble(req.param("Price", ""));
                quantity = Double.parseDouble(req.param("Quality", ""));
            } catch (Exception e) {
                // no product, or not numbers: refused below
            }
            if (user == null) {
                req.refuse("请先登录");
            } else if (store == null || !"1".equals(p.optString("status")) || !(buy ? "0" : "1").equals(p.optString("type"))) {
                req.refuse(buy ? "商品不存在或已下架" : "求购信息不存在或已下架");
            } else if (s.find("companies", "id", company) == null) {
                req.refuse("请先完成企业认证");
            } else if (!(price > 0) || !(quantity > 0)) {
                req.refuse("数量或价格不正确");
            } else {
                JSONObject order = new JSONObject().put("status", "0").put("createdtime", s.now())
                        .put("productid", p.opt("id"))
                        .put("sellercompanyid", buy ? store.opt("companyid") : company)
                        .put("buyercompanyid", buy ? company : store.opt("companyid"))
                        .put("price", price).put("quantity", quantity).put("money", price * quantity)
                        .put("agentid", p.opt("agentid"));
                req.ok(buy ? "下单成功，请等待审核" : "报价成功，请等待审核", s.add("temporders", order).opt("id"));
            }
        } else {
            return false;
        }
        return true;
    }
}
