/*
 * The server replacement's home endpoints: the home page (ads, notices, category entries, the four zones with
 * their goods and entries), hot goods, zone goods and recommended shops. Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.List;

final class HomeApi {
    private static final String[] ZONES = {"selfSupporting", "promotion", "womanCategory", "hotSale"};

    private HomeApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/home.do", c -> {
            JSONObject data = new JSONObject();
            data.put("topImgAds", ads(db, "top"));
            data.put("txtNotices", ads(db, "notice"));
            JSONArray categories = new JSONArray();
            for (JSONObject parent : db.table("categories")) {
                JSONObject ad = new JSONObject();
                ad.put("id", parent.getLongValue("id"));
                ad.put("imgUrl", parent.getString("imageUrl"));
                ad.put("adTxt", parent.getString("name"));
                ad.put("linkType", 0);
                categories.add(ad);
            }
            data.put("categories", categories);
            for (int tag = 1; tag <= ZONES.length; tag++) {
                data.put(ZONES[tag - 1] + "GoodsList", Views.page(Views.goodsOnSale(db, tag), 1));
                List<Object> entries = zones(db, "main", tag);
                data.put(ZONES[tag - 1] + "Entry", entries.isEmpty() ? null : entries.get(0));
            }
            data.put("zoneEntryList", zones(db, "entry", 0));
            data.put("topAdEntryList", zones(db, "topad", 0));
            return data;
        });
        s.route("/api/1/home/goods/hot.do", c -> Views.page(Views.goodsOnSale(db, 0), c.longParam("pageNo")));
        s.route("/api/1/home/specialGoods.do", c -> Views.page(Views.goodsOnSale(db, (int) c.longParam("tag")), c.longParam("pageNo")));
        s.route("/api/1.1/shop/recommend", c -> {
            JSONArray open = new JSONArray();
            for (JSONObject shop : db.table("shops")) {
                if (shop.getIntValue("status") == 0) {
                    JSONObject r = new JSONObject();
                    r.put("shopId", shop.getLongValue("id"));
                    r.put("name", shop.getString("name"));
                    r.put("imageUrl", shop.getString("thumbnailImageUrl"));
                    open.add(r);
                }
            }
            int half = (open.size() + 1) / 2;
            JSONObject data = new JSONObject();
            data.put("list1", open.subList(0, half));
            data.put("list2", open.subList(half, open.size()));
            return data;
        });
    }

    private static JSONArray ads(Store db, String position) {
        JSONArray list = new JSONArray();
        for (JSONObject ad : db.table("ads")) {
            if (position.equals(ad.getString("position"))) {
                list.add(ad);
            }
        }
        return list;
    }

    private static List<Object> zones(Store db, String position, int tag) {
        JSONArray list = new JSONArray();
        for (JSONObject zone : db.table("zones")) {
            if (position.equals(zone.getString("position")) && (tag == 0 || zone.getIntValue("tag") == tag)) {
                list.add(zone);
            }
        }
        return list;
    }
}
