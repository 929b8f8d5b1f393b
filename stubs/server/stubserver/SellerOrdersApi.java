/*
 * The server replacement's seller order endpoints: the shop's order list, the delivery fee of an unpaid order, an
 * order's logistics, and the shop's orders as a CSV file. The seller's send/cancel/delete are BuyerApi's order
 * operations. Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

/**
 * Registers the seller's order handlers on the StubServer over the shared Store's orders rows.
 * ordersOf filters a shop's orders by status and creation time and sorts them newest first, and
 * both the paged, key-searched list and the CSV export use it. orderOfSeller checks that the
 * caller owns the order's shop before the delivery fee or the logistics are written. The CSV has
 * one quoted row per order line, with amounts turned from fen into yuan.
 */
final class SellerOrdersApi {
    private SellerOrdersApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/seller/orders.do", c -> {
            JSONObject shop = db.first("shops", "userId", c.user().getLong("id"));
            long status = c.longParam("orderStatus");
            String key = c.param("key");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject order : ordersOf(db, shop, status, 0, Long.MAX_VALUE)) {
                if (key.isEmpty() || matches(order, key)) {
                    list.add(order);
                }
            }
            return Views.page(list, c.longParam("pageNo"));
        });
        s.route("/api/1/buyer/delivery_fee/modify", c -> {
            JSONObject order = orderOfSeller(db, c);
            if (order.getIntValue("status") != BuyerApi.INIT) {
                throw new ApiError(-10106002, "只能修改未付款订单的运费");
            }
            order.put("shippingFee", c.longParam("deliveryFee"));
            JSONObject data = new JSONObject();
            data.put("orderTotalAmount", Views.order(db, order).getLongValue("orderTotalAmount"));
            return data;
        });
        s.route("POST /api/1/logistics/", c -> {
            JSONObject order = orderOfSeller(db, c);
            int status = order.getIntValue("status");
            if (status < BuyerApi.PAYED || status > BuyerApi.COMPLETED) {
                throw new ApiError(-10106002, "只能为已付款的订单填写物流信息");
            }
            order.put("logisticsCompany", c.param("logisticsCompany"));
            order.put("deliveryNum", c.param("deliveryNumber"));
            return null;
        });
        s.route("/api/1/seller/orders/excel", c -> {
            JSONObject shop = db.byId("shops", c.longParam("shopId"));
            if (shop == null || shop.getLongValue("userId") != c.user().getLongValue("id")) {
                throw new ApiError(-10104002, "您还没有店铺");
            }
            List<JSONObject> orders = ordersOf(db, shop, c.longParam("orderStatus"), c.longParam("startTime"), c.longParam("endTime"));
            c.contentType = "text/csv; charset=utf-8";
            return csv(orders).getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The shop's orders (not deleted) of the status (0: all) created within the times (epoch ms), newest first, as the client reads them. */
    private static List<JSONObject> ordersOf(Store db, JSONObject shop, long status, long from, long to) {
        List<JSONObject> list = new ArrayList<>();
        for (JSONObject row : db.table("orders")) {
            long createdAt = row.getLongValue("createdAt");
            if (shop != null && row.getLongValue("shopId") == shop.getLongValue("id") && row.getIntValue("status") != BuyerApi.DELETED
                    && (status == 0 || row.getIntValue("status") == status) && createdAt >= from && createdAt <= to) {
                list.add(Views.order(db, row));
            }
        }
        list.sort((a, b) -> Long.compare(b.getLongValue("createdAt"), a.getLongValue("createdAt")));
        return list;
    }

    /** The order of the orderId parameter, if the caller owns its shop and it is not deleted. */
    private static JSONObject orderOfSeller(Store db, Call c) throws ApiError {
        long me = c.user().getLongValue("id");
        JSONObject order = db.byId("orders", c.longParam("orderId"));
        JSONObject shop = order == null ? null : db.byId("shops", order.getLongValue("shopId"));
        if (shop == null || shop.getLongValue("userId") != me || order.getIntValue("status") == BuyerApi.DELETED) {
            throw new ApiError(-10106001, "订单不存在");
        }
        return order;
    }

    /** The order number, a line's goods name or the receiver's name holds the key. */
    private static boolean matches(JSONObject order, String key) {
        boolean found = order.getString("orderNumber").contains(key);
        for (Object o : order.getJSONArray("orderGoodsItemList")) {
            found |= String.valueOf(((JSONObject) o).getString("name")).contains(key);
        }
        JSONObject receiver = order.getJSONObject("receiver");
        return found || receiver != null && String.valueOf(receiver.getString("name")).contains(key);
    }

    /** One row a line of each order, under a header; amounts in yuan, times in Hong Kong time. */
    private static String csv(List<JSONObject> orders) {
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        time.setTimeZone(TimeZone.getTimeZone("Asia/Hong_Kong"));
        StringBuilder sb = new StringBuilder("\uFEFF订单号,下单时间,状态,收货人,电话,地址,商品,规格,商家编码,单价,数量,商品金额,运费,订单金额,买家留言,物流公司,运单号\r\n");
        for (JSONObject order : orders) {
            JSONObject receiver = order.getJSONObject("receiver") == null ? new JSONObject() : order.getJSONObject("receiver");
            for (Object o : order.getJSONArray("orderGoodsItemList")) {
                JSONObject line = (JSONObject) o;
                String[] cells = {order.getString("orderNumber"), time.format(new Date(order.getLongValue("createdAt") * 1000)),
                        statusName(order.getIntValue("status")), receiver.getString("name"), receiver.getString("phone"),
                        receiver.getString("address"), line.getString("name"), line.getString("productProperty"),
                        line.getString("merchantCode"), yuan(line.getLongValue("price")), line.getString("count"),
                        yuan(order.getLongValue("goodsTotalAmount")), yuan(order.getLongValue("shippingFee")),
                        yuan(order.getLongValue("orderTotalAmount")), order.getString("message"),
                        order.getString("logisticsCompany"), order.getString("deliveryNum")};
                for (int i = 0; i < cells.length; i++) {
                    String cell = cells[i] == null ? "" : cells[i];
                    sb.append(i == 0 ? "" : ",").append('"').append(cell.replace("\"", "\"\"")).append('"');
                }
                sb.append("\r\n");
            }
        }
        return sb.toString();
    }

    private static String statusName(int status) {
        switch (status) {
            case 10: return "待付款";
            case 20: return "待发货";
            case 30: return "已发货";
            case 40: return "已收货";
            case 50: return "已退货";
            case 60: return "已完成";
            case 70: return "已取消";
            default: return String.valueOf(status);
        }
    }

    private static String yuan(long fen) {
        return String.format("%d.%02d", fen / 100, fen % 100);
    }
}
