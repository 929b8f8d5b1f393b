/*
 * The server replacement's goods and shop detail endpoints (a goods with its category, photos, videos, shipping
 * terms and shop; a shop with its photos). Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class GoodsApi {

    private GoodsApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/goods/detail.do", c -> {
            JSONObject row = db.byId("goods", c.longParam("goodsId"));
            if (row == null || row.getBooleanValue("removed")) {
                return null;
            }
            if ("1".equals(c.param("incrViewNumber"))) {
                row.put("viewNumber", row.getIntValue("viewNumber") + 1);
            }
            return detail(db, row);
        });
        s.route("/api/1/shop.do", c -> {
            JSONObject shop = db.byId("shops", c.longParam("shopId"));
            if (shop == null) {
                throw new StubServer.ApiError(-1, "店铺不存在");
            }
            return Views.shopWithPhotos(db, shop, false);
        });
    }

    /** A goods as its detail page reads it. */
    static JSONObject detail(Store db, JSONObject row) {
        JSONObject g = Views.goods(db, row);
        for (JSONObject parent : db.table("categories")) {
            for (Object o : parent.getJSONArray("children")) {
                JSONObject child = (JSONObject) o;
                if (child.getLongValue("id") == row.getLongValue("categoryId")) {
                    g.put("category", child);
                    g.put("parenCategory", parent);
                }
            }
        }
        JSONArray detail = new JSONArray();
        JSONArray introduce = new JSONArray();
        JSONArray photos = row.getJSONArray("photos");
        for (int i = 0; photos != null && i < photos.size(); i++) {
            JSONObject p = photos.getJSONObject(i);
            if (!p.getBooleanValue("deleted")) {
                (p.getIntValue("type") == 2 ? introduce : detail).add(p);
            }
        }
        g.remove("photos");
        g.put("picturesForDetail", detail);
        g.put("picturesForIntroduce", introduce);
        JSONArray videos = row.getJSONArray("videos");
        g.put("videos", videos == null ? new JSONArray() : videos);
        JSONObject shop = g.getJSONObject("shop");
        g.put("shippingFeeAgreement", shop == null ? null : shop.get("shippingFeeAgreement"));
        return g;
    }
}
