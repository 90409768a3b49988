// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/version/*: latest Android app version.
package stubserver;

class VersionArea implements Area {
    @Override
    public boolean handle(Request req) throws Exception {
        if (req.is("GET", "/api/version/android")) {
            req.ok("", req.store.data.optJSONObject("version"));
        } else {
            return false;
        }
        return true;
    }
}
