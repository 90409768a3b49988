// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/order/delivery/*, pay/*, downpay/detail, settlement/*, downsettlement/detail: an order's deliveries, payments
// and settlements (updown "0" upstream, "1" downstream), newest first; opening a delivery marks it read.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class RecordsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String rest;
        if ((rest = req.tail("GET", "/api/order/delivery/list/")) != null) {
            String[] p = rest.split("-");
            JSONArray items = new JSONArray();
            List<JSONObject> deliveries = of(s, "deliveries", p[0], null);
            for (JSONObject d : deliveries) {
                items.put(Store.pick(d, "id", "deliverycount", "deliverymethodname", "deliverytime", "transporttype",
                        "carcount", "readstatus", "publishtime"));
            }
            JSONObject page = Store.page(items, num(p, 1), num(p, 2));
            // the order screen reads the page at the top level, the up/downstream screen inside entity
            req.json(new JSONObject().put("code", "1").put("message", "").put("pagelist", page)
                    .put("entity", new JSONObject().put("unreadcount", unread(deliveries)).put("pagelist", page)));
        } else if ((rest = req.tail("GET", "/api/order/delivery/detail/")) != null) {
            JSONObject d = s.find("deliveries", "id", rest);
            if (d == null) {
                req.refuse("发货单不存在");
                return true;
            }
            d.put("readstatus", "1");
            req.ok("", Store.pick(d, "deliverynumber", "publishtime", "deliverycount", "deliverybegindate", "deliveryenddate",
                    "deliverymethodname", "deliveryplace", "deliverior", "transporttype", "carcount", "remark", "sku", "bill"));
        } else if ((rest = req.tail("GET", "/api/order/delivery/relatelist/")) != null) {
            String[] p = rest.split("-");
            JSONArray items = new JSONArray();
            for (JSONObject d : Store.sorted(s.filter("deliveries", "settlementid", p[0]), "publishtime", true)) {
                items.put(Store.pick(d, "id", "publishtime", "deliverynumber", "deliverycount", "orderid"));
            }
            req.ok("", Store.page(items, num(p, 2), num(p, 3)));
        } else if ((rest = req.tail("GET", "/api/order/pay/list/")) != null) {
            list(req, "payments", rest, "id", "payvolume", "paymethodname", "paytime");
        } else if ((rest = req.tail("GET", "/api/order/settlement/list/")) != null) {
            list(req, "settlements", rest, "id", "settlementcount", "settlementvolume", "settlementtime");
        } else if ((rest = req.tail("GET", "/api/order/pay/detail/")) != null) {
            detail(req, "payments", rest, "sellercompanyid", PAY);
        } else if ((rest = req.tail("GET", "/api/order/downpay/detail/")) != null) {
            detail(req, "payments", rest, "buyercompanyid", PAY);
        } else if ((rest = req.tail("GET", "/api/order/settlement/detail/")) != null) {
            detail(req, "settlements", rest, "sellercompanyid", SETTLEMENT);
        } else if ((rest = req.tail("GET", "/api/order/downsettlement/detail/")) != null) {
            detail(req, "settlements", rest, "buyercompanyid", SETTLEMENT);
        } else {
            return false;
        }
        return true;
    }

    private static final String[] PAY = {"paynumber", "publishtime", "payvolume", "paymethodname", "payer", "remark",
        "payname", "paybank", "receivename", "receivebank", "bill"};
    private static final String[] SETTLEMENT = {"orderid", "settlementnumber", "publishtime", "settlementcount",
        "settlementprice", "totalvolume", "settlementvolume", "settlebegindate", "settleenddate", "settlementmethodname",
        "settlementor", "remark", "sku", "bill", "transportunitprice", "transportprice", "serviceprice"};

    /** Page of an order's records ("{orderId}-{page}-{pagesize}") with the given fields. */
    private static void list(Request req, String list, String rest, String... fields) throws Exception {
        String[] p = rest.split("-");
        JSONArray items = new JSONArray();
        for (JSONObject r : of(req.store, list, p[0], null)) {
            items.put(Store.pick(r, fields));
        }
        req.ok("", Store.page(items, num(p, 1), num(p, 2)));
    }

    /** One payment or settlement with the order's seller or buyer company id (the app shows bills to that company). */
    private static void detail(Request req, String list, String id, String company, String[] fields) throws Exception {
        JSONObject r = req.store.find(list, "id", id);
        if (r == null) {
            req.refuse("单据不存在");
            return;
        }
        JSONObject order = req.store.find("orders", "id", r.optString("orderid"));
        req.ok("", Store.pick(r, fields).put(company, order == null ? JSONObject.NULL : order.opt(company)));
    }

    /** The order's records of that list, newest first; updown null = both sides. */
    static List<JSONObject> of(Store s, String list, String orderId, String updown) {
        List<JSONObject> out = Store.sorted(s.filter(list, "orderid", orderId), "publishtime", true);
        if (updown != null) {
            out.removeIf(r -> !updown.equals(r.optString("updown")));
        }
        return out;
    }

    /** How many of the deliveries are unread (readstatus "0"). */
    static int unread(List<JSONObject> deliveries) {
        int n = 0;
        for (JSONObject d : deliveries) {
            n += "0".equals(d.optString("readstatus")) ? 1 : 0;
        }
        return n;
    }

    static double sum(List<JSONObject> records, String field) {
        double total = 0;
        for (JSONObject r : records) {
            total += r.optDouble(field, 0);
        }
        return total;
    }

    private static int num(String[] p, int i) {
        try {
            return Integer.parseInt(p[i]);
        } catch (RuntimeException e) {
            return 0;
        }
    }
}
