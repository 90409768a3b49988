// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/notice/*: unread (the user's unread system notices and push messages), list/{page}-{pagesize} (system
// notices, newest first). System notices are for everyone; a notice's "readby" lists the users who have read it
// (listing a page reads its notices); a push message belongs to one user, status "0" = unread.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class NoticeArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String user = req.userId();
        String tail;
        if (req.is("GET", "/api/notice/unread")) {
            if (user == null) {
                req.refuse("请先登录");
                return true;
            }
            int notices = 0;
            JSONArray all = s.list("notices");
            for (int i = 0; i < all.length(); i++) {
                if (!readBy(all.getJSONObject(i), user)) {
                    notices++;
                }
            }
            int pushes = 0;
            JSONArray mine = s.filter("pushmessages", "userid", user);
            for (int i = 0; i < mine.length(); i++) {
                if ("0".equals(mine.getJSONObject(i).optString("status"))) {
                    pushes++;
                }
            }
            req.ok("", new JSONObject().put("unreadnoticecount", notices).put("unreadpushcount", pushes));
        } else if ((tail = req.tail("GET", "/api/notice/list/")) != null) {
            if (user == null) {
                req.refuse("请先登录");
                return true;
            }
            String[] p = tail.split("-");
            JSONObject page = Store.page(new JSONArray(Store.sorted(s.list("notices"), "sendtime", true)),
                    Integer.parseInt(p[0]), Integer.parseInt(p[1]));
            JSONArray shown = page.getJSONArray("items");
            JSONArray items = new JSONArray();
            for (int i = 0; i < shown.length(); i++) {
                JSONObject n = shown.getJSONObject(i);
                items.put(Store.pick(n, "id", "content", "sendtime", "title").put("status", readBy(n, user) ? "1" : "0"));
                if (!readBy(n, user)) {
                    n.put("readby", (n.has("readby") ? n.getJSONArray("readby") : new JSONArray()).put(user));
                }
            }
            req.ok("", new JSONObject().put("noticepagelist", page.put("items", items)));
        } else {
            return false;
        }
        return true;
    }

    static boolean readBy(JSONObject notice, String user) {
        JSONArray readers = notice.optJSONArray("readby");
        for (int i = 0; readers != null && i < readers.length(); i++) {
            if (user.equals(readers.optString(i))) {
                return true;
            }
        }
        return false;
    }
}
