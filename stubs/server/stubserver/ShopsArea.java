// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/store/* (the company shops): detail/{id}, byhot, list (paged, by area), native/{districtId}; the listings of
// an agent, a shop and a trade area: products/byagentid, byshopid, districttop/{districtId}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.List;

class ShopsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String id;
        if ((id = req.tail("GET", "/api/store/detail/")) != null) {
            JSONObject store = s.find("stores", "id", id);
            if (store == null) {
                req.refuse("店铺不存在");
            } else {
                req.ok("", Items.store(s, store, req.userId()));
            }
        } else if (req.is("GET", "/api/store/byhot")) {
            req.ok("", stores(s, s.filter("stores", "hot", "1")));
        } else if (req.is("GET", "/api/store/list")) {
            String district = req.param("districtId", "0");
            JSONArray all = stores(s, district.equals("0") ? s.list("stores") : s.filter("stores", "districtid", district));
            req.ok("", Store.page(all, req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else if ((id = req.tail("GET", "/api/store/native/")) != null) {
            req.ok("", stores(s, s.filter("stores", "districtid", id)));
        } else if (req.is("GET", "/api/store/products/byagentid")) {
            JSONArray all = listings(s, "agentid", req.param("AgentId"), req.param("Type", ""), req.userId());
            req.ok("", Store.page(all, req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else if (req.is("GET", "/api/store/products/byshopid")) {
            JSONArray all = listings(s, "shopid", req.param("ShopId"), req.param("Type", ""), req.userId());
            req.ok("", Store.page(all, req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else if ((id = req.tail("GET", "/api/store/products/districttop/")) != null) {
            JSONObject top = new JSONObject().put("sell", JSONObject.NULL).put("buy", JSONObject.NULL);
            // the area's newest listing of each type
            for (JSONObject p : Store.sorted(s.filter("products", "status", "1"), "publishtime", true)) {
                JSONObject shop = s.find("stores", "id", p.optString("shopid"));
                String key = p.optString("type").equals("0") ? "sell" : "buy";
                if (shop != null && shop.optString("districtid").equals(id) && top.isNull(key)) {
                    top.put(key, Items.listing(s, p, req.userId()));
                }
            }
            req.ok("", top);
        } else {
            return false;
        }
        return true;
    }

    /** The stores as StoreItems. */
    private static JSONArray stores(Store s, JSONArray records) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < records.length(); i++) {
            out.put(Items.store(s, records.getJSONObject(i), null));
        }
        return out;
    }

    /** Listed products ("1" status) of one type whose field (agentid / shopid) is value, newest first. */
    private static JSONArray listings(Store s, String field, String value, String type, String userId) throws Exception {
        JSONArray out = new JSONArray();
        List<JSONObject> all = Store.sorted(s.filter("products", field, value), "publishtime", true);
        for (JSONObject p : all) {
            if (p.optString("type").equals(type) && p.optString("status").equals("1")) {
                out.put(Items.listing(s, p, userId));
            }
        }
        return out;
    }
}
