// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/news/*: home (headlines: the articles marked home, newest first, with the server's time as nowtime),
// list/{page}-{pagesize} (newest first), detail/{id}.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class NewsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String tail;
        if (req.is("GET", "/api/news/home")) {
            String now = s.now();
            JSONArray out = new JSONArray();
            for (JSONObject n : Store.sorted(s.filter("news", "home", "1"), "publishtime", true)) {
                out.put(Store.pick(n, "id", "hasdetail", "publishtime", "title").put("nowtime", now));
            }
            req.ok("", out);
        } else if ((tail = req.tail("GET", "/api/news/list/")) != null) {
            String[] p = tail.split("-");
            JSONArray out = new JSONArray();
            for (JSONObject n : Store.sorted(s.list("news"), "publishtime", true)) {
                out.put(Items.news(s, n, req.userId()));
            }
            req.ok("", Store.page(out, Integer.parseInt(p[0]), Integer.parseInt(p[1])));
        } else if ((tail = req.tail("GET", "/api/news/detail/")) != null) {
            JSONObject n = s.find("news", "id", tail);
            if (n == null) {
                req.refuse("资讯不存在");
            } else {
                req.ok("", Store.pick(n, "title", "publishtime", "intro", "previewpic", "content", "videourl")
                        .put("isfollow", Items.followed(s, req.userId(), "4", tail) ? "1" : "0"));
            }
        } else {
            return false;
        }
        return true;
    }
}
