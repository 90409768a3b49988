// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/store/products/*: home (the hot listed buy requests and products), list/{type}-{districtid}-{categoryid}-
// {sort}-{page}-{pagesize} (listed products of a type in a trade area or province, of a coal type, sorted as the
// seed's sort record says), filterinfo / purchasefilterinfo (the sorts, provinces with their trade areas, coal
// types; each list's first entry, id "0", is "all"), detail (a product or buy request). Listed = status "1".
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

class ProductsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String user = req.userId();
        String rest;
        if (req.is("GET", "/api/store/products/home")) {
            JSONArray buy = new JSONArray();
            JSONArray sell = new JSONArray();
            for (JSONObject p : Store.sorted(s.filter("products", "hot", "1"), "publishtime", true)) {
                if ("1".equals(p.optString("status"))) {
                    if ("1".equals(p.optString("type"))) {
                        buy.put(Items.buy(s, p, user));
                    } else {
                        sell.put(Items.product(s, p, user));
                    }
                }
            }
            req.ok("", new JSONObject().put("buy", buy).put("sell", sell));
        } else if ((rest = req.tail("GET", "/api/store/products/list/")) != null) {
            String[] a = rest.split("-");
            if (a.length < 6) {
                req.refuse("参数错误");
                return true;
            }
            List<JSONObject> found = new ArrayList<>();
            JSONArray all = s.filter("products", "type", a[0]);
            for (int i = 0; i < all.length(); i++) {
                JSONObject p = all.getJSONObject(i);
                if ("1".equals(p.optString("status")) && inArea(s, p, a[1])
                        && (a[2].equals("0") || a[2].equals(p.optString("categoryid")))) {
                    found.add(p);
                }
            }
            JSONObject sort = s.find("1".equals(a[0]) ? "purchasesorts" : "sorts", "id", a[3]);
            if (sort != null && sort.has("field")) {
                found.sort(by(sort.optString("field"), "1".equals(sort.optString("desc"))));
            }
            JSONArray items = new JSONArray();
            for (JSONObject p : found) {
                items.put(Items.listing(s, p, user));
            }
            req.ok("", Store.page(items, Integer.parseInt(a[4]), Integer.parseInt(a[5])));
        } else if (req.is("GET", "/api/store/products/filterinfo")) {
            req.ok("", filters(s, "sorts"));
        } else if (req.is("GET", "/api/store/products/purchasefilterinfo")) {
            req.ok("", filters(s, "purchasesorts"));
        } else if (req.is("GET", "/api/store/products/detail")) {
            JSONObject p = s.find("products", "id", req.param("productId"));
            if (p == null) {
                req.refuse("信息不存在");
            } else {
                req.ok("", detail(s, p, user));
            }
        } else {
            return false;
        }
        return true;
    }

    /** "0" is every area; else the id of the trade area of the product's shop or of that area's province. */
    private static boolean inArea(Store s, JSONObject p, String area) {
        JSONObject store = s.find("stores", "id", p.optString("shopid"));
        JSONObject district = store == null ? null : s.find("districts", "id", store.optString("districtid"));
        return area.equals("0") || district != null
                && (area.equals(district.optString("id")) || area.equals(district.optString("provinceid")));
    }

    /** By a field, as numbers where both values are numbers, else as text. */
    private static Comparator<JSONObject> by(String field, boolean desc) {
        Comparator<JSONObject> c = (x, y) -> {
            double dx = x.optDouble(field, Double.NaN);
            double dy = y.optDouble(field, Double.NaN);
            return Double.isNaN(dx) || Double.isNaN(dy) ? x.optString(field).compareTo(y.optString(field))
                    : Double.compare(dx, dy);
        };
        return desc ? c.reversed() : c;
    }

    private static JSONObject filters(Store s, String sorts) throws Exception {
        JSONArray sort = new JSONArray();
        JSONArray rows = s.list(sorts);
        for (int i = 0; i < rows.length(); i++) {
            sort.put(Store.pick(rows.getJSONObject(i), "id", "name"));
        }
        JSONArray province = new JSONArray().put(new JSONObject().put("id", "0").put("name", "全部地区"));
        rows = s.list("provinces");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject pr = rows.getJSONObject(i);
            JSONArray district = new JSONArray();
            JSONArray ds = s.filter("districts", "provinceid", pr.optString("id"));
            for (int j = 0; j < ds.length(); j++) {
                district.put(Store.pick(ds.getJSONObject(j), "id", "name"));
            }
            province.put(Store.pick(pr, "id", "name").put("district", district));
        }
        JSONArray category = new JSONArray().put(new JSONObject().put("id", "0").put("name", "全部煤种"));
        rows = s.list("categories");
        for (int i = 0; i < rows.length(); i++) {
            category.put(Store.pick(rows.getJSONObject(i), "id", "name"));
        }
        return new JSONObject().put("sort", sort).put("province", province).put("category", category);
    }

    /** A product's or buy request's page: its shop and company, coal type, agent's phone, terms and quality rows. */
    private static JSONObject detail(Store s, JSONObject p, String user) throws Exception {
        boolean buy = "1".equals(p.optString("type"));
        JSONObject o = Store.pick(p, "shopid", "name", "settlementname", "paymentname", "addremark", "deliveryaddress",
                "deliverytypename");
        for (String k : buy ? new String[]{"purchasecount", "sellercount", "begintime", "endtime"} : new String[]{"price"}) {
            o.put(k, p.has(k) ? p.get(k) : JSONObject.NULL);
        }
        JSONObject store = s.find("stores", "id", p.optString("shopid"));
        JSONObject agent = s.find("agents", "id", p.optString("agentid"));
        o.put("companyid", store == null ? JSONObject.NULL : store.opt("companyid"));
        o.put("shopname", store == null ? JSONObject.NULL : store.opt("name"));
        o.put("categoryname", Items.categoryName(s, p));
        o.put("agentphone", agent == null ? JSONObject.NULL : agent.opt("phone"));
        o.put("isfollow", Items.followed(s, user, buy ? "1" : "0", p.optString("id")) ? "1" : "0");
        JSONArray sku = new JSONArray();
        JSONArray rows = p.optJSONArray("sku");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            sku.put(Store.pick(rows.getJSONObject(i), "attrgroupname", "attrname", "attrvalue"));
        }
        return o.put("viewproductsku", sku);
    }
}
