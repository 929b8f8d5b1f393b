/*
 * The server replacement's seller endpoints: the caller's shop (apply, read, modify, photos, shipping terms), the
 * caller's goods (list, on sale, off sale, remove, add, modify, photos), and the video cloud the app uploads goods
 * videos to in slices (its signing endpoint and the cloud's slice upload, which keeps the finished file and serves it
 * back with a cover). A new SKU's stock, which the app has no field for, starts at NEW_SKU_STOCK.
 * Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.imageio.ImageIO;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

/**
 * Registers the seller's shop, goods and video upload handlers on the StubServer, all working on
 * rows of its shared Store. Most handlers find the caller's shop through myShop and its goods
 * through myGoods. JSON parameters go through json, which turns one it cannot read as an object
 * into an ApiError. Adding and modifying goods both go through writeGoods, which checks the sent
 * goods and rebuilds its barcodes, photos and videos; matched barcodes are reused, so they keep
 * their stock. A video upload calls signQCloudVodUrl first, and each signature serves one slice
 * POST. Slices build up per file until fileSize is reached, and then the video, a cover and a
 * videoFiles row are stored.
 */
final class SellerApi {
    /** The path of the video cloud's slice upload (the signed URLs point here); its body is the raw slice. */
    static final String VOD_UPLOAD = "/vod/upload/";
    static final int NEW_SKU_STOCK = 100;

    private SellerApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        // ---- the shop ----
        s.route("GET /api/1/seller/shop.do", c -> {
            JSONObject shop = db.first("shops", "userId", c.user().getLong("id"));
            JSONObject data = new JSONObject();
            data.put("exist", shop != null);
            data.put("shop", shop == null ? new JSONObject() : Views.shopWithPhotos(db, shop, true));
            return data;
        });
        s.route("POST /api/1/seller/shop.do", c -> {
            JSONObject user = c.user();
            JSONObject sent = json(c, "shop");
            for (String field : new String[] {"name", "addressOrig", "tel", "intro"}) {
                if (text(sent, field).isEmpty()) {
                    throw new ApiError(-10105001, "必须提供全部的资料");
                }
            }
            JSONArray photos = sent.getJSONArray("verifyPhotoList");
            JSONArray papers = sent.getJSONArray("verifyPapersCopy");
            if (photos == null || photos.isEmpty() || papers == null || papers.isEmpty()) {
                throw new ApiError(-10105001, "必须提供全部的资料");
            }
            int type = sent.getIntValue("type");
            if (type < 0 || type > 2) {
                throw new ApiError(-1, "店铺类型错误");
            }
            JSONObject shop = db.first("shops", "userId", user.getLong("id"));
            if (shop != null && shop.getIntValue("status") != 2 && shop.getIntValue("status") != 4) {
                throw new ApiError(-10105002, "您已经拥有店铺");
            }
            if (shop == null) {
                shop = new JSONObject();
                shop.put("userId", user.getLong("id"));
                shop.put("bulletin", "");
                shop.put("country", "");
                shop.put("thumbnailImageUrl", "");
                db.insert("shops", shop);
            }
            shop.put("type", type);
            for (String field : new String[] {"name", "addressOrig", "tel", "intro"}) {
                shop.put(field, text(sent, field));
            }
            for (JSONObject old : db.table("shopPhotos")) {
                if (old.getLongValue("shopId") == shop.getLongValue("id") && old.getIntValue("type") == 3) {
                    old.put("deleted", true);
                }
            }
            for (int i = 0; i < photos.size(); i++) {
                shopPhoto(db, shop, photos.getJSONObject(i).getString("url"), 3);
            }
            JSONArray verifyPapers = new JSONArray();
            for (int i = 0; i < papers.size(); i++) {
                JSONObject paper = new JSONObject();
                paper.put("url", papers.getJSONObject(i).getString("url"));
                verifyPapers.add(paper);
            }
            shop.put("verifyPapersCopy", verifyPapers);
            shop.put("status", 2);
            return null;
        });
        s.route("/api/1/seller/shop/modify.do", c -> {
            JSONObject shop = myShop(db, c);
            JSONObject sent = json(c, "shop");
            if (text(sent, "name").isEmpty()) {
                throw new ApiError(-10105003, "店铺名称不能为空");
            }
            for (String field : new String[] {"name", "addressOrig", "tel", "intro", "bulletin", "country", "thumbnailImageUrl"}) {
                if (sent.containsKey(field)) {
                    shop.put(field, text(sent, field));
                }
            }
            return null;
        });
        s.route("/api/1/seller/shop/photo.do", c -> {
            JSONObject shop = myShop(db, c);
            JSONObject sent = json(c, "shopPhoto");
            int type = sent.getIntValue("type");
            if ((type != 1 && type != 2) || text(sent, "url").isEmpty()) {
                throw new ApiError(-1, "参数错误: shopPhoto");
            }
            shopPhoto(db, shop, text(sent, "url"), type);
            return null;
        });
        s.route("/api/1/seller/shop/photo/delete.do", c -> {
            JSONObject shop = myShop(db, c);
            long id = json(c, "shopPhoto").getLongValue("id");
            JSONObject photo = db.byId("shopPhotos", id);
            if (photo != null && photo.getLongValue("shopId") == shop.getLongValue("id") && photo.getIntValue("type") != 3
                    && !photo.getBooleanValue("deleted")) {
                photo.put("deleted", true);
                return null;
            }
            throw new ApiError(-10105004, "图片不存在");
        });
        s.route("GET /api/1/seller/ship_fee_settings", c -> myShop(db, c).get("shippingFeeAgreement"));
        s.route("POST /api/1/seller/ship_fee_settings", c -> {
            JSONObject shop = myShop(db, c);
            JSONObject sent;
            try {
                sent = JSON.parseObject(new String(c.raw, StandardCharsets.UTF_8));
            } catch (RuntimeException e) {
                sent = null;
            }
            if (sent == null) {
                throw new ApiError(-1, "参数错误");
            }
            if (sent.getLongValue("firstPackageFee") <= 0) {
                throw new ApiError(-10105005, "首重运费必须大于 0");
            }
            if (sent.getLongValue("secondPackageFee") < 0) {
                throw new ApiError(-10105005, "第二件运费不能小于 0");
            }
            if (sent.getIntValue("deliverFree") == 1 && sent.getIntValue("freeAmount") <= 0) {
                throw new ApiError(-10105005, "包邮金额必须大于 0");
            }
            if (sent.getIntValue("deliveryIntervalDays") <= 0) {
                throw new ApiError(-10105005, "到货时间必须大于 0");
            }
            JSONObject terms = new JSONObject(true);
            terms.put("firstPackageFee", sent.getLongValue("firstPackageFee"));
            terms.put("secondPackageFee", sent.getLongValue("secondPackageFee"));
            terms.put("deliverFree", sent.getIntValue("deliverFree") == 1 ? 1 : 0);
            terms.put("freeAmount", sent.getIntValue("deliverFree") == 1 ? sent.getIntValue("freeAmount") : 0);
            terms.put("deliveryIntervalDays", sent.getIntValue("deliveryIntervalDays"));
            shop.put("shippingFeeAgreement", terms);
            return null;
        });

        // ---- the shop's goods ----
        s.route("/api/1/goods/mine/list.do", c -> {
            JSONObject shop = myShop(db, c);
            boolean onSale = "1".equals(c.param("saleStatus"));
            String key = c.param("key");
            List<JSONObject> list = new ArrayList<>();
            for (JSONObject g : db.table("goods")) {
                if (g.getLongValue("shopId") == shop.getLongValue("id") && !g.getBooleanValue("removed")
                        && (g.getIntValue("inSale") == 1) == onSale && g.getString("goodsName").contains(key)) {
                    list.add(Views.goods(db, g));
                }
            }
            list.sort((a, b) -> Long.compare(b.getLongValue("id"), a.getLongValue("id")));
            JSONObject data = new JSONObject();
            data.put("goodsList", Views.page(list, c.longParam("pageNo")));
            return data;
        });
        s.route("/api/1/goods/mine/showUp.do", c -> {
            JSONObject shop = myShop(db, c);
            JSONObject goods = myGoods(db, shop, c.longParam("goodsId"));
            if (shop.getIntValue("status") != 0) {
                throw new ApiError(-10106001, "您的店铺未通过审核或者状态不正常，不能上架商品");
            }
            goods.put("inSale", 1);
            return null;
        });
        s.route("/api/1/goods/mine/pullOut.do", c -> {
            myGoods(db, myShop(db, c), c.longParam("goodsId")).put("inSale", 0);
            return null;
        });
        s.route("/api/1/goods/mine/remove.do", c -> {
            JSONObject goods = myGoods(db, myShop(db, c), c.longParam("goodsId"));
            goods.put("inSale", 0);
            goods.put("removed", true);
            return null;
        });
        s.route("/api/1/goods/mine/add.do", c -> {
            JSONObject shop = myShop(db, c);
            JSONObject sent = json(c, "goods");
            JSONObject goods = new JSONObject();
            goods.put("shopId", shop.getLongValue("id"));
            goods.put("inSale", 0);
            goods.put("viewNumber", 0);
            goods.put("tags", new JSONArray());
            goods.put("barcodes", new JSONArray());
            goods.put("photos", new JSONArray());
            writeGoods(db, goods, sent);
            db.insert("goods", goods);
            for (Object photo : photos(goods)) {
                ((JSONObject) photo).put("goodsId", goods.getLongValue("id"));
            }
            return null;
        });
        s.route("/api/1/goods/mine/modify.do", c -> {
            JSONObject shop = myShop(db, c);
            JSONObject sent = json(c, "goods");
            writeGoods(db, myGoods(db, shop, sent.getLongValue("id")), sent);
            return null;
        });
        s.route("/api/1/goods/mine/addPhoto.do", c -> {
            JSONObject sent = json(c, "goodsPhoto");
            JSONObject goods = myGoods(db, myShop(db, c), sent.getLongValue("goodsId"));
            int type = sent.getIntValue("type");
            if ((type != 1 && type != 2) || text(sent, "url").isEmpty()) {
                throw new ApiError(-1, "参数错误: goodsPhoto");
            }
            JSONObject photo = goodsPhoto(db, goods, text(sent, "url"), type);
            photos(goods).add(photo);
            thumbnail(goods);
            return photo;
        });
        s.route("/api/1/goods/mine/softDeletePhoto.do", c -> {
            JSONObject sent = json(c, "goodsPhoto");
            JSONObject goods = myGoods(db, myShop(db, c), sent.getLongValue("goodsId"));
            for (Object o : photos(goods)) {
                JSONObject photo = (JSONObject) o;
                if (photo.getLongValue("id") == sent.getLongValue("id") && !photo.getBooleanValue("deleted")) {
                    photo.put("deleted", true);
                    thumbnail(goods);
                    return null;
                }
            }
            throw new ApiError(-10106002, "图片不存在");
        });

        // ---- the video cloud: signing and the slice upload it signs for ----
        final Map<String, JSONObject> signed = new ConcurrentHashMap<>();
        final Map<String, ByteArrayOutputStream> uploads = new ConcurrentHashMap<>();
        s.route("/api/1/video/signQCloudVodUrl", c -> {
            c.user();
            JSONObject params = json(c, "params");
            if (!"MultipartUploadVodFile".equals(params.getString("Action")) || params.getLongValue("fileSize") <= 0
                    || text(params, "fileSha").isEmpty() || text(params, "fileName").isEmpty()) {
                throw new ApiError(-1, "参数错误: params");
            }
            String signature = s.randomDigits(20);
            signed.put(signature, params);
            JSONObject data = new JSONObject();
            data.put("url", s.address() + VOD_UPLOAD + signature);
            return data;
        });
        s.route("POST " + VOD_UPLOAD + "*", c -> {
            c.contentType = "application/json; charset=utf-8";
            JSONObject params = signed.remove(c.pathPart(VOD_UPLOAD));
            JSONObject reply = new JSONObject(true);
            if (params == null) {
                reply.put("code", -3003);
                reply.put("message", "signature invalid");
                return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
            }
            String upload = params.getString("fileSha") + ":" + params.getString("fileName");
            ByteArrayOutputStream received = uploads.computeIfAbsent(upload, k -> new ByteArrayOutputStream());
            long offset = params.getLongValue("offset");
            if (offset == 0) {
                received.reset();
            }
            if (offset == received.size() && c.raw.length == params.getIntValue("dataSize")) {
                received.write(c.raw, 0, c.raw.length);
            }
            reply.put("code", 0);
            reply.put("message", "");
            if (received.size() >= params.getLongValue("fileSize")) {
                uploads.remove(upload);
                String fileId = "vod" + s.randomDigits(12);
                FilesApi.store("vod/" + fileId + ".mp4", received.toByteArray(), "video/mp4");
                FilesApi.store("vod/" + fileId + ".png", cover(), "image/png");
                JSONObject file = new JSONObject();
                file.put("fileId", fileId);
                file.put("playUrl", s.address() + "/vod/" + fileId + ".mp4");
                file.put("coverUrl", s.address() + "/vod/" + fileId + ".png");
                db.insert("videoFiles", file);
                reply.put("flag", 1);
                reply.put("fileId", fileId);
            } else {
                reply.put("flag", 0);
                reply.put("offset", received.size());
            }
            return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        });
    }

    /** The caller's shop; a caller without one is told so. */
    static JSONObject myShop(Store db, Call c) throws ApiError {
        JSONObject shop = db.first("shops", "userId", c.user().getLong("id"));
        if (shop == null) {
            throw new ApiError(-10105006, "您还没有店铺");
        }
        return shop;
    }

    private static JSONObject myGoods(Store db, JSONObject shop, long goodsId) throws ApiError {
        JSONObject goods = db.byId("goods", goodsId);
        if (goods == null || goods.getBooleanValue("removed") || goods.getLongValue("shopId") != shop.getLongValue("id")) {
            throw new ApiError(-10106003, "商品不存在");
        }
        return goods;
    }

    private static JSONObject json(Call c, String param) throws ApiError {
        try {
            JSONObject o = JSON.parseObject(c.param(param));
            if (o != null) {
                return o;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new ApiError(-1, "参数错误: " + param);
    }

    private static String text(JSONObject o, String field) {
        String v = o.getString(field);
        return v == null ? "" : v.trim();
    }

    private static JSONObject shopPhoto(Store db, JSONObject shop, String url, int type) {
        JSONObject photo = new JSONObject(true);
        photo.put("shopId", shop.getLongValue("id"));
        photo.put("url", url);
        photo.put("type", type);
        return db.insert("shopPhotos", photo);
    }

    private static JSONArray photos(JSONObject goods) {
        JSONArray photos = goods.getJSONArray("photos");
        if (photos == null) {
            photos = new JSONArray();
            goods.put("photos", photos);
        }
        return photos;
    }

    private static JSONObject goodsPhoto(Store db, JSONObject goods, String url, int type) {
        long max = 0;
        List<JSONObject> rows = new ArrayList<>(db.table("goods"));
        rows.add(goods);
        for (JSONObject row : rows) {
            for (Object o : photos(row)) {
                max = Math.max(max, ((JSONObject) o).getLongValue("id"));
            }
        }
        JSONObject photo = new JSONObject(true);
        photo.put("id", max + 1);
        photo.put("goodsId", goods.getLongValue("id"));
        photo.put("url", url);
        photo.put("type", type);
        return photo;
    }

    /** The goods' thumbnail: its first detail picture. */
    private static void thumbnail(JSONObject goods) {
        String url = "";
        for (Object o : photos(goods)) {
            JSONObject photo = (JSONObject) o;
            if (photo.getIntValue("type") == 1 && !photo.getBooleanValue("deleted")) {
                url = photo.getString("url");
                break;
            }
        }
        goods.put("thumbnailUrl", url);
    }

    /** Checks a sent goods as the app does, and writes it into the row (new or existing). */
    private static void writeGoods(Store db, JSONObject goods, JSONObject sent) throws ApiError {
        String name = text(sent, "goodsName");
        if (name.isEmpty() || name.length() > 100) {
            throw new ApiError(-10106004, name.isEmpty() ? "请输入商品名称" : "商品名称不能超过100字");
        }
        if (sent.getIntValue("nowPrice") <= 0) {
            throw new ApiError(-10106004, "请输入商品价格");
        }
        JSONArray skus = sent.getJSONArray("barcodeInfoList");
        if (skus == null || skus.isEmpty()) {
            throw new ApiError(-10106004, "最少提供一个商品规格");
        }
        for (int i = 0; i < skus.size(); i++) {
            String property = text(skus.getJSONObject(i), "productProperty");
            if (property.isEmpty() || property.length() > 30 || skus.getJSONObject(i).getLongValue("price") <= 0) {
                throw new ApiError(-10106004, "商品规格或价格不正确");
            }
        }
        JSONArray detail = sent.getJSONArray("picturesForDetail");
        JSONArray introduce = sent.getJSONArray("picturesForIntroduce");
        if (detail == null || detail.isEmpty()) {
            throw new ApiError(-10106004, "请上传商品图片");
        }
        if (text(sent, "goodsDescription").isEmpty() && (introduce == null || introduce.isEmpty())) {
            throw new ApiError(-10106004, "请填写商品描述");
        }
        long categoryId = sent.getLongValue("categoryId");
        boolean known = categoryId == 0;
        for (JSONObject parent : db.table("categories")) {
            for (Object o : parent.getJSONArray("children")) {
                known |= ((JSONObject) o).getLongValue("id") == categoryId;
            }
        }
        if (!known) {
            throw new ApiError(-10106005, "商品分类不存在");
        }

        goods.put("goodsName", name);
        goods.put("goodsDescription", text(sent, "goodsDescription"));
        goods.put("nowPrice", sent.getIntValue("nowPrice"));
        goods.put("shippingFee", sent.getIntValue("shippingFee"));
        goods.put("deliverFree", sent.getIntValue("deliverFree") == 1 ? 1 : 0);
        goods.put("brand", text(sent, "brand"));
        goods.put("originSource", text(sent, "originSource"));
        goods.put("categoryId", categoryId);

        // SKUs: sent barcodes are kept (with their stock), new ones get the next barcode, missing ones go
        JSONArray old = goods.getJSONArray("barcodes");
        JSONArray barcodes = new JSONArray();
        for (int i = 0; i < skus.size(); i++) {
            JSONObject sku = skus.getJSONObject(i);
            JSONObject row = null;
            for (int j = 0; old != null && j < old.size(); j++) {
                if (old.getJSONObject(j).getString("barcode").equals(sku.getString("barcode"))) {
                    row = old.getJSONObject(j);
                }
            }
            if (row == null) {
                row = new JSONObject(true);
                row.put("barcode", nextBarcode(db, barcodes));
                row.put("stock", NEW_SKU_STOCK);
            }
            row.put("productProperty", text(sku, "productProperty"));
            row.put("price", sku.getLongValue("price"));
            String code = text(sku, "merchantCode");
            String prefix = goods.getLongValue("shopId") + ":";
            row.put("merchantCode", code.isEmpty() ? "" : code.startsWith(prefix) ? code : prefix + code);
            barcodes.add(row);
        }
        goods.put("barcodes", barcodes);

        // photos come by URL: one still shown is kept, a new URL is added, one no longer sent is deleted
        JSONArray photos = photos(goods);
        List<Object> keep = new ArrayList<>();
        for (int type = 1; type <= 2; type++) {
            JSONArray list = type == 1 ? detail : introduce;
            for (int i = 0; list != null && i < list.size(); i++) {
                String url = text(list.getJSONObject(i), "url");
                JSONObject found = null;
                for (Object o : photos) {
                    JSONObject p = (JSONObject) o;
                    if (p.getIntValue("type") == type && url.equals(p.getString("url")) && !p.getBooleanValue("deleted") && !keep.contains(p)) {
                        found = p;
                        break;
                    }
                }
                if (found == null && !url.isEmpty()) {
                    found = goodsPhoto(db, goods, url, type);
                    photos.add(found);
                }
                if (found != null) {
                    keep.add(found);
                }
            }
        }
        for (Object o : photos) {
            if (!keep.contains(o)) {
                ((JSONObject) o).put("deleted", true);
            }
        }
        thumbnail(goods);

        // videos come by the video cloud's file id
        JSONArray oldVideos = goods.getJSONArray("videos");
        JSONArray videos = new JSONArray();
        JSONArray sentVideos = sent.getJSONArray("videos");
        for (int i = 0; sentVideos != null && i < sentVideos.size(); i++) {
            JSONObject v = sentVideos.getJSONObject(i);
            String fileId = text(v, "fileId");
            if (fileId.isEmpty()) {
                continue;
            }
            JSONObject row = null;
            for (int j = 0; oldVideos != null && j < oldVideos.size(); j++) {
                if (fileId.equals(oldVideos.getJSONObject(j).getString("fileId"))) {
                    row = oldVideos.getJSONObject(j);
                }
            }
            if (row == null) {
                JSONObject file = db.first("videoFiles", "fileId", fileId);
                if (file == null) {
                    throw new ApiError(-10106006, "视频不存在");
                }
                row = new JSONObject(true);
                row.put("id", nextVideoId(db, videos));
                row.put("fileId", fileId);
                row.put("url", file.getString("playUrl"));
                JSONObject video = new JSONObject(true);
                video.put("playUrl", file.getString("playUrl"));
                video.put("coverUrl", file.getString("coverUrl"));
                row.put("video", video);
            }
            row.put("type", v.getIntValue("type") == 2 ? 2 : 1);
            row.put("rotation", v.getIntValue("rotation"));
            videos.add(row);
        }
        goods.put("videos", videos);
        goods.put("hasVideo", videos.isEmpty() ? 0 : 1);
    }

    private static String nextBarcode(Store db, JSONArray pending) {
        long max = 6900000000000L;
        List<JSONArray> all = new ArrayList<>(Arrays.asList(pending));
        for (JSONObject g : db.table("goods")) {
            all.add(g.getJSONArray("barcodes"));
        }
        for (JSONArray list : all) {
            for (int i = 0; list != null && i < list.size(); i++) {
                try {
                    max = Math.max(max, Long.parseLong(list.getJSONObject(i).getString("barcode")));
                } catch (NumberFormatException e) {
                    // not a number: no part of the sequence
                }
            }
        }
        return String.valueOf(max + 1);
    }

    private static long nextVideoId(Store db, JSONArray pending) {
        long max = 0;
        List<JSONArray> all = new ArrayList<>(Arrays.asList(pending));
        for (JSONObject g : db.table("goods")) {
            all.add(g.getJSONArray("videos"));
        }
        for (JSONArray list : all) {
            for (int i = 0; list != null && i < list.size(); i++) {
                max = Math.max(max, list.getJSONObject(i).getLongValue("id"));
            }
        }
        return max + 1;
    }

    /** A video's cover, as the video cloud makes one: here a plain frame. */
    private static byte[] cover() throws Exception {
        BufferedImage image = new BufferedImage(160, 90, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new Color(0x33, 0x33, 0x33));
        g.fillRect(0, 0, 160, 90);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }
}
