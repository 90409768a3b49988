// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/Order/* and api/order/* (contracts "orders", pending orders "temporders"): list, templist, detail, tempdetail,
// del, tempdel, matchindex, upcount/downcount month. A user sees the orders of his company (as seller or buyer), an
// admin (isadmin "1") every order; a deleted order (status "3") is in no list or sum.
// buy (an order on a listed product) and Sell (a quote on a listed buy request) each become a pending order
// (status "0") of the user's company, the other side being the company of the product's shop.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

class OrdersArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        JSONObject user = s.find("users", "id", req.userId());
        String rest;
        if (req.is("GET", "/api/order/list")) {
            if (user == null) {
                req.refuse("请先登录");
                return true;
            }
            String type = req.param("Matchtype", "");
            JSONArray items = new JSONArray();
            List<JSONObject> orders = visible(s, user, "orders", req.param("companyId", ""));
            orders.removeIf(o -> !type.isEmpty() && !type.equals(o.optString("matchtype")));
            for (JSONObject o : orders) {
                items.put(contract(s, o));
            }
            req.ok("", totals(orders).put("pagelist", Store.page(items, req.intParam("Pageindex", 1), req.intParam("pagesize", 5))));
        } else if ((rest = req.tail("GET", "/api/order/templist/")) != null) {
            String[] p = rest.split("-");
            if (user == null || p.length < 3) {
                req.refuse("请先登录");
                return true;
            }
            JSONArray items = new JSONArray();
            for (JSONObject o : visible(s, user, "temporders", p[0])) {
                items.put(order(s, o));
            }
            req.ok("", Store.page(items, Integer.parseInt(p[1]), Integer.parseInt(p[2])));
        } else if ((rest = req.tail("GET", "/api/order/detail/")) != null) {
            detail(req, s.find("orders", "id", rest), true);
        } else if ((rest = req.tail("GET", "/api/order/tempdetail/")) != null) {
            detail(req, s.find("temporders", "id", rest), false);
        } else if ((rest = req.tail("POST", "/api/order/del/")) != null) {
            delete(req, s.find("orders", "id", rest));
        } else if ((rest = req.tail("POST", "/api/order/tempdel/")) != null) {
            delete(req, s.find("temporders", "id", rest));
        } else if (req.is("POST", "/api/order/matchindex")) {
            matchIndex(req, s, user);
        } else if (req.is("GET", "/api/order/upcount/month") || req.is("GET", "/api/order/downcount/month")) {
            month(req, s, req.lpath.contains("/upcount/") ? "0" : "1");
        } else if (req.is("POST", "/api/order/buy") || req.is("POST", "/api/order/sell")) {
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

    /** The user's orders (deleted ones left out) of that list, newest first; companyId ""/"0" = any company. */
    private static List<JSONObject> visible(Store s, JSONObject user, String list, String companyId) {
        boolean admin = "1".equals(user.optString("isadmin"));
        List<JSONObject> out = Store.sorted(s.list(list), "createdtime", true);
        out.removeIf(o -> "3".equals(o.optString("status"))
                || !admin && !trades(o, user.optString("companyid"))
                || !companyId.isEmpty() && !"0".equals(companyId) && !trades(o, companyId));
        return out;
    }

    private static boolean trades(JSONObject o, String companyId) {
        return companyId.equals(o.optString("sellercompanyid")) || companyId.equals(o.optString("buyercompanyid"));
    }

    /** Tons (count) and money (volume) of the orders: all, self-sold (matchtype "0") and matched ("1"). */
    private static JSONObject totals(List<JSONObject> orders) throws Exception {
        double count = 0, volume = 0, selfCount = 0, selfVolume = 0;
        for (JSONObject o : orders) {
            count += o.optDouble("quantity", 0);
            volume += o.optDouble("money", 0);
            if ("0".equals(o.optString("matchtype"))) {
                selfCount += o.optDouble("quantity", 0);
                selfVolume += o.optDouble("money", 0);
            }
        }
        return new JSONObject().put("totalcount", count).put("totalvolume", volume).put("selfcount", selfCount)
                .put("selfvolume", selfVolume).put("matchcount", count - selfCount).put("matchvolume", volume - selfVolume);
    }

    /** Pending-order list item; contracts add to it. */
    private static JSONObject order(Store s, JSONObject o) throws Exception {
        JSONObject item = Store.pick(o, "id", "status", "createdtime", "sellercompanyid", "buyercompanyid", "price",
                "quantity", "money", "agentid");
        JSONObject seller = s.find("companies", "id", o.optString("sellercompanyid"));
        JSONObject buyer = s.find("companies", "id", o.optString("buyercompanyid"));
        JSONObject product = s.find("products", "id", o.optString("productid"));
        JSONObject agent = s.find("agents", "id", o.optString("agentid"));
        item.put("sellercompanyname", seller == null ? JSONObject.NULL : seller.opt("name"));
        item.put("buyercompanyname", buyer == null ? JSONObject.NULL : buyer.opt("name"));
        item.put("productname", product == null ? JSONObject.NULL : product.opt("name"));
        item.put("categoryname", product == null ? JSONObject.NULL : Items.categoryName(s, product));
        item.put("agentname", agent == null ? JSONObject.NULL : agent.opt("name"));
        item.put("agentphone", agent == null ? JSONObject.NULL : agent.opt("phone"));
        item.put("headimg", agent == null ? JSONObject.NULL : agent.opt("headimg"));
        return item;
    }

    /** Contract list item: the order with its match type, unread deliveries and each side's progress. */
    private static JSONObject contract(Store s, JSONObject o) throws Exception {
        JSONObject item = order(s, o).put("matchtype", o.opt("matchtype"));
        String id = o.optString("id");
        item.put("unreadcount", String.valueOf(RecordsArea.unread(RecordsArea.of(s, "deliveries", id, null))));
        item.put("upunreadcount", String.valueOf(RecordsArea.unread(RecordsArea.of(s, "deliveries", id, "0"))));
        item.put("downunreadcount", String.valueOf(RecordsArea.unread(RecordsArea.of(s, "deliveries", id, "1"))));
        item.put("uplist", side(s, id, "0"));
        item.put("downlist", side(s, id, "1"));
        return item;
    }

    /** One side's progress: latest date and totals of its deliveries, settlements and payments. */
    private static JSONObject side(Store s, String orderId, String updown) throws Exception {
        List<JSONObject> d = RecordsArea.of(s, "deliveries", orderId, updown);
        List<JSONObject> st = RecordsArea.of(s, "settlements", orderId, updown);
        List<JSONObject> p = RecordsArea.of(s, "payments", orderId, updown);
        return new JSONObject()
                .put("delivery", new JSONObject().put("deliverytime", latest(d)).put("deliverycount", RecordsArea.sum(d, "deliverycount"))
                        .put("carcount", (long) RecordsArea.sum(d, "carcount")))
                .put("settlement", new JSONObject().put("settlementtime", latest(st)).put("volume", RecordsArea.sum(st, "settlementvolume")))
                .put("payment", new JSONObject().put("paytime", latest(p)).put("payvolume", RecordsArea.sum(p, "payvolume")));
    }

    private static Object latest(List<JSONObject> newestFirst) {
        return newestFirst.isEmpty() ? JSONObject.NULL : newestFirst.get(0).opt("publishtime");
    }

    /** Contract or pending order with shops, trace (record counts and totals) and the newest record. */
    private static void detail(Request req, JSONObject o, boolean contract) throws Exception {
        Store s = req.store;
        if (o == null) {
            req.refuse("订单不存在");
            return;
        }
        JSONObject e = order(s, o);
        JSONObject sellerShop = s.find("stores", "companyid", o.optString("sellercompanyid"));
        JSONObject buyerShop = s.find("stores", "companyid", o.optString("buyercompanyid"));
        e.put("sellershopid", sellerShop == null ? "0" : sellerShop.opt("id"));
        e.put("buyershopid", buyerShop == null ? "0" : buyerShop.opt("id"));
        String id = contract ? o.optString("id") : null;
        List<JSONObject> d = RecordsArea.of(s, "deliveries", id, null);
        List<JSONObject> st = RecordsArea.of(s, "settlements", id, null);
        List<JSONObject> p = RecordsArea.of(s, "payments", id, null);
        e.put("trace", new JSONObject()
                .put("delivery", new JSONObject().put("count", d.size()).put("total", RecordsArea.sum(d, "deliverycount")))
                .put("settlement", new JSONObject().put("count", st.size()).put("total", RecordsArea.sum(st, "settlementcount"))
                        .put("volume", RecordsArea.sum(st, "settlementvolume")))
                .put("payment", new JSONObject().put("count", p.size()).put("volume", RecordsArea.sum(p, "payvolume"))));
        JSONObject news = null;
        String[][] kinds = {{"0", "发货单 ", "deliverynumber"}, {"1", "结算单 ", "settlementnumber"}, {"2", "付款单 ", "paynumber"}};
        List<List<JSONObject>> records = List.of(d, st, p);
        for (int k = 0; k < kinds.length; k++) {
            JSONObject r = records.get(k).isEmpty() ? null : records.get(k).get(0);
            if (r != null && (news == null || r.optString("publishtime").compareTo(news.getJSONObject("info").optString("publishtime")) > 0)) {
                news = new JSONObject().put("type", kinds[k][0]).put("name", kinds[k][1] + r.optString(kinds[k][2]))
                        .put("info", Store.pick(r, "publishtime", "deliverycount", "settlementvolume", "settlementcount", "payvolume"));
            }
        }
        if (news != null) {
            e.put("lastnews", news);
        }
        req.ok("", e);
    }

    private static void delete(Request req, JSONObject o) throws Exception {
        if (o == null || "3".equals(o.optString("status"))) {
            req.refuse("订单不存在");
        } else {
            o.put("status", "3");
            req.ok("删除成功", null);
        }
    }

    /**
     * Totals of the user's contracts (a month range begintime..endtime "yyyy/MM" and company ids "{1,3}" narrow them)
     * and the companies traded with in contracts of that type, with their unread deliveries.
     */
    private static void matchIndex(Request req, Store s, JSONObject user) throws Exception {
        if (user == null) {
            req.refuse("请先登录");
            return;
        }
        String begin = req.param("begintime", "").replace('/', '-');
        String end = req.param("endtime", "").replace('/', '-');
        List<String> ids = new ArrayList<>();
        for (String id : req.param("companyids", "").replaceAll("[{}\\s]", "").split(",")) {
            if (!id.isEmpty()) {
                ids.add(id);
            }
        }
        List<JSONObject> all = visible(s, user, "orders", "");
        List<JSONObject> counted = new ArrayList<>();
        Map<String, Integer> companies = new LinkedHashMap<>();
        String own = "1".equals(user.optString("isadmin")) ? null : user.optString("companyid");
        for (JSONObject o : all) {
            String month = o.optString("createdtime").substring(0, 7);
            boolean inIds = ids.isEmpty() || ids.contains(o.optString("sellercompanyid")) || ids.contains(o.optString("buyercompanyid"));
            if (inRange(month, begin, end) && inIds) {
                counted.add(o);
            }
            if (req.param("type", "").equals(o.optString("matchtype"))) {
                int unread = RecordsArea.unread(RecordsArea.of(s, "deliveries", o.optString("id"), null));
                for (String c : new String[] {o.optString("sellercompanyid"), o.optString("buyercompanyid")}) {
                    if (!c.equals(own)) {
                        companies.merge(c, unread, Integer::sum);
                    }
                }
            }
        }
        JSONArray list = new JSONArray();
        for (Map.Entry<String, Integer> c : companies.entrySet()) {
            JSONObject company = s.find("companies", "id", c.getKey());
            list.put(new JSONObject().put("id", c.getKey()).put("shortname", company == null ? JSONObject.NULL : company.opt("shortname"))
                    .put("unreadcount", String.valueOf(c.getValue())));
        }
        req.ok("", totals(counted).put("companylist", list));
    }

    /** Whether a "yyyy-MM" month is within begin..end ("" leaves that end open). */
    private static boolean inRange(String month, String begin, String end) {
        return (begin.isEmpty() || month.compareTo(begin) >= 0) && (end.isEmpty() || month.compareTo(end) <= 0);
    }

    /**
     * One side's monthly statistics of an order: the months that have records (newest first) and the sums of the
     * deliveries, settlements and payments from statrdate to enddate ("yyyy-MM" or "yyyy/MM"); null where none.
     */
    private static void month(Request req, Store s, String updown) throws Exception {
        JSONObject order = s.find("orders", "id", req.param("orderid"));
        if (order == null) {
            req.refuse("订单不存在");
            return;
        }
        String begin = req.param("statrdate", "").replace('/', '-');
        String end = req.param("enddate", "").replace('/', '-');
        TreeSet<String> months = new TreeSet<>();
        List<List<JSONObject>> inRange = new ArrayList<>();
        for (String list : new String[] {"deliveries", "settlements", "payments"}) {
            List<JSONObject> records = RecordsArea.of(s, list, order.optString("id"), updown);
            List<JSONObject> picked = new ArrayList<>();
            for (JSONObject r : records) {
                String month = r.optString("publishtime").substring(0, 7);
                months.add(month.replace('-', '/'));
                if (inRange(month, begin, end)) {
                    picked.add(r);
                }
            }
            inRange.add(picked);
        }
        List<JSONObject> d = inRange.get(0);
        List<JSONObject> st = inRange.get(1);
        List<JSONObject> p = inRange.get(2);
        JSONObject e = new JSONObject().put("matchtype", order.opt("matchtype")).put("monthlist", new JSONArray(months.descendingSet()));
        e.put("delivery", new JSONObject().put("count", d.isEmpty() ? JSONObject.NULL : RecordsArea.sum(d, "deliverycount"))
                .put("carcount", (long) RecordsArea.sum(d, "carcount")).put("newdate", latest(d)));
        e.put("settlement", new JSONObject().put("count", st.isEmpty() ? JSONObject.NULL : RecordsArea.sum(st, "settlementcount"))
                .put("totalvolume", RecordsArea.sum(st, "totalvolume")).put("volume", RecordsArea.sum(st, "settlementvolume"))
                .put("transportvolume", RecordsArea.sum(st, "transportprice")).put("servicevolume", RecordsArea.sum(st, "serviceprice"))
                .put("newdate", latest(st)));
        e.put("payment", new JSONObject().put("volume", p.isEmpty() ? JSONObject.NULL : RecordsArea.sum(p, "payvolume"))
                .put("newdate", latest(p)));
        req.ok("", e);
    }
}
