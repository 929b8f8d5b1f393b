/*
 * The server replacement's live video endpoints: a shop's live (start, stop, its play info for viewers) and a
 * user's own camera stream for a video call. Lives are kept in the store's shopLives and userLives tables; the
 * stream URLs they hand out point at this host (the live-video stand-in of the app streams nothing), built from a
 * live's code (so a seeded live needs only its code).
 * Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.net.URI;

final class LiveApi {
    static final int LIVE_ON = 1;
    static final int LIVE_OFF = 0;

    private LiveApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/video/startMyShopLive", c -> {
            JSONObject shop = myOpenShop(db, c.user());
            if (liveOf(db, shop.getLongValue("id")) != null) {
                return null;
            }
            return newLive(s, db, "shopLives", "shopId", shop.getLongValue("id"), "shop");
        });
        s.route("/api/1/video/stopMyShopLive", c -> {
            JSONObject shop = myOpenShop(db, c.user());
            JSONObject live = liveOf(db, shop.getLongValue("id"));
            if (live == null) {
                throw new StubServer.ApiError(-1, "店铺没有在直播");
            }
            live.put("liveStatus", LIVE_OFF);
            live.put("updatedAt", System.currentTimeMillis());
            return null;
        });
        s.route("/api/1/video/shopLivePlayInfo/*", c -> {
            long shopId = AccountApi.parseId(c.pathPart("/api/1/video/shopLivePlayInfo/"));
            JSONObject live = liveOf(db, shopId);
            if (live == null) {
                return null;
            }
            JSONObject streams = new JSONObject();
            putStreams(s, streams, live.getString("liveCode"));
            JSONObject info = new JSONObject();
            info.put("playUrl", streams.getString("playUrl"));
            info.put("shopOwnerId", db.byId("shops", shopId).getLongValue("userId"));
            return info;
        });
        s.route("/api/1/video/myUserLiveInfo", c -> {
            JSONObject user = c.user();
            JSONObject live = db.first("userLives", "userId", user.getLongValue("id"));
            return live != null ? live : newLive(s, db, "userLives", "userId", user.getLongValue("id"), "user");
        });
    }

    /** A new live (on) in the table for its owner, with its code and its stream addresses. */
    private static JSONObject newLive(StubServer s, Store db, String table, String ownerField, long ownerId, String prefix) {
        long now = System.currentTimeMillis();
        JSONObject live = new JSONObject();
        live.put(ownerField, ownerId);
        live.put("liveStatus", LIVE_ON);
        live.put("createdAt", now);
        live.put("updatedAt", now);
        db.insert(table, live);
        String code = prefix + ownerId + "_" + live.getLongValue("id");
        live.put("liveCode", code);
        putStreams(s, live, code);
        return live;
    }

    /** The caller's shop, which must be open (status 0) to go live. */
    private static JSONObject myOpenShop(Store db, JSONObject user) throws StubServer.ApiError {
        JSONObject shop = db.first("shops", "userId", user.getLongValue("id"));
        if (shop == null) {
            throw new StubServer.ApiError(-1, "您还没有店铺");
        }
        if (shop.getIntValue("status") != 0) {
            throw new StubServer.ApiError(-1, "店铺状态异常，不能直播");
        }
        return shop;
    }

    /** The shop's live that is on, or null. */
    static JSONObject liveOf(Store db, long shopId) {
        for (JSONObject live : db.table("shopLives")) {
            if (live.getLongValue("shopId") == shopId && live.getIntValue("liveStatus") == LIVE_ON) {
                return live;
            }
        }
        return null;
    }

    /** The push (RTMP), play (FLV) and accelerated play (RTMP-ACC) URLs of a stream on this host. */
    private static void putStreams(StubServer s, JSONObject live, String code) {
        String host = URI.create(s.address()).getHost();
        live.put("liveUrl", "rtmp://" + host + "/live/" + code);
        live.put("playUrl", "http://" + host + "/live/" + code + ".flv");
        live.put("acceleratePlayUrl", "rtmp://" + host + "/live/" + code + "?acc=1");
    }
}
