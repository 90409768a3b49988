// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// One parsed request: normalised path, case-insensitive query/form/multipart parameters, reply helpers.
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Request {
    final HttpExchange ex;
    final Store store;
    final String method;
    /** Path with double slashes collapsed and no trailing slash, original case. */
    final String path;
    /** Lower-case form of path, used for routing. */
    final String lpath;
    final String host;
    private final Map<String, String> params = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    int status;

    Request(HttpExchange ex, Store store) throws IOException {
        this.ex = ex;
        this.store = store;
        method = ex.getRequestMethod().toUpperCase();
        String p = ex.getRequestURI().getRawPath().replaceAll("/+", "/");
        if (p.length() > 1 && p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        path = decode(p);
        lpath = path.toLowerCase();
        String h = ex.getRequestHeaders().getFirst("Host");
        host = h == null ? "" : h.toLowerCase();
        parseForm(ex.getRequestURI().getRawQuery());
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type);
        } else if (body.length > 0) {
            parseForm(new String(body, StandardCharsets.UTF_8));
        }
    }

    /** Query or form parameter, name matched case-insensitively; null when absent. */
    String param(String name) {
        return params.get(name.toLowerCase());
    }

    String param(String name, String def) {
        String v = param(name);
        return v == null ? def : v;
    }

    int intParam(String name, int def) {
        try {
            return Integer.parseInt(param(name, "").trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Bytes of a multipart file part, or null. */
    byte[] file(String name) {
        return files.get(name.toLowerCase());
    }

    String header(String name) {
        return ex.getRequestHeaders().getFirst(name);
    }

    /** Id of the user whose auth key is in the Authorization header, or null (anonymous). */
    String userId() {
        String key = header("Authorization");
        return key == null ? null : store.tokens.get(key.trim());
    }

    boolean is(String m, String p) {
        return method.equals(m) && lpath.equals(p);
    }

    /** Rest of the path after prefix (original case), or null when the path does not start with it. */
    String tail(String m, String prefix) {
        return method.equals(m) && lpath.startsWith(prefix) && lpath.length() > prefix.length()
                ? path.substring(prefix.length()) : null;
    }

    void setHeader(String name, String value) {
        ex.getResponseHeaders().add(name, value);
    }

    /** code "1" reply with the given entity (JSONObject, JSONArray, String, number, boolean or null). */
    void ok(String message, Object entity) throws IOException {
        reply("1", message, entity);
    }

    /** code "0" refusal with a message (HTTP 200). */
    void refuse(String message) throws IOException {
        reply("0", message, null);
    }

    void reply(String code, String message, Object entity) throws IOException {
        JSONObject o = new JSONObject();
        try {
            o.put("code", code);
            o.put("message", message);
            o.put("entity", entity == null ? JSONObject.NULL : entity);
        } catch (Exception e) {
            throw new IOException(e);
        }
        json(o);
    }

    void json(JSONObject o) throws IOException {
        send(200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    void send(int code, String type, byte[] body) throws IOException {
        status = code;
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    private void parseForm(String s) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            if (!k.isEmpty()) {
                params.put(decode(k).toLowerCase(), decode(v));
            }
        }
    }

    private void parseMultipart(byte[] body, String type) {
        int b = type.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = type.substring(b + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 keeps one char per byte, so indexes into the string are indexes into the bytes
        String all = new String(body, StandardCharsets.ISO_8859_1);
        String delim = "--" + boundary;
        int pos = all.indexOf(delim);
        while (pos >= 0) {
            int start = pos + delim.length();
            if (all.startsWith("--", start)) {
                break;
            }
            int next = all.indexOf("\r\n" + delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = all.indexOf("\r\n\r\n", start);
            if (headEnd > 0 && headEnd < next) {
                String head = all.substring(start, headEnd);
                String name = attr(head, "name");
                if (name != null) {
                    byte[] data = new byte[next - headEnd - 4];
                    System.arraycopy(body, headEnd + 4, data, 0, data.length);
                    if (attr(head, "filename") != null) {
                        files.put(name.toLowerCase(), data);
                    } else {
                        params.put(name.toLowerCase(), new String(data, StandardCharsets.UTF_8));
                    }
                }
            }
            pos = next + 2;
        }
    }

    private static String attr(String head, String key) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
