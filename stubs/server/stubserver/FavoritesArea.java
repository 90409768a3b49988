// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/favorites/*: set, unset, isfollow and list, kept per user (the Authorization header's user) in the
// "favorites" list, newest last.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class FavoritesArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String user = req.userId();
        String type = req.param("Type", "");
        String objectId = req.param("ObjectId", "");
        if (req.is("POST", "/api/favorites/set")) {
            if (user == null) {
                req.refuse("请先登录");
            } else if (Items.of(s, type, objectId, user) == null) {
                req.refuse("收藏的内容不存在");
            } else {
                if (Items.favourite(s, user, type, objectId) < 0) {
                    s.list("favorites").put(new JSONObject().put("userid", user).put("type", type).put("objectid", objectId));
                }
                req.ok("收藏成功", null);
            }
        } else if (req.is("POST", "/api/favorites/unset")) {
            int i = user == null ? -1 : Items.favourite(s, user, type, objectId);
            if (user == null) {
                req.refuse("请先登录");
            } else if (i < 0) {
                req.refuse("未收藏");
            } else {
                s.list("favorites").remove(i);
                req.ok("取消收藏成功", null);
            }
        } else if (req.is("POST", "/api/favorites/isfollow")) {
            req.ok("", Items.followed(s, user, type, objectId));
        } else if (req.is("GET", "/api/favorites/list")) {
            String owner = req.param("UserId", user);
            if (user == null || !user.equals(owner)) {
                req.refuse("请先登录");
                return true;
            }
            JSONArray items = new JSONArray();
            JSONArray favs = s.list("favorites");
            for (int i = favs.length() - 1; i >= 0; i--) {
                JSONObject f = favs.getJSONObject(i);
                if (f.optString("userid").equals(user) && f.optString("type").equals(type)) {
                    JSONObject item = Items.of(s, type, f.optString("objectid"), user);
                    if (item != null) {
                        items.put(item);
                    }
                }
            }
            req.ok("", Store.page(items, req.intParam("PageIndex", 1), req.intParam("PageSize", 10)));
        } else {
            return false;
        }
        return true;
    }
}
