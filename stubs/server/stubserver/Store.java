// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// In-memory data: the seed file's records as org.json objects, plus sessions, auth keys, SMS codes and uploads.
package stubserver;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class Store {
    final JSONObject data;
    /** session id (SESSIONID cookie) -> login token handed out by GET api/users/login */
    final Map<String, String> sessions = new HashMap<>();
    /** auth key (authKey / Authorization header) -> user id */
    final Map<String, String> tokens = new HashMap<>();
    /** mobile -> last SMS code sent */
    final Map<String, String> codes = new HashMap<>();
    /** normalised path -> uploaded file bytes */
    final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    /** The stand-in's clock less the real one: the seed's "clock" is the moment its data were taken, moved as they are. */
    private final long clockOffset;

    Store(String seedFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(seedFile)), StandardCharsets.UTF_8));
        String clock = data.optString("clock", "");
        if (clock.isEmpty()) {
            clockOffset = 0;
            return;
        }
        // the seed is served as of today: moved forward by the most whole months that keep its clock at or before now
        Date taken = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(clock);
        int months = 0;
        while (moved(taken, months + 1).getTime() <= System.currentTimeMillis()) {
            months++;
        }
        move(data, months);
        BackendServer.log("seed dates moved by " + months + " months");
        clockOffset = moved(taken, months).getTime() - System.currentTimeMillis();
    }

    private static Date moved(Date date, int months) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        c.add(Calendar.MONTH, months);
        return c.getTime();
    }

    /**
     * The value moved by the months if it is a "yyyy-MM-dd HH:mm:ss" text (day and time of day kept); in an object or
     * array, each value below it.
     */
    private static Object move(Object v, int months) throws Exception {
        if (v instanceof String && ((String) v).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")) {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            return format.format(moved(format.parse((String) v), months));
        }
        if (v instanceof JSONObject) {
            JSONObject o = (JSONObject) v;
            JSONArray names = o.names();
            for (int i = 0; names != null && i < names.length(); i++) {
                o.put(names.getString(i), move(o.get(names.getString(i)), months));
            }
        } else if (v instanceof JSONArray) {
            JSONArray a = (JSONArray) v;
            for (int i = 0; i < a.length(); i++) {
                a.put(i, move(a.get(i), months));
            }
        }
        return v;
    }

    /** The stand-in's time, "yyyy-MM-dd HH:mm:ss": from the seed's clock on, running since the start. */
    String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + clockOffset));
    }

    /** The seed list of that name (empty if absent). */
    JSONArray list(String name) {
        JSONArray a = data.optJSONArray(name);
        if (a == null) {
            a = new JSONArray();
            try {
                data.put(name, a);
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        }
        return a;
    }

    /** First record of the list whose field equals value (as text), or null. */
    JSONObject find(String list, String field, String value) {
        if (value == null) {
            return null;
        }
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value.equals(o.optString(field, null))) {
                return o;
            }
        }
        return null;
    }

    /** Records of the list whose field equals value. */
    JSONArray filter(String list, String field, String value) {
        JSONArray out = new JSONArray();
        JSONArray a = list(list);
        for (int i = 0; i < a.length(); i++) {
            JSONObject o = a.optJSONObject(i);
            if (o != null && value != null && value.equals(o.optString(field, null))) {
                out.put(o);
            }
        }
        return out;
    }

    /** The records sorted by a text field (dates "yyyy-MM-dd HH:mm:ss" sort as text), newest first if desc. */
    static List<JSONObject> sorted(JSONArray records, final String field, boolean desc) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < records.length(); i++) {
            out.add(records.optJSONObject(i));
        }
        Comparator<JSONObject> byField = Comparator.comparing(o -> o.optString(field));
        out.sort(desc ? byField.reversed() : byField);
        return out;
    }

    /** Adds a record with the next free numeric id; returns it. */
    JSONObject add(String list, JSONObject record) throws JSONException {
        JSONArray a = list(list);
        long max = 0;
        for (int i = 0; i < a.length(); i++) {
            try {
                max = Math.max(max, Long.parseLong(a.getJSONObject(i).optString("id")));
            } catch (NumberFormatException e) {
                // non-numeric id: ignored for numbering
            }
        }
        record.put("id", String.valueOf(max + 1));
        a.put(record);
        return record;
    }

    /** New object holding only the given keys of src (JSON null where src lacks one). */
    static JSONObject pick(JSONObject src, String... keys) throws JSONException {
        JSONObject o = new JSONObject();
        for (String k : keys) {
            o.put(k, src.has(k) ? src.get(k) : JSONObject.NULL);
        }
        return o;
    }

    /** Page of items: {totalpages, totalitems, items}; page from 1, size <= 0 taken as 10. */
    static JSONObject page(JSONArray all, int page, int size) throws JSONException {
        if (size <= 0) {
            size = 10;
        }
        if (page < 1) {
            page = 1;
        }
        int total = all.length();
        JSONArray items = new JSONArray();
        long from = (long) (page - 1) * size;
        for (long i = from; i < total && i < from + size; i++) {
            items.put(all.get((int) i));
        }
        JSONObject o = new JSONObject();
        o.put("totalpages", (int) ((total + (long) size - 1) / size));
        o.put("totalitems", total);
        o.put("items", items);
        return o;
    }

    static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x & 0xff));
        }
        return sb.toString();
    }

    String smsCode() {
        return String.format("%06d", random.nextInt(1000000));
    }
}
