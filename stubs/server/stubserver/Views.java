/*
 * How the server replacement shows its stored rows to the client (goods with their shop and SKUs, shops, pages of
 * lists). Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.List;

final class Views {
    static final int PAGE_SIZE = 10;

    private Views() {
    }

    static JSONObject shop(JSONObject row) {
        return row == null ? null : (JSONObject) row.clone();
    }

    /** A shop with its photos from the shopPhotos table: inner and outer, and the verification photos when asked. */
    static JSONObject shopWithPhotos(Store db, JSONObject row, boolean withVerify) {
        JSONObject shown = shop(row);
        JSONArray[] lists = {new JSONArray(), new JSONArray(), new JSONArray()};
        for (JSONObject photo : db.table("shopPhotos")) {
            int type = photo.getIntValue("type");
            if (photo.getLongValue("shopId") == row.getLongValue("id") && !photo.getBooleanValue("deleted") && type >= 1 && type <= 3) {
                lists[type - 1].add(photo);
            }
        }
        shown.put("innerPhotoList", lists[0]);
        shown.put("outerPhotoList", lists[1]);
        if (withVerify) {
            shown.put("verifyPhotoList", lists[2]);
        }
        return shown;
    }

    /** A goods row as the client reads Goods: its shop, its owner and its SKUs (stock stays on the server). */
    static JSONObject goods(Store db, JSONObject row) {
        JSONObject g = (JSONObject) row.clone();
        g.remove("tags");
        g.remove("barcodes");
        JSONObject shop = db.byId("shops", row.getLongValue("shopId"));
        g.put("shop", shop(shop));
        g.put("userId", shop == null ? 0 : shop.getLongValue("userId"));
        JSONArray skus = new JSONArray();
        for (Object o : row.getJSONArray("barcodes")) {
            JSONObject b = (JSONObject) ((JSONObject) o).clone();
            b.remove("stock");
            b.put("goodsId", row.getLongValue("id"));
            b.put("shopId", row.getLongValue("shopId"));
            skus.add(b);
        }
        g.put("barcodeInfoList", skus);
        return g;
    }

    /** Goods on sale, optionally of one zone tag (0: all), most viewed first. */
    static List<JSONObject> goodsOnSale(Store db, int tag) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject g : db.table("goods")) {
            if (g.getIntValue("inSale") == 1 && (tag == 0 || g.getJSONArray("tags").contains(tag))) {
                list.add(goods(db, g));
            }
        }
        list.sort((a, b) -> b.getIntValue("viewNumber") - a.getIntValue("viewNumber"));
        return list;
    }

    /** Page pageNo (from 1; 0 is read as 1) of the list. */
    static <T> List<T> page(List<T> list, long pageNo) {
        int from = (int) Math.max(0, (Math.max(pageNo, 1) - 1) * PAGE_SIZE);
        return from >= list.size() ? new ArrayList<T>() : new ArrayList<>(list.subList(from, Math.min(list.size(), from + PAGE_SIZE)));
    }
}
