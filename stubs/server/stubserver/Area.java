// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// One implementation per API area (users, company, ...); BackendServer asks each in turn.
package stubserver;

interface Area {
    /** Answers the request and returns true if the path belongs to this area, else returns false. */
    boolean handle(Request req) throws Exception;
}
