// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/news/*: home (headlines: the articles marked home, newest first, with the server's time as nowtime).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        if (req.is("GET", "/api/news/home")) {
            String now = s.now();
            JSONArray out = new JSONArray();
            for (JSONObject n : Store.sorted(s.filter("news", "home", "1"), "publishtime", true)) {
                out.put(Store.pick(n, "id", "hasdetail", "publishtime", "title").put("nowtime", now));
            }
            req.ok("", out);
        } else {
            return false;
        }
        return true;
    }
}
