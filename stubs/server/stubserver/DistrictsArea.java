// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/districts/* (the trade areas): byhot, list/page (paged), get (an area with its service point).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class DistrictsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        if (req.is("GET", "/api/districts/byhot")) {
            JSONArray hot = items(s, s.filter("districts", "hot", "1"));
            boolean more = hot.length() < s.list("districts").length();
            req.ok("", new JSONObject().put("showmore", String.valueOf(more)).put("list", hot));
        } else if (req.is("GET", "/api/districts/list/page")) {
            JSONArray all = items(s, s.list("districts"));
            req.ok("", Store.page(all, req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else if (req.is("GET", "/api/districts/get")) {
            JSONObject d = s.find("districts", "id", req.param("districtId"));
            if (d == null) {
                req.refuse("交易区不存在");
                return true;
            }
            JSONObject point = d.optJSONObject("servicepoint");
            JSONObject o = point == null ? new JSONObject().put("name", JSONObject.NULL)
                    : Store.pick(point, "name", "address", "cantact", "tel");
            req.ok("", o.put("dictname", d.opt("name")));
        } else {
            return false;
        }
        return true;
    }

    /** DistrictItem: id, name, code, province (its name), intro. */
    private static JSONArray items(Store s, JSONArray districts) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < districts.length(); i++) {
            JSONObject d = districts.getJSONObject(i);
            JSONObject province = s.find("provinces", "id", d.optString("provinceid"));
            out.put(Store.pick(d, "id", "name", "code", "intro")
                    .put("province", province == null ? JSONObject.NULL : province.opt("name")));
        }
        return out;
    }
}
