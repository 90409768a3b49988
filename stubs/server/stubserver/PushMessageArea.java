// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/pushmessage/*: detaillatest and list/{page}-{pagesize} (the user's order follow-up messages, newest first).
// A push message belongs to one user; status "0" = unread. Listing a page marks its messages read.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class PushMessageArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String user = req.userId();
        String tail = req.tail("GET", "/api/pushmessage/list/");
        if (!req.is("GET", "/api/pushmessage/detaillatest") && tail == null) {
            return false;
        }
        if (user == null) {
            req.refuse("请先登录");
            return true;
        }
        JSONArray mine = new JSONArray(Store.sorted(s.filter("pushmessages", "userid", user), "sendtime", true));
        if (tail == null) {
            req.ok("", mine.length() == 0 ? null : Store.pick(mine.getJSONObject(0), "id", "status", "content", "sendtime"));
            return true;
        }
        String[] p = tail.split("-");
        JSONObject page = Store.page(mine, Integer.parseInt(p[0]), Integer.parseInt(p[1]));
        JSONArray shown = page.getJSONArray("items");
        JSONArray items = new JSONArray();
        for (int i = 0; i < shown.length(); i++) {
            JSONObject m = shown.getJSONObject(i);
            items.put(Store.pick(m, "objectid", "status", "content", "sendtime", "title", "jumptype"));
            m.put("status", "1");
        }
        req.ok("", new JSONObject().put("pushmessagepagelist", page.put("items", items)));
        return true;
    }
}
