// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// The list-item shapes that several endpoints share, built from the stored records, with the asking user's
// favourite mark (isfollow) where the shape has one. Types as in seed.json: 0 product, 1 buy request, 2 store,
// 3 agent, 4 news.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Items {
    /** Seed list that holds the objects of each favourite type. */
    static final String[] LISTS = {"products", "products", "stores", "agents", "news"};

    private Items() {
    }

    static boolean followed(Store s, String userId, String type, String objectId) {
        return userId != null && favourite(s, userId, type, objectId) >= 0;
    }

    /** Index of the user's favourite record in the favourites list, or -1. */
    static int favourite(Store s, String userId, String type, String objectId) {
        JSONArray favs = s.list("favorites");
        for (int i = 0; i < favs.length(); i++) {
            JSONObject f = favs.optJSONObject(i);
            if (f != null && f.optString("userid").equals(userId) && f.optString("type").equals(type)
                    && f.optString("objectid").equals(objectId)) {
                return i;
            }
        }
        return -1;
    }

    /** Sell product: ProductItem. */
    static JSONObject product(Store s, JSONObject p, String userId) throws JSONException {
        JSONObject o = Store.pick(p, "id", "name", "price", "publishtime");
        shop(s, p, o);
        o.put("isfollow", followed(s, userId, "0", p.optString("id")) ? "1" : "0");
        JSONArray sku = new JSONArray();
        JSONArray rows = p.optJSONArray("sku");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            sku.put(Store.pick(rows.getJSONObject(i), "ismajor", "attrname", "attrvalue"));
        }
        o.put("productsku", sku);
        return o;
    }

    /** Buy request: BuyItem. */
    static JSONObject buy(Store s, JSONObject p, String userId) throws JSONException {
        JSONObject o = Store.pick(p, "id", "name", "sellercount", "purchasecount", "publishtime", "begintime", "endtime");
        JSONObject store = shop(s, p, o);
        o.put("logo", store == null ? JSONObject.NULL : store.opt("logo"));
        o.put("categoryname", categoryName(s, p));
        o.put("isfollow", followed(s, userId, "1", p.optString("id")) ? "1" : "0");
        return o;
    }

    /** A product or buy request as its list item: BuyItem for type "1", else ProductItem. */
    static JSONObject listing(Store s, JSONObject p, String userId) throws JSONException {
        return "1".equals(p.optString("type")) ? buy(s, p, userId) : product(s, p, userId);
    }

    /** Name of the record's coal type (categoryid), or JSON null. */
    static Object categoryName(Store s, JSONObject record) {
        JSONObject c = s.find("categories", "id", record.optString("categoryid"));
        return c == null ? JSONObject.NULL : c.opt("name");
    }

    /** Puts the product's shop name and trade area (dictid, dictname) into o; returns the store record. */
    private static JSONObject shop(Store s, JSONObject p, JSONObject o) throws JSONException {
        JSONObject store = s.find("stores", "id", p.optString("shopid"));
        JSONObject district = store == null ? null : s.find("districts", "id", store.optString("districtid"));
        o.put("shopname", store == null ? JSONObject.NULL : store.opt("name"));
        o.put("dictid", district == null ? JSONObject.NULL : district.opt("id"));
        o.put("dictname", district == null ? JSONObject.NULL : district.opt("name"));
        return store;
    }

    /** Store (company shop): StoreItem, with its area under both key pairs the app reads. */
    static JSONObject store(Store s, JSONObject st, String userId) throws JSONException {
        JSONObject o = Store.pick(st, "id", "companyid", "name", "shortname", "logo", "companylogo", "shoptype");
        JSONObject district = s.find("districts", "id", st.optString("districtid"));
        JSONObject province = district == null ? null : s.find("provinces", "id", district.optString("provinceid"));
        Object dname = district == null ? JSONObject.NULL : district.opt("name");
        Object pname = province == null ? JSONObject.NULL : province.opt("name");
        o.put("dictname", dname).put("districtname", dname).put("dictprovince", pname).put("province", pname);
        o.put("isfollow", followed(s, userId, "2", st.optString("id")) ? "1" : "0");
        return o;
    }

    /** Agent: AgentListItem, with the agent lists' figures and shops (shoplist: shopid, shopname). */
    static JSONObject agent(Store s, JSONObject a) throws JSONException {
        JSONObject o = Store.pick(a, "id", "name", "introduction", "headimg", "phone", "prize", "position",
                "matchdeliverycount", "tradecount", "tradedeliverycount");
        JSONArray shops = new JSONArray();
        JSONArray ids = a.optJSONArray("shopids");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject st = s.find("stores", "id", ids.optString(i));
            if (st != null) {
                shops.put(new JSONObject().put("shopid", st.opt("id")).put("shopname", st.opt("name")));
            }
        }
        o.put("shoplist", shops);
        return o;
    }

    /** News article: NewsItem (its id also as newsid, the key of the favourites list). */
    static JSONObject news(Store s, JSONObject n, String userId) throws JSONException {
        JSONObject o = Store.pick(n, "id", "title", "previewpic", "intro", "videourl", "publishtime", "hasdetail");
        o.put("newsid", n.opt("id"));
        o.put("isfollow", followed(s, userId, "4", n.optString("id")) ? "1" : "0");
        return o;
    }

    /** The item shape of a favourite of that type, or null when the object is gone. */
    static JSONObject of(Store s, String type, String objectId, String userId) throws JSONException {
        int t;
        try {
            t = Integer.parseInt(type);
        } catch (NumberFormatException e) {
            return null;
        }
        if (t < 0 || t >= LISTS.length) {
            return null;
        }
        JSONObject rec = s.find(LISTS[t], "id", objectId);
        if (rec == null || (t < 2 && !String.valueOf(t).equals(rec.optString("type")))) {
            return null;
        }
        switch (t) {
            case 0:
            case 1:
                return listing(s, rec, userId);
            case 2:
                return store(s, rec, userId);
            case 3:
                return agent(s, rec);
            default:
                return news(s, rec, userId);
        }
    }
}
