/*
 * The server replacement's buyer endpoints: the cart's barcodes, the stock check and the delivery fee, order submit,
 * the buyer's order list, an order's detail and logistics, the order operations of both roles (each with its state
 * rule), Alipay and WeChat payment, and the buyer's receivers (addresses). Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class BuyerApi {
    static final int INIT = 10;
    static final int PAYED = 20;
    static final int SENT = 30;
    static final int RECEIVED = 40;
    static final int COMPLETED = 60;
    static final int CANCELED = 70;
    static final int DELETED = 80;

    private BuyerApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/goods/barcode.do", c -> {
            c.userOrNull();
            List<JSONObject> items = new ArrayList<>();
            for (String barcode : c.param("barcodeList").split(";")) {
                JSONObject goods = goodsOfBarcode(db, barcode);
                if (goods != null) {
                    JSONObject item = Views.sku(goods, barcode);
                    item.put("goods", Views.goods(db, goods));
                    items.add(item);
                }
            }
            items.sort((a, b) -> Long.compare(a.getLongValue("shopId"), b.getLongValue("shopId")));
            JSONObject data = new JSONObject();
            data.put("barcodeInfoList", items);
            return data;
        });
        s.route("/api/1/buyer/inventory/check", c -> {
            c.user();
            JSONObject data = new JSONObject();
            data.put("canBuy", canBuy(db, lines(c)));
            return data;
        });
        s.route("/api/1/buyer/delivery_fee", c -> {
            c.user();
            JSONObject data = new JSONObject();
            data.put("deliveryFee", deliveryFee(db, lines(c)));
            return data;
        });

        s.route("/api/1/buyer/order.do", c -> {
            JSONObject user = c.user();
            JSONObject wrapper = JSON.parseObject(c.param("orderWrapper"));
            JSONObject receiver = db.byId("receivers", wrapper.getLongValue("receiverId"));
            if (receiver == null || receiver.getLongValue("userId") != user.getLongValue("id")) {
                throw new ApiError(-10105001, "请选择收货人地址");
            }
            JSONArray lines = wrapper.getJSONArray("orderGoodsItemList");
            if (lines == null || lines.isEmpty()) {
                throw new ApiError(-10105002, "请选择货物");
            }
            List<JSONObject> items = new ArrayList<>();
            for (int i = 0; i < lines.size(); i++) {
                items.add(lines.getJSONObject(i));
            }
            if (!canBuy(db, items)) {
                throw new ApiError(-10105003, "商品库存不足或已下架");
            }
            long shopId = goodsOfBarcode(db, items.get(0).getString("barcode")).getLongValue("shopId");
            JSONArray snapshot = new JSONArray();
            for (JSONObject line : items) {
                JSONObject goods = goodsOfBarcode(db, line.getString("barcode"));
                if (goods.getLongValue("shopId") != shopId) {
                    throw new ApiError(-10105004, "一次只能购买同一个商铺的商品！");
                }
                JSONObject sku = Views.sku(goods, line.getString("barcode"));
                JSONObject item = new JSONObject();
                item.put("goodsId", goods.getLongValue("id"));
                item.put("barcode", sku.getString("barcode"));
                item.put("count", line.getIntValue("count"));
                item.put("price", sku.getLongValue("price"));
                item.put("productProperty", sku.getString("productProperty"));
                item.put("merchantCode", sku.getString("merchantCode"));
                item.put("name", goods.getString("goodsName"));
                item.put("thumbnail", goods.getString("thumbnailUrl"));
                snapshot.add(item);
            }
            for (JSONObject line : items) {
                JSONObject stock = stockOf(goodsOfBarcode(db, line.getString("barcode")), line.getString("barcode"));
                stock.put("stock", stock.getIntValue("stock") - line.getIntValue("count"));
            }
            long now = System.currentTimeMillis();
            JSONObject order = new JSONObject();
            order.put("orderNumber", orderNumber(db, now));
            order.put("userId", user.getLongValue("id"));
            order.put("shopId", shopId);
            order.put("status", INIT);
            order.put("createdAt", now);
            order.put("message", wrapper.getString("message") == null ? "" : wrapper.getString("message"));
            order.put("receiverId", receiver.getLongValue("id"));
            order.put("receiver", receiver.clone());
            order.put("items", snapshot);
            order.put("shippingFee", deliveryFee(db, items));
            order.put("logisticsCompany", "");
            order.put("deliveryNum", "");
            JSONArray orderList = new JSONArray();
            orderList.add(Views.order(db, db.insert("orders", order)));
            JSONObject data = new JSONObject();
            data.put("orderList", orderList);
            return data;
        });
        s.route("/api/1/buyer/orders.do", c -> {
            long me = c.user().getLongValue("id");
            long status = c.longParam("orderStatus");
            String key = c.param("key");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : db.table("orders")) {
                if (row.getLongValue("userId") == me && row.getIntValue("status") != DELETED && !row.getBooleanValue("buyerDeleted")
                        && (status == 0 || row.getIntValue("status") == status)) {
                    JSONObject order = Views.order(db, row);
                    if (key.isEmpty() || matches(order, key)) {
                        list.add(order);
                    }
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("createdAt"), a.getLongValue("createdAt")));
            return Views.page(list, c.longParam("pageNo"));
        });
        s.route("/api/1/order.do", c -> Views.order(db, orderOf(db, c)));
        s.route("GET /api/1/logistics/", c -> {
            JSONObject order = orderOf(db, c);
            JSONObject data = new JSONObject();
            data.put("logisticsCompany", order.getString("logisticsCompany"));
            data.put("deliveryNumber", order.getString("deliveryNum"));
            return data;
        });
        s.route("/api/1/buyer/order/operation.do", c -> {
            operate(db, c);
            return null;
        });

        s.route("/api/1/payment/ali/orderInfo.do", c -> {
            JSONObject order = unpaidOrderOfBuyer(db, c);
            Map<String, String> info = new LinkedHashMap<>();
            info.put("partner", "2088000000000000");
            info.put("seller_id", "pay@shop.example");
            info.put("out_trade_no", order.getString("orderNumber"));
            info.put("subject", "订单" + order.getString("orderNumber"));
            info.put("total_fee", String.format("%.2f", Views.order(db, order).getLongValue("orderTotalAmount") / 100.0));
            info.put("notify_url", s.address() + "/api/1/payment/ali/notify");
            info.put("service", "mobile.securitypay.pay");
            info.put("_input_charset", "utf-8");
            StringBuilder sb = new StringBuilder();
            for (Map.Entry<String, String> e : info.entrySet()) {
                sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append("=\"").append(e.getValue()).append('"');
            }
            // The sign is the lowercase hex MD5 of the joined fields, and sign_type still says
            // RSA. Alipay's mobile.securitypay.pay checks an RSA signature of this string, made
            // with the merchant's private key and sent URL-encoded. Only a client that skips that
            // check takes this sign.
            return sb + "&sign=\"" + md5(sb.toString()) + "\"&sign_type=\"RSA\"";
        });
        s.route("/api/1/payment/wx/prepay", c -> {
            JSONObject order = unpaidOrderOfBuyer(db, c);
            order.put("wxPrepayId", "wx" + order.getString("orderNumber") + s.randomDigits(6));
            JSONObject info = new JSONObject(true);
            info.put("appid", "YOUR_WECHAT_APP_ID");
            info.put("partnerid", "1900000000");
            info.put("prepayid", order.getString("wxPrepayId"));
            info.put("packageValue", "Sign=WXPay");
            info.put("package", "Sign=WXPay");
            info.put("noncestr", s.randomDigits(16));
            info.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // WeChat Pay's app sign is also an uppercase MD5, but of the fields sorted by key as
            // key=value pairs joined with "&" and ending in "&key=" plus the merchant's API key.
            // This one is the MD5 of the JSON text in insertion order, and that text includes
            // packageValue.
            info.put("sign", md5(info.toJSONString()).toUpperCase());
            return info;
        });
        s.route("/api/1/payment/wx/query", c -> {
            JSONObject order = orderOf(db, c);
            int status = order.getIntValue("status");
            JSONObject data = new JSONObject();
            data.put("success", status >= PAYED && status <= COMPLETED);
            return data;
        });

        s.route("/api/1/receivers.do", c -> {
            long me = c.user().getLongValue("id");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject row : db.table("receivers")) {
                if (row.getLongValue("userId") == me) {
                    list.add(row);
                }
            }
            return list;
        });
        s.route("GET /api/1/receiver.do", c -> receiverOf(db, c, c.longParam("id")));
        s.route("POST /api/1/receiver.do", c -> {
            long me = c.user().getLongValue("id");
            JSONObject given = receiverParam(c);
            JSONObject row = new JSONObject();
            row.put("userId", me);
            row.put("name", given.getString("name"));
            row.put("phone", given.getString("phone"));
            row.put("address", given.getString("address"));
            boolean first = true;
            for (JSONObject r : db.table("receivers")) {
                first &= r.getLongValue("userId") != me;
            }
            row.put("isDefault", first ? 1 : 0);
            return db.insert("receivers", row);
        });
        s.route("/api/1/receiver/modify.do", c -> {
            JSONObject given = receiverParam(c);
            JSONObject row = receiverOf(db, c, given.getLongValue("id"));
            row.put("name", given.getString("name"));
            row.put("phone", given.getString("phone"));
            row.put("address", given.getString("address"));
            return null;
        });
        s.route("/api/1/receiver/delete.do", c -> {
            JSONObject row = receiverOf(db, c, c.longParam("id"));
            db.remove("receivers", row);
            if (row.getIntValue("isDefault") == 1) {
                for (JSONObject r : db.table("receivers")) {
                    if (r.getLongValue("userId") == row.getLongValue("userId")) {
                        r.put("isDefault", 1);
                        break;
                    }
                }
            }
            return null;
        });
        s.route("/api/1/receiver/default.do", c -> {
            JSONObject row = receiverOf(db, c, c.longParam("id"));
            for (JSONObject r : db.table("receivers")) {
                if (r.getLongValue("userId") == row.getLongValue("userId")) {
                    r.put("isDefault", r == row ? 1 : 0);
                }
            }
            return null;
        });
    }

    /** The order operations of both roles, each allowed from one status only. */
    private static void operate(Store db, Call c) throws ApiError {
        long me = c.user().getLongValue("id");
        JSONObject order = db.byId("orders", c.longParam("orderId"));
        JSONObject shop = order == null ? null : db.byId("shops", order.getLongValue("shopId"));
        boolean buyer = order != null && order.getLongValue("userId") == me && !order.getBooleanValue("buyerDeleted");
        boolean seller = shop != null && shop.getLongValue("userId") == me;
        if (!buyer && !seller || order.getIntValue("status") == DELETED) {
            throw new ApiError(-10106001, "订单不存在");
        }
        int status = order.getIntValue("status");
        int operation = (int) c.longParam("operation");
        switch (operation) {
            case 10:
                require(status == INIT, "只能取消未付款的订单");
                for (Object o : order.getJSONArray("items")) {
                    JSONObject line = (JSONObject) o;
                    JSONObject goods = goodsOfBarcode(db, line.getString("barcode"));
                    if (goods != null) {
                        JSONObject stock = stockOf(goods, line.getString("barcode"));
                        stock.put("stock", stock.getIntValue("stock") + line.getIntValue("count"));
                    }
                }
                order.put("status", CANCELED);
                break;
            case 30:
                require(seller, "只有卖家可以发货");
                require(status == PAYED, "只能对已付款的订单发货");
                order.put("status", SENT);
                break;
            case 40:
                require(buyer, "只有买家可以确认收货");
                require(status == SENT, "只能对已发货的订单确认收货");
                order.put("status", RECEIVED);
                break;
            case 60:
                require(seller, "只有卖家可以关闭订单");
                require(status == RECEIVED, "只能关闭已收货的订单");
                order.put("status", COMPLETED);
                break;
            case 70:
                if (buyer) {
                    require(status == RECEIVED || status == COMPLETED || status == CANCELED, "只能删除已收货或已取消的订单");
                    order.put("buyerDeleted", true);
                } else {
                    require(status == CANCELED, "只能删除已取消的订单");
                    order.put("status", DELETED);
                }
                break;
            default:
                throw new ApiError(-10106003, "不支持的订单操作");
        }
    }

    /** The order number or a line's goods name holds the key. */
    private static boolean matches(JSONObject order, String key) {
        boolean found = order.getString("orderNumber").contains(key);
        for (Object o : order.getJSONArray("orderGoodsItemList")) {
            found |= String.valueOf(((JSONObject) o).getString("name")).contains(key);
        }
        return found;
    }

    private static void require(boolean rule, String message) throws ApiError {
        if (!rule) {
            throw new ApiError(-10106002, message);
        }
    }

    /** The order of the orderId parameter, if the caller is its buyer or its shop's owner. */
    private static JSONObject orderOf(Store db, Call c) throws ApiError {
        long me = c.user().getLongValue("id");
        JSONObject order = db.byId("orders", c.longParam("orderId"));
        JSONObject shop = order == null ? null : db.byId("shops", order.getLongValue("shopId"));
        boolean buyer = order != null && order.getLongValue("userId") == me && !order.getBooleanValue("buyerDeleted");
        if (order == null || order.getIntValue("status") == DELETED || !buyer && (shop == null || shop.getLongValue("userId") != me)) {
            throw new ApiError(-10106001, "订单不存在");
        }
        return order;
    }

    private static JSONObject unpaidOrderOfBuyer(Store db, Call c) throws ApiError {
        JSONObject order = orderOf(db, c);
        if (order.getLongValue("userId") != c.user().getLongValue("id")) {
            throw new ApiError(-10106001, "订单不存在");
        }
        if (order.getIntValue("status") != INIT) {
            throw new ApiError(-10107001, "订单不是待付款状态");
        }
        return order;
    }

    private static JSONObject receiverOf(Store db, Call c, long id) throws ApiError {
        JSONObject row = db.byId("receivers", id);
        if (row == null || row.getLongValue("userId") != c.user().getLongValue("id")) {
            throw new ApiError(-10108001, "收货地址不存在");
        }
        return row;
    }

    private static JSONObject receiverParam(Call c) throws ApiError {
        c.user();
        JSONObject given = JSON.parseObject(c.param("receiver"));
        if (given == null || isBlank(given.getString("name")) || isBlank(given.getString("phone")) || isBlank(given.getString("address"))) {
            throw new ApiError(-10108002, "请填写收货人、电话和地址");
        }
        return given;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** The goods (not removed) that has the barcode, or null. */
    static JSONObject goodsOfBarcode(Store db, String barcode) {
        for (JSONObject goods : db.table("goods")) {
            if (!goods.getBooleanValue("removed") && stockOf(goods, barcode) != null) {
                return goods;
            }
        }
        return null;
    }

    /** The goods row's own barcode entry (it holds the stock). */
    private static JSONObject stockOf(JSONObject goods, String barcode) {
        JSONArray barcodes = goods.getJSONArray("barcodes");
        for (int i = 0; barcodes != null && i < barcodes.size(); i++) {
            if (barcodes.getJSONObject(i).getString("barcode").equals(barcode)) {
                return barcodes.getJSONObject(i);
            }
        }
        return null;
    }

    /** The JSON body's [{goodsId, barcode, count}]. */
    private static List<JSONObject> lines(Call c) {
        List<JSONObject> list = new ArrayList<>();
        JSONArray array = JSON.parseArray(new String(c.raw, StandardCharsets.UTF_8));
        for (int i = 0; array != null && i < array.size(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }

    /** False if a line's barcode is unknown, its goods are off sale, or its count is not within the stock. */
    private static boolean canBuy(Store db, List<JSONObject> lines) {
        Map<String, Integer> wanted = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            wanted.merge(String.valueOf(line.getString("barcode")), line.getIntValue("count"), Integer::sum);
            if (line.getIntValue("count") <= 0) {
                return false;
            }
        }
        for (Map.Entry<String, Integer> e : wanted.entrySet()) {
            JSONObject goods = goodsOfBarcode(db, e.getKey());
            if (goods == null || goods.getIntValue("inSale") != 1 || e.getValue() > stockOf(goods, e.getKey()).getIntValue("stock")) {
                return false;
            }
        }
        return !wanted.isEmpty();
    }

    /**
     * Per shop: nothing if all its goods ship free, or if the shop ships free from its free amount and the goods total
     * reaches it; else the first package fee and the second package fee for every further piece.
     */
    static long deliveryFee(Store db, List<JSONObject> lines) {
        Map<Long, long[]> byShop = new LinkedHashMap<>();
        for (JSONObject line : lines) {
            JSONObject goods = goodsOfBarcode(db, line.getString("barcode"));
            if (goods == null) {
                continue;
            }
            long[] sums = byShop.computeIfAbsent(goods.getLongValue("shopId"), k -> new long[3]);
            int count = line.getIntValue("count");
            sums[0] += stockOf(goods, line.getString("barcode")).getLongValue("price") * count;
            if (goods.getIntValue("deliverFree") != 1) {
                sums[1] += count;
            }
            sums[2] = Math.max(sums[2], goods.getLongValue("shippingFee"));
        }
        long fee = 0;
        for (Map.Entry<Long, long[]> e : byShop.entrySet()) {
            long[] sums = e.getValue();
            JSONObject shop = db.byId("shops", e.getKey());
            JSONObject terms = shop == null ? null : shop.getJSONObject("shippingFeeAgreement");
            if (sums[1] == 0) {
                continue;
            }
            if (terms == null) {
                fee += sums[2];
            } else if (terms.getIntValue("deliverFree") != 1 || sums[0] < terms.getLongValue("freeAmount")) {
                fee += terms.getLongValue("firstPackageFee") + (sums[1] - 1) * terms.getLongValue("secondPackageFee");
            }
        }
        return fee;
    }

    private static String orderNumber(Store db, long now) {
        SimpleDateFormat day = new SimpleDateFormat("yyyyMMdd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        String prefix = "Q" + day.format(new Date(now));
        int n = 1;
        for (JSONObject row : db.table("orders")) {
            if (row.getString("orderNumber").startsWith(prefix)) {
                n++;
            }
        }
        return prefix + String.format("%03d", n);
    }

    private static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
