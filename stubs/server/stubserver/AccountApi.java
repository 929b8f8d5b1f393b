/*
 * The server replacement's account endpoints: key exchange, upload token, update check, verification codes,
 * register, login, logout, password reset and change, the user's own data and flags, the buyer's and the seller's
 * order counts, and the chat-login marks.
 * Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class AccountApi {

    private AccountApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/init/initKey.do", c -> {
            String publicKey = c.param("publicKey");
            if (publicKey.isEmpty()) {
                throw new ApiError(-1, "缺少公钥");
            }
            JSONObject data = new JSONObject();
            data.put("encryptedKey", s.rsaEncrypt(publicKey, s.desKey()));
            data.put("encryptedSequence", s.rsaEncrypt(publicKey, s.randomDigits(4)));
            return data;
        });
        s.route("/api/1/qiniu/token/up.do", c -> uploadToken(s));
        s.route("/api/1/access/verifyCode.do", c -> sendCode(s, c, "register", false));
        s.route("/api/1/access/verifyCode/password.do", c -> sendCode(s, c, "reset", true));
        s.route("/api/1/access/register.do", c -> {
            String mobile = mobile(c);
            if (!db.useVerifyCode("register", mobile, c.param("verifyCode"))) {
                throw new ApiError(-10102003, "验证码错误");
            }
            String accountName = c.params.containsKey("accountName") ? c.secret("accountName") : "";
            String password = c.secret("loginPwd");
            if (password.length() < 6) {
                throw new ApiError(-10102004, "密码至少6位");
            }
            if (findAccount(db, mobile) != null || (!accountName.isEmpty() && findAccount(db, accountName) != null)) {
                throw new ApiError(-10102002, "该账号已注册");
            }
            JSONObject user = new JSONObject();
            user.put("accountName", accountName);
            user.put("mobileNationalCode", c.param("mobileNationalCode"));
            user.put("mobile", c.param("mobile"));
            user.put("email", c.param("email"));
            user.put("password", password);
            user.put("nickName", "");
            user.put("flags", new JSONObject());
            return loggedIn(s, db.insert("users", user));
        });
        s.route("/api/1/access/login.do", c -> {
            JSONObject user = findAccount(db, c.secret("accountName"));
            if (user == null || !user.getString("password").equals(c.secret("loginPwd"))) {
                throw new ApiError(-10102001, "账号或密码错误");
            }
            return loggedIn(s, user);
        });
        s.route("/api/login/logout", c -> {
            String plain = s.decrypt(c.param("ticket"));
            if (plain != null && plain.contains("_")) {
                db.dropTicket(plain.substring(0, plain.lastIndexOf('_')));
            }
            return null;
        });
        s.route("/api/1/access/password/reset/phone", c -> {
            String mobile = mobile(c);
            JSONObject user = findAccount(db, mobile);
            if (user == null || !db.useVerifyCode("reset", mobile, c.param("verifyCode"))) {
                throw new ApiError(-10102003, "验证码错误");
            }
            setPassword(user, c.secret("newPassword"), 200);
            db.dropTicketsOf(user.getLong("id"));
            return null;
        });
        s.route("/api/1/user/password", c -> {
            JSONObject user = c.user();
            if (!user.getString("password").equals(c.secret("oldPwd"))) {
                throw new ApiError(-10103001, "原密码错误", 400);
            }
            setPassword(user, c.secret("newPwd"), 400);
            return null;
        });

        s.route("/api/1/user/info", c -> publicUser(c.user()));
        s.route("/api/1/user/flags", c -> {
            JSONObject flags = c.user().getJSONObject("flags");
            return flags == null ? new JSONObject() : flags;
        });
        s.route("/api/1/user/mine.do", c -> {
            JSONObject user = c.user();
            JSONObject data = new JSONObject();
            data.put("user", publicUser(user));
            data.put("shop", db.first("shops", "userId", user.getLong("id")));
            return data;
        });
        s.route("/api/1/user/nickname", c -> {
            String nickName = c.param("nickname");
            if (nickName.isEmpty() || nickName.length() > 20) {
                throw new ApiError(-10103002, "昵称须为1到20个字");
            }
            c.user().put("nickName", nickName);
            return null;
        });
        s.route("/api/1/user/portrait/", c -> {
            JSONObject user = c.user();
            if (c.param("portrait").isEmpty()) {
                throw new ApiError(-1, "缺少头像地址", 400);
            }
            user.put("portraitImgUrl", c.param("portrait"));
            return null;
        });
        s.route("/api/1/user/private", c -> {
            JSONObject user = c.user();
            if (c.param("realName").isEmpty() || c.param("idNumber").isEmpty()) {
                throw new ApiError(-1, "请填写真实姓名和证件号码", 400);
            }
            user.put("realName", c.param("realName"));
            user.put("idNumber", c.param("idNumber"));
            return null;
        });
        s.route("/api/1/userInfo/*", c -> {
            c.user();
            JSONObject user = db.byId("users", parseId(c.pathPart("/api/1/userInfo/")));
            if (user == null) {
                throw new ApiError(-10104001, "用户不存在");
            }
            JSONObject data = publicUser(user);
            JSONObject shop = db.first("shops", "userId", user.getLong("id"));
            if (shop != null) {
                JSONObject summary = new JSONObject();
                summary.put("name", shop.getString("name"));
                summary.put("thumbnailImageUrl", shop.getString("thumbnailImageUrl"));
                data.put("shop", summary);
            }
            return data;
        });

        s.route("/api/1/buyer/order/count.do", c -> orderCounts(db, "userId", c.user().getLong("id")));
        s.route("/api/1/seller/order/count.do", c -> {
            JSONObject shop = db.first("shops", "userId", c.user().getLong("id"));
            if (shop == null) {
                throw new ApiError(-10104002, "您还没有店铺");
            }
            return orderCounts(db, "shopId", shop.getLong("id"));
        });

        s.route("/api/1/tim/markLogin", c -> markChat(c, c.user(), "timDevice", "1".equals(c.param("force")), true));
        s.route("/api/1/tim/markLogout", c -> markChat(c, c.user(), "timDevice", false, false));
    }

    /** The OrderCountInfo of the orders whose field (userId: the buyer's, shopId: the shop's) holds the id. */
    private static JSONObject orderCounts(Store db, String field, long id) {
        int[] counts = new int[3];
        for (JSONObject order : db.table("orders")) {
            int status = order.getIntValue("status");
            if (order.getLongValue(field) == id && status >= 10 && status <= 30 && status % 10 == 0) {
                counts[status / 10 - 1]++;
            }
        }
        JSONObject data = new JSONObject();
        data.put("waitPayCount", counts[0]);
        data.put("waitDeliveredCount", counts[1]);
        data.put("waitReceivedCount", counts[2]);
        return data;
    }

    private static Object sendCode(StubServer s, Call c, String purpose, boolean mustExist) throws ApiError {
        String mobile = mobile(c);
        if ((findAccount(s.store, mobile) != null) != mustExist) {
            throw new ApiError(-10102002, mustExist ? "该手机号未注册" : "该手机号已注册");
        }
        String code = s.randomDigits(6);
        s.store.saveVerifyCode(purpose, mobile, code);
        s.log("SMS to +" + mobile.replace(":", " ") + ": verify code " + code);
        return null;
    }

    /** "852:91234567", the number with its country code, as codes and accounts are kept. */
    private static String mobile(Call c) throws ApiError {
        String code = c.param("mobileNationalCode");
        String number = c.param("mobile");
        if (!code.matches("\\d{1,4}") || !number.matches("\\d{5,15}")) {
            throw new ApiError(-10102005, "手机号码格式错误");
        }
        return code + ":" + number;
    }

    /** A user by account name, by mobile number alone, or by "code:number". */
    private static JSONObject findAccount(Store db, String account) {
        if (account == null || account.isEmpty()) {
            return null;
        }
        for (JSONObject u : db.table("users")) {
            String full = u.getString("mobileNationalCode") + ":" + u.getString("mobile");
            if (account.equals(u.getString("accountName")) || account.equals(u.getString("mobile")) || account.equals(full)) {
                return u;
            }
        }
        return null;
    }

    private static void setPassword(JSONObject user, String password, int httpStatus) throws ApiError {
        if (password.length() < 6) {
            throw new ApiError(-10102004, "密码至少6位", httpStatus);
        }
        user.put("password", password);
    }

    private static JSONObject loggedIn(StubServer s, JSONObject user) throws Exception {
        JSONObject data = new JSONObject();
        data.put("userId", user.getLong("id"));
        data.put("ticket", s.encrypt(s.store.newTicket(user.getLong("id"))));
        data.put("loginPushId", s.encrypt("push" + user.getLong("id")));
        return data;
    }

    static JSONObject publicUser(JSONObject user) {
        JSONObject u = new JSONObject();
        u.put("id", user.getLong("id"));
        u.put("name", user.getString("accountName"));
        for (String k : new String[] {"nickName", "realName", "idNumber", "mobile", "portraitImgUrl"}) {
            u.put(k, user.getString(k));
        }
        return u;
    }

    static long parseId(String text) throws ApiError {
        try {
            return Long.parseLong(text);
        } catch (NumberFormatException e) {
            throw new ApiError(-1, "参数错误");
        }
    }

    /** One chat device per identity: a login from another device is refused unless forced; logout frees it. */
    static JSONObject markChat(Call c, JSONObject owner, String field, boolean force, boolean login) {
        String device = c.param("deviceId");
        String holder = owner.getString(field);
        boolean result;
        if (login) {
            result = force || holder == null || holder.equals(device);
            if (result) {
                owner.put(field, device);
            }
        } else {
            result = device.equals(holder);
            if (result) {
                owner.remove(field);
            }
        }
        JSONObject data = new JSONObject();
        data.put("result", result);
        JSONObject timUser = new JSONObject();
        timUser.put("userId", owner.getLong("id"));
        // Tencent IM checks a userSig that is signed with the app's secret key and expires. This
        // one is the fixed text "sig-u" plus the user id, with no signature and no expiry.
        timUser.put("userSig", "sig-u" + owner.getLong("id"));
        data.put("timUser", timUser);
        return data;
    }

    /** A Qiniu-style upload token (access key, signature, URL-safe Base64 policy) whose uploads come back here. */
    private static String uploadToken(StubServer s) {
        JSONObject policy = new JSONObject(true);
        policy.put("scope", "quaroren");
        policy.put("deadline", System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
        policy.put("returnBody", "{\"key\":\"$(key)\"}");
        Base64.Encoder b64 = Base64.getUrlEncoder();
        String encoded = b64.encodeToString(policy.toJSONString().getBytes(StandardCharsets.UTF_8));
        return s.newUploadToken("local:" + s.randomDigits(16) + ":" + encoded);
    }
}
