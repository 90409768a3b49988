// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/store/* (the company shops): detail/{id}.
package stubserver;

import org.json.JSONObject;

class ShopsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        String id;
        if ((id = req.tail("GET", "/api/store/detail/")) != null) {
            JSONObject store = s.find("stores", "id", id);
            if (store == null) {
                req.refuse("店铺不存在");
            } else {
                req.ok("", Items.store(s, store, req.userId()));
            }
        } else {
            return false;
        }
        return true;
    }
}
