// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/ads/*: get (the ads of an AdType at a Position).
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class AdsArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        if (req.is("GET", "/api/ads/get")) {
            JSONArray out = new JSONArray();
            JSONArray ads = req.store.list("ads");
            for (int i = 0; i < ads.length(); i++) {
                JSONObject ad = ads.getJSONObject(i);
                if (ad.optString("adtype").equals(req.param("AdType", "0"))
                        && ad.optString("position").equals(req.param("Position", "0"))) {
                    out.put(Store.pick(ad, "id", "jumptype", "imagepath", "url"));
                }
            }
            req.ok("", out);
        } else {
            return false;
        }
        return true;
    }
}
