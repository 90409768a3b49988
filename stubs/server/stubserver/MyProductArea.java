// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/my/product/* (the user's own listings): condition/{type} (the publish form: the categories and their
// attributes), list/{type}-{page}-{size} (the user's products of that type: status "1" listed, "0" waiting / off
// shelf), publiclist/{type}-{page}-{size} (the user's submissions in "publics": "0" in review, "1" rejected),
// public (a new submission, or with Id the edit of a listing), up/{id}, down/{id}, del/{id}, delpublic/{id}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

class MyProductArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String user = req.userId();
        String rest;
        if (req.tail("GET", "/api/my/product/condition/") != null) {
            // the sale and the purchase forms share the categories
            JSONArray categorys = new JSONArray();
            JSONArray all = s.list("categories");
            for (int i = 0; i < all.length(); i++) {
                categorys.put(Store.pick(all.getJSONObject(i), "id", "name", "attributes"));
            }
            req.ok("", new JSONObject().put("categorys", categorys));
            return true;
        }
        if (!req.lpath.startsWith("/api/my/product/")) {
            return false;
        }
        if (user == null) {
            req.refuse("请先登录");
        } else if ((rest = req.tail("GET", "/api/my/product/list/")) != null) {
            String[] p = rest.split("-");
            JSONArray items = new JSONArray();
            for (JSONObject o : Store.sorted(mine(s, "products", user, p[0]), "publishtime", true)) {
                JSONObject item = Store.pick(o, "id", "name", "0".equals(p[0]) ? "price" : "purchasecount", "status");
                item.put("createdtime", o.opt("publishtime")).put("categoryname", Items.categoryName(s, o));
                JSONArray sku = new JSONArray();
                JSONArray rows = o.optJSONArray("sku");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    sku.put(Store.pick(rows.getJSONObject(i), "ismajor", "attrname", "attrvalue"));
                }
                items.put(item.put("productsku", sku));
            }
            req.ok("", Store.page(items, Integer.parseInt(p[1]), Integer.parseInt(p[2])));
        } else if ((rest = req.tail("GET", "/api/my/product/publiclist/")) != null) {
            String[] p = rest.split("-");
            JSONArray items = new JSONArray();
            for (JSONObject o : Store.sorted(mine(s, "publics", user, p[0]), "createdtime", true)) {
                JSONObject item = Store.pick(o, "id", "name", "0".equals(p[0]) ? "price" : "quantity", "status", "createdtime");
                item.put("categoryname", Items.categoryName(s, o));
                JSONArray sku = new JSONArray();
                JSONArray rows = o.optJSONArray("attrs");
                for (int i = 0; rows != null && i < rows.length(); i++) {
                    sku.put(Store.pick(rows.getJSONObject(i), "ismajor", "name", "value"));
                }
                items.put(item.put("productsku", sku));
            }
            req.ok("", Store.page(items, Integer.parseInt(p[1]), Integer.parseInt(p[2])));
        } else if (req.is("POST", "/api/my/product/public")) {
            publish(req, s, user);
        } else if ((rest = req.tail("POST", "/api/my/product/up/")) != null) {
            setStatus(req, own(s, "products", rest, user), "1", "上架成功");
        } else if ((rest = req.tail("POST", "/api/my/product/down/")) != null) {
            setStatus(req, own(s, "products", rest, user), "0", "下架成功");
        } else if ((rest = req.tail("POST", "/api/my/product/del/")) != null) {
            remove(req, s, "products", own(s, "products", rest, user));
        } else if ((rest = req.tail("POST", "/api/my/product/delpublic/")) != null) {
            remove(req, s, "publics", own(s, "publics", rest, user));
        } else {
            return false;
        }
        return true;
    }

    /** The user's records of that type in the list. */
    private static JSONArray mine(Store s, String list, String user, String type) {
        JSONArray out = new JSONArray();
        JSONArray all = s.filter(list, "userid", user);
        for (int i = 0; i < all.length(); i++) {
            if (type.equals(all.optJSONObject(i).optString("type"))) {
                out.put(all.optJSONObject(i));
            }
        }
        return out;
    }

    /** The record of that id in the list if it is the user's, else null. */
    private static JSONObject own(Store s, String list, String id, String user) {
        JSONObject o = s.find(list, "id", id);
        return o != null && user.equals(o.optString("userid")) ? o : null;
    }

    private static void setStatus(Request req, JSONObject p, String status, String message) throws Exception {
        if (p == null) {
            req.refuse("商品不存在");
        } else {
            p.put("status", status);
            req.ok(message, null);
        }
    }

    private static void remove(Request req, Store s, String list, JSONObject o) throws Exception {
        JSONArray all = s.list(list);
        for (int i = 0; o != null && i < all.length(); i++) {
            if (all.get(i) == o) {
                all.remove(i);
                req.ok("删除成功", null);
                return;
            }
        }
        req.refuse("商品不存在");
    }

    /**
     * A new submission goes to "publics" in review; with Id it is the edit of one of the user's listings,
     * saved into that product (price or quantity, delivery place, category and quality values).
     */
    private static void publish(Request req, Store s, String user) throws Exception {
        String id = req.param("Id");
        JSONObject product = own(s, "products", id, user);
        JSONObject category = s.find("categories", "id", req.param("CategoryId"));
        String place = req.param("deliveryaddress", "");
        if (id != null && product == null) {
            req.refuse("商品不存在");
        } else if (category == null && product == null) {
            req.refuse("请选择煤种");
        } else if (place.isEmpty()) {
            req.refuse("请输入交货地点");
        } else if (product != null) {
            if (category != null) {
                product.put("categoryid", category.optString("id"));
            }
            product.put("deliveryaddress", place);
            if ("1".equals(product.optString("type"))) {
                product.put("purchasecount", number(req.param("Quantity")));
            } else {
                product.put("price", number(req.param("Price")));
            }
            JSONArray sku = new JSONArray();
            for (JSONObject a : attributes(req)) {
                sku.put(new JSONObject().put("attrgroupname", a.opt("attributegroupname")).put("attrname", a.opt("name"))
                        .put("attrvalue", a.opt("value")).put("ismajor", a.opt("ismajor")));
            }
            product.put("sku", sku);
            req.ok("保存成功", null);
        } else {
            String type = req.param("Type", "0");
            JSONObject rec = new JSONObject().put("userid", user).put("type", type)
                    .put("categoryid", category.optString("id")).put("name", req.param("Name", category.optString("name")))
                    .put("price", "0".equals(type) ? number(req.param("Price")) : JSONObject.NULL)
                    .put("quantity", "0".equals(type) ? JSONObject.NULL : number(req.param("Quantity")))
                    .put("status", "0").put("createdtime", s.now())
                    .put("deliveryaddress", place).put("contact", req.param("Contact")).put("phone", req.param("Phone"))
                    .put("attrs", new JSONArray(attributes(req)));
            s.add("publics", rec);
            req.ok("发布成功，请等待审核", null);
        }
    }

    /**
     * The form's UserPublicOtherInfo[i].* values that are filled in, as the seed's "attrs" records; as in the
     * seed, the values of the quality group (attributegroupid "1") are the major ones that the lists show.
     */
    private static List<JSONObject> attributes(Request req) throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; req.param("UserPublicOtherInfo[" + i + "].AttributeId") != null; i++) {
            String k = "UserPublicOtherInfo[" + i + "].";
            String group = req.param(k + "AttributeGroupId");
            if (req.param(k + "Value", "").isEmpty()) {
                continue;
            }
            out.add(new JSONObject().put("attributeid", req.param(k + "AttributeId")).put("name", req.param(k + "Name"))
                    .put("value", req.param(k + "Value")).put("attributegroupid", group)
                    .put("attributegroupname", req.param(k + "AttributeGroupName")).put("ismajor", "1".equals(group) ? "1" : "0"));
        }
        return out;
    }

    private static Object number(String text) {
        try {
            return Double.parseDouble(text);
        } catch (Exception e) {
            return JSONObject.NULL;
        }
    }
}
