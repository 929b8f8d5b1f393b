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
    /** One SKU of a goods row as the client reads ProductBarcodeInfo (without the stock). */
    static JSONObject sku(JSONObject goods, String barcode) {
        for (Object o : goods.getJSONArray("barcodes")) {
            JSONObject b = (JSONObject) o;
            if (b.getString("barcode").equals(barcode)) {
                JSONObject sku = (JSONObject) b.clone();
                sku.remove("stock");
                sku.put("goodsId", goods.getLongValue("id"));
                sku.put("shopId", goods.getLongValue("shopId"));
                return sku;
            }
        }
        return null;
    }

    /**
     * An order row as the client reads Order (both roles): createdAt in seconds, the receiver, the lines (their
     * snapshot, else the goods' current values) with their goods and shop, the amounts, and both parties' phones.
     */
    static JSONObject order(Store db, JSONObject row) {
        JSONObject o = (JSONObject) row.clone();
        o.remove("items");
        o.remove("buyerDeleted");
        o.remove("wxPrepayId");
        o.put("createdAt", row.getLongValue("createdAt") / 1000);
        if (o.get("receiver") == null) {
            o.put("receiver", db.byId("receivers", row.getLongValue("receiverId")));
        }
        JSONArray lines = new JSONArray();
        long goodsTotal = 0;
        for (Object i : row.getJSONArray("items")) {
            JSONObject line = (JSONObject) ((JSONObject) i).clone();
            JSONObject goods = db.byId("goods", line.getLongValue("goodsId"));
            if (goods != null) {
                JSONObject sku = sku(goods, line.getString("barcode"));
                if (sku != null) {
                    line.putIfAbsent("price", sku.getLongValue("price"));
                    line.putIfAbsent("productProperty", sku.getString("productProperty"));
                    line.putIfAbsent("merchantCode", sku.getString("merchantCode"));
                }
                line.putIfAbsent("name", goods.getString("goodsName"));
                line.putIfAbsent("thumbnail", goods.getString("thumbnailUrl"));
                line.put("shopId", goods.getLongValue("shopId"));
                line.put("goods", goods(db, goods));
            }
            goodsTotal += line.getLongValue("price") * line.getIntValue("count");
            lines.add(line);
        }
        o.put("orderGoodsItemList", lines);
        o.put("goodsTotalAmount", goodsTotal);
        o.put("orderTotalAmount", goodsTotal + row.getLongValue("shippingFee"));
        String payment = row.getString("paymentMethod");
        o.put("paymentMethodName", "wx".equals(payment) ? "微信支付" : "ali".equals(payment) ? "支付宝" : null);
        JSONObject buyer = db.byId("users", row.getLongValue("userId"));
        JSONObject shop = db.byId("shops", row.getLongValue("shopId"));
        o.put("buyerPhone", buyer == null ? null : buyer.getString("mobile"));
        o.put("sellerPhone", shop == null ? null : shop.getString("tel"));
        return o;
    }
}
