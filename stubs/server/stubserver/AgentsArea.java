// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/agents/*: bytopfind (the hot agents), list and list/bydistrictid (paged), bydistrictid, get (one agent).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class AgentsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        if (req.is("GET", "/api/agents/bytopfind")) {
            req.ok("", items(s, s.filter("agents", "hot", "1")));
        } else if (req.is("GET", "/api/agents/list")) {
            req.ok("", Store.page(items(s, s.list("agents")), req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else if (req.is("GET", "/api/agents/list/bydistrictid")) {
            JSONArray all = items(s, inDistrict(s, req.param("DistrictId")));
            req.ok("", Store.page(all, req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else if (req.is("GET", "/api/agents/bydistrictid")) {
            req.ok("", items(s, inDistrict(s, req.param("districtId"))));
        } else if (req.is("GET", "/api/agents/get")) {
            JSONObject a = s.find("agents", "id", req.param("AgentId"));
            if (a == null) {
                req.refuse("经纪人不存在");
                return true;
            }
            JSONObject o = Items.agent(s, a).put("companyname", a.opt("companyname")).put("jointime", a.opt("jointime"));
            JSONArray dicts = new JSONArray();
            JSONArray ids = a.optJSONArray("districtids");
            for (int i = 0; ids != null && i < ids.length(); i++) {
                JSONObject d = s.find("districts", "id", ids.optString(i));
                if (d != null) {
                    dicts.put(new JSONObject().put("dictname", d.opt("name")));
                }
            }
            req.ok("", o.put("dictlist", dicts));
        } else {
            return false;
        }
        return true;
    }

    /** The agents serving that trade area. */
    private static JSONArray inDistrict(Store s, String districtId) {
        JSONArray out = new JSONArray();
        JSONArray all = s.list("agents");
        for (int i = 0; i < all.length(); i++) {
            JSONArray ids = all.optJSONObject(i).optJSONArray("districtids");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                if (ids.optString(j).equals(districtId)) {
                    out.put(all.optJSONObject(i));
                    break;
                }
            }
        }
        return out;
    }

    private static JSONArray items(Store s, JSONArray agents) throws Exception {
        JSONArray out = new JSONArray();
        for (int i = 0; i < agents.length(); i++) {
            out.put(Items.agent(s, agents.getJSONObject(i)));
        }
        return out;
    }
}
