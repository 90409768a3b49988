// Backend stand-in (stubs/server): a stand-in for the app's backend, for running and testing the app here.
// api/users/*: login (token + session cookie, then md5 check), SMS codes, register, password reset, profile,
// avatar upload, promo code, favourite counts.
package stubserver;

import org.json.JSONArray;
import org.json.JSONObject;

class UsersArea implements Area {
    private static final int FAVOURITE_TYPES = 5;
    private int uploads;

    @Override
    public boolean handle(Request req) throws Exception {
        Store s = req.store;
        if (req.is("GET", "/api/users/login")) {
            String token = s.randomHex(16);
            String session = s.randomHex(16);
            s.sessions.put(session, token);
            req.setHeader("Set-Cookie", "SESSIONID=" + session);
            req.ok("", token);
        } else if (req.is("POST", "/api/users/login")) {
            login(req, s);
        } else if (req.is("GET", "/api/users/getvalidatecode")) {
            String mobile = req.param("mobile", "").trim();
            if (!mobile.matches("1\\d{10}")) {
                req.refuse("手机号码格式不正确");
                return true;
            }
            String code = s.smsCode();
            s.codes.put(mobile, code);
            System.out.println("SMS code for " + mobile + ": " + code);
            System.out.flush();
            req.ok("验证码已发送", null);
        } else if (req.is("POST", "/api/users/register")) {
            register(req, s);
        } else if (req.is("GET", "/api/users/checkverifiedcode")) {
            String code = s.codes.get(req.param("Mobile", ""));
            if (code != null && code.equals(req.param("verifiedCode"))) {
                req.ok("验证成功", null);
            } else {
                req.refuse("验证码错误");
            }
        } else if (req.is("POST", "/api/users/resetpwd")) {
            JSONObject user = s.find("users", "mobile", req.param("Mobile"));
            String pwd = req.param("NewPwd", "");
            if (user == null) {
                req.refuse("该手机号未注册");
            } else if (pwd.isEmpty()) {
                req.refuse("请输入新密码");
            } else {
                user.put("password", pwd);
                req.ok("密码修改成功", null);
            }
        } else if (req.is("GET", "/api/users/get")) {
            JSONObject user = req.param("Mobile") != null ? s.find("users", "mobile", req.param("Mobile"))
                    : s.find("users", "id", req.userId());
            if (user == null) {
                req.refuse("用户不存在");
            } else {
                req.ok("", Store.pick(user, "username", "headimg", "emailaddr", "gender"));
            }
        } else if (req.is("POST", "/api/users/useravata")) {
            JSONObject user = s.find("users", "id", req.param("UserId", req.userId()));
            byte[] file = req.file("File");
            if (user == null) {
                req.refuse("用户不存在");
            } else if (file == null || file.length == 0) {
                req.refuse("请选择头像图片");
            } else {
                String path = "/upload/avatar/" + user.optString("id") + "-" + (++uploads) + ".png";
                s.uploads.put(path.toLowerCase(), file);
                req.ok("上传成功", path);
            }
        } else if (req.is("POST", "/api/users/update")) {
            JSONObject user = s.find("users", "id", req.param("UserId", req.userId()));
            if (user == null) {
                req.refuse("用户不存在");
                return true;
            }
            set(user, "headimg", req.param("UserHead"));
            set(user, "username", req.param("UserName"));
            set(user, "gender", req.param("Gender"));
            set(user, "emailaddr", req.param("Email"));
            req.ok("保存成功", Store.pick(user, "username", "headimg"));
        } else if (req.is("POST", "/api/users/updatepromocode")) {
            JSONObject user = s.find("users", "mobile", req.param("UserName"));
            String promo = req.param("PromoCode", "").trim();
            if (user == null) {
                req.refuse("用户不存在");
            } else if (promo.isEmpty()) {
                req.refuse("请输入邀请码");
            } else {
                user.put("promocode", promo);
                req.ok("邀请码提交成功", null);
            }
        } else if (req.is("GET", "/api/users/total")) {
            String userId = req.param("UserId", req.userId());
            if (s.find("users", "id", userId) == null) {
                req.refuse("用户不存在");
            } else {
                req.ok("", s.filter("favorites", "userid", userId).length());
            }
        } else if (req.is("GET", "/api/users/counts")) {
            String userId = req.param("UserId", req.userId());
            if (req.userId() == null) {
                req.refuse("请先登录");
                return true;
            } else if (s.find("users", "id", userId) == null) {
                req.refuse("用户不存在");
                return true;
            }
            int[] counts = new int[FAVOURITE_TYPES];
            JSONArray favs = s.filter("favorites", "userid", userId);
            for (int i = 0; i < favs.length(); i++) {
                int type = favs.getJSONObject(i).optInt("type", -1);
                if (type >= 0 && type < FAVOURITE_TYPES) {
                    counts[type]++;
                }
            }
            JSONArray out = new JSONArray();
            for (int c : counts) {
                out.put(new JSONObject().put("count", c));
            }
            req.ok("", out);
        } else {
            return false;
        }
        return true;
    }

    private void login(Request req, Store s) throws Exception {
        String token = s.sessions.get(cookie(req.header("Cookie"), "SESSIONID"));
        JSONObject user = s.find("users", "mobile", req.param("username"));
        String pwd = req.param("Password", "");
        String stored = user == null ? "" : user.optString("password");
        if (token == null || user == null
                || !(pwd.equalsIgnoreCase(Store.md5(stored.toLowerCase() + token))
                     || pwd.equalsIgnoreCase(Store.md5(stored.toUpperCase() + token)))) {
            req.refuse("用户名或密码错误");
            return;
        }
        String key = s.randomHex(16);
        s.tokens.put(key, user.optString("id"));
        req.setHeader("authKey", key);
        req.ok("登录成功", Store.pick(user, "id", "mobile", "username", "headimg", "companyid", "promocode", "isadmin"));
    }

    private void register(Request req, Store s) throws Exception {
        String mobile = req.param("mobile", "").trim();
        String code = s.codes.get(mobile);
        String pwd = req.param("password", "");
        if (code == null || !code.equals(req.param("ValidateCode"))) {
            req.refuse("验证码错误");
        } else if (s.find("users", "mobile", mobile) != null) {
            req.refuse("该手机号已注册");
        } else if (pwd.isEmpty()) {
            req.refuse("请输入密码");
        } else {
            JSONObject user = new JSONObject();
            user.put("mobile", mobile);
            user.put("password", pwd);
            user.put("username", mobile);
            user.put("headimg", "");
            user.put("companyid", "0");
            user.put("promocode", req.param("PromoCode", ""));
            user.put("isadmin", "0");
            user.put("emailaddr", "");
            user.put("gender", "1");
            s.add("users", user);
            s.codes.remove(mobile);
            req.ok("注册成功", null);
        }
    }

    private static void set(JSONObject o, String key, String value) throws Exception {
        if (value != null) {
            o.put(key, value);
        }
    }

    /** Value of a cookie in a Cookie header ("a=1; b=2"), or null. */
    private static String cookie(String header, String name) {
        if (header == null) {
            return null;
        }
        for (String part : header.split(";")) {
            String p = part.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1);
            }
        }
        return null;
    }
}
