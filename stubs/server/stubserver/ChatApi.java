/*
 * The server replacement's message and chat endpoints: the announcements (a page of them, newest first, and one of
 * them, which marks it read for the caller), a shop's summary for the chat lists, and the shop's own chat-login mark
 * (one device at a time, as the user's chat mark in AccountApi). Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class ChatApi {

    private ChatApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/announcements.do", c -> {
            JSONObject user = c.userOrNull();
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : db.table("announcements")) {
                list.add(announcement(row, user));
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("createdAt"), a.getLongValue("createdAt")));
            return Views.page(list, c.longParam("pageNo"));
        });
        s.route("/api/1/announcement.do", c -> {
            JSONObject user = c.userOrNull();
            JSONObject row = db.byId("announcements", c.longParam("msgId"));
            if (row == null) {
                throw new ApiError(-10107001, "消息不存在");
            }
            if (user != null) {
                JSONArray readBy = row.getJSONArray("readBy");
                if (readBy == null) {
                    readBy = new JSONArray();
                    row.put("readBy", readBy);
                }
                if (!readBy.contains(user.getLong("id"))) {
                    readBy.add(user.getLong("id"));
                }
            }
            return announcement(row, user);
        });
        s.route("/api/1/shopInfo/*", c -> {
            c.user();
            JSONObject shop = db.byId("shops", AccountApi.parseId(c.pathPart("/api/1/shopInfo/")));
            if (shop == null) {
                throw new ApiError(-1, "店铺不存在");
            }
            JSONObject data = new JSONObject();
            data.put("id", shop.getLong("id"));
            data.put("name", shop.getString("name"));
            data.put("thumbnailImageUrl", shop.getString("thumbnailImageUrl"));
            return data;
        });
        s.route("/api/1/tim/markMyShopLogin", c -> markShop(c, myShop(db, c), "1".equals(c.param("force")), true));
        s.route("/api/1/tim/markMyShopLogout", c -> markShop(c, myShop(db, c), false, false));
    }

    /** An announcement as MsgInfo, read or not by the caller (an anonymous caller has read none). */
    private static JSONObject announcement(JSONObject row, JSONObject user) {
        JSONObject m = (JSONObject) row.clone();
        JSONArray readBy = (JSONArray) m.remove("readBy");
        m.put("read", user != null && readBy != null && readBy.contains(user.getLong("id")));
        return m;
    }

    private static JSONObject myShop(Store db, Call c) throws ApiError {
        JSONObject shop = db.first("shops", "userId", c.user().getLong("id"));
        if (shop == null) {
            throw new ApiError(-10105001, "您还没有店铺");
        }
        return shop;
    }

    /** One chat device per shop: a login from another device is refused unless forced; logout frees it. */
    private static JSONObject markShop(Call c, JSONObject shop, boolean force, boolean login) {
        JSONObject data = AccountApi.markChat(c, shop, "timDevice", force, login);
        data.remove("timUser");
        JSONObject timShop = new JSONObject();
        timShop.put("shopId", shop.getLong("id"));
        timShop.put("shopSig", "sig-s" + shop.getLong("id"));
        data.put("timShop", timShop);
        return data;
    }
}
