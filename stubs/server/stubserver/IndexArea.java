// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/IndexNo/* (the price index): getindexnolist (newest first), articlelist/{page}-{pagesize}, getarticlebyid/{id}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class IndexArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String tail;
        if (req.is("GET", "/api/indexno/getindexnolist")) {
            JSONArray out = new JSONArray();
            for (JSONObject n : Store.sorted(s.list("indexno"), "indexdate", true)) {
                out.put(Store.pick(n, "id", "indexno", "indexdate"));
            }
            req.ok("", out);
        } else if ((tail = req.tail("GET", "/api/indexno/articlelist/")) != null) {
            String[] p = tail.split("-");
            JSONArray out = new JSONArray();
            for (JSONObject a : Store.sorted(s.list("articles"), "indexdate", true)) {
                out.put(Store.pick(a, "id", "title", "indexdate"));
            }
            req.ok("", Store.page(out, Integer.parseInt(p[0]), Integer.parseInt(p[1])));
        } else if ((tail = req.tail("GET", "/api/indexno/getarticlebyid/")) != null) {
            JSONObject a = s.find("articles", "id", tail);
            if (a == null) {
                req.refuse("文章不存在");
            } else {
                req.ok("", Store.pick(a, "title", "content"));
            }
        } else {
            return false;
        }
        return true;
    }
}
