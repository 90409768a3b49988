// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/company/*: info (certified company of a user), detail (a company's description and videos).
package stubserver;

import org.json.JSONObject;

class CompanyArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        if (req.is("GET", "/api/company/info")) {
            JSONObject c = req.store.find("companies", "id", req.param("companyId"));
            if (c == null || !"1".equals(c.optString("certified"))) {
                req.ok("企业未认证", null);
            } else {
                req.ok("", Store.pick(c, "name", "logo", "jointime", "place"));
            }
        } else if (req.is("GET", "/api/company/detail")) {
            JSONObject c = req.store.find("companies", "id", req.param("companyId"));
            if (c == null) {
                req.refuse("企业不存在");
            } else {
                req.ok("", Store.pick(c, "id", "name", "place", "jointime", "logo", "about", "videolist"));
            }
        } else {
            return false;
        }
        return true;
    }
}
