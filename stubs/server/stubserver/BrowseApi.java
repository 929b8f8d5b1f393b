/*
 * The server replacement's browsing endpoints: the category page, hot search words, the goods search, the shop
 * search, and a shop's hot and recommended goods. Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class BrowseApi {
    /** Oldest first: by the time a goods was put up (seeded rows without one first), then by id. */
    private static final Comparator<JSONObject> NEWEST_LAST = Comparator.<JSONObject>comparingLong(g -> g.getLongValue("createdAt"))
            .thenComparingLong(g -> g.getLongValue("id"));

    private BrowseApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/categories.do", c -> {
            JSONArray hot = new JSONArray();
            JSONArray parents = new JSONArray();
            for (JSONObject parent : db.table("categories")) {
                JSONObject p = (JSONObject) parent.clone();
                JSONArray children = new JSONArray();
                for (Object o : parent.getJSONArray("children")) {
                    JSONObject child = (JSONObject) o;
                    JSONObject shown = new JSONObject();
                    shown.put("id", child.getLongValue("id"));
                    shown.put("name", child.getString("name"));
                    shown.put("imageUrl", child.getString("imageUrl"));
                    children.add(shown);
                    if (child.getBooleanValue("hot")) {
                        hot.add(shown);
                    }
                }
                p.put("children", children);
                parents.add(p);
            }
            JSONObject data = new JSONObject();
            data.put("hotCategoryList", hot);
            data.put("parentCategoryList", parents);
            return data;
        });
        s.route("/api/1/search/words/", c -> {
            int type = (int) c.longParam("type");
            JSONArray words = new JSONArray();
            for (JSONObject w : db.table("searchWords")) {
                if (w.getIntValue("type") == type) {
                    words.add(w.getString("word"));
                }
            }
            return words;
        });
        s.route("/api/1/goods.do", c -> {
            String key = c.param("key");
            long categoryId = c.param("categoryId").isEmpty() ? 0 : c.longParam("categoryId");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject g : Views.goodsOnSale(db, 0)) {
                if (!g.getBooleanValue("removed") && matches(g, key) && inCategory(db, g.getLongValue("categoryId"), categoryId)) {
                    found.add(g);
                }
            }
            Comparator<JSONObject> order = null;
            if ("price_now".equals(c.param("orderField"))) {
                order = Comparator.comparingLong(g -> g.getLongValue("nowPrice"));
            } else if ("created_at".equals(c.param("orderField"))) {
                order = NEWEST_LAST;
            }
            if (order != null) {
                found.sort("desc".equals(c.param("orderDir")) ? order.reversed() : order);
            }
            JSONObject data = new JSONObject();
            data.put("goodsList", Views.page(found, c.longParam("pageNo")));
            return data;
        });
        s.route("/api/1/search/shop.do", c -> {
            String key = c.param("key");
            List<JSONObject> found = new ArrayList<>();
            for (JSONObject shop : db.table("shops")) {
                if (shop.getIntValue("status") == 0 && shop.getString("name").contains(key)) {
                    found.add(Views.shop(shop));
                }
            }
            if ("name".equals(c.param("orderField"))) {
                Collator collator = Collator.getInstance(Locale.CHINA);
                Comparator<JSONObject> byName = (a, b) -> collator.compare(a.getString("name"), b.getString("name"));
                found.sort("desc".equals(c.param("orderDir")) ? byName.reversed() : byName);
            }
            JSONObject data = new JSONObject();
            data.put("shopList", Views.page(found, c.longParam("pageNo")));
            return data;
        });
        s.route("/api/1/shop/goods/hot.do", c -> Views.page(shopGoods(db, c.longParam("shopId"), false), c.longParam("pageNo")));
        s.route("/api/1/shop/goods/recommend.do", c -> Views.page(shopGoods(db, c.longParam("shopId"), true), c.longParam("pageNo")));
    }

    private static boolean matches(JSONObject goods, String key) {
        return key.isEmpty() || goods.getString("goodsName").contains(key)
                || (goods.getString("brand") != null && goods.getString("brand").contains(key));
    }

    /** Whether a goods of category id is in the searched category (0: any; a parent takes its children). */
    private static boolean inCategory(Store db, long id, long searched) {
        if (searched == 0 || id == searched) {
            return true;
        }
        JSONObject parent = db.byId("categories", searched);
        if (parent != null) {
            for (Object o : parent.getJSONArray("children")) {
                if (((JSONObject) o).getLongValue("id") == id) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A shop's goods on sale: most viewed first, or, recommended, its newest first. */
    private static List<JSONObject> shopGoods(Store db, long shopId, boolean recommended) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : Views.goodsOnSale(db, 0)) {
            if (g.getLongValue("shopId") == shopId && !g.getBooleanValue("removed")) {
                list.add(g);
            }
        }
        if (recommended) {
            list.sort(NEWEST_LAST.reversed());
        }
        return list;
    }
}
