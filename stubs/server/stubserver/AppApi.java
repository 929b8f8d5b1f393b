/*
 * The server replacement's app endpoints: the update check (it takes the place of the plain one AccountApi
 * registers, so that the download address is a full one on this server), the update package served at that
 * address, the feedback of the mine tab and the suggestions of the contact-us screen. Part of the server
 * replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class AppApi {
    /** The package's size when its release row names none. */
    private static final int PACKAGE_SIZE = 96 * 1024;

    private AppApi() {
    }

    static void register(final StubServer s) {
        final Store db = s.store;

        s.route("/api/1/app/chkUpdate.do", c -> {
            c.userOrNull();
            JSONObject release = db.first("releases", "latest", "true");
            if (release == null) {
                return null;
            }
            JSONObject data = new JSONObject();
            data.put("newVersionCode", release.getIntValue("newVersionCode"));
            data.put("newVersionName", release.getString("newVersionName"));
            data.put("downloadUrl", s.address() + release.getString("downloadUrl"));
            return data;
        });
        s.route("POST /api/1/feedback/", c -> {
            JSONObject user = c.userOrNull();
            JSONObject sent = object(c, "feedback");
            String content = sent.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(-10107001, "请输入您要反馈的内容！");
            }
            JSONObject row = new JSONObject();
            row.put("userId", user == null ? 0 : user.getLongValue("id"));
            row.put("content", content);
            row.put("createdAt", System.currentTimeMillis());
            db.insert("feedbacks", row);
            return null;
        });
        s.route("POST /api/1/suggestion/", c -> {
            JSONObject user = c.userOrNull();
            JSONObject sent = object(c, "suggestion");
            int type = sent.getIntValue("type");
            if (type < 0 || type > 3) {
                throw new ApiError(-10107002, "请选择反馈类型");
            }
            String content = sent.getString("content");
            if (content == null || content.trim().isEmpty()) {
                throw new ApiError(-10107003, "请输入您要提交的内容！");
            }
            JSONArray images = new JSONArray();
            JSONArray sentImages = sent.getJSONArray("suggestionImageList");
            for (int i = 0; sentImages != null && i < sentImages.size(); i++) {
                images.add(sentImages.getJSONObject(i).getString("url"));
            }
            JSONObject row = new JSONObject();
            row.put("userId", user == null ? 0 : user.getLongValue("id"));
            row.put("type", type);
            row.put("contactInfo", sent.getString("contactInfo") == null ? "" : sent.getString("contactInfo"));
            row.put("content", content);
            row.put("images", images);
            row.put("createdAt", System.currentTimeMillis());
            db.insert("suggestions", row);
            return null;
        });
    }

    /** A form field holding a JSON object. */
    private static JSONObject object(Call c, String name) throws ApiError {
        try {
            JSONObject o = JSON.parseObject(c.param(name));
            if (o != null) {
                return o;
            }
        } catch (RuntimeException e) {
            // answered below
        }
        throw new ApiError(-1, "参数错误: " + name);
    }

    /**
     * The update package of a release row: its bytes (packageSize of them, or PACKAGE_SIZE), made from the row's
     * version, the part a Range header asks for when it asks for one (the download resumes with it).
     */
    static byte[] updatePackage(Call c, JSONObject release) {
        int size = release.containsKey("packageSize") ? release.getIntValue("packageSize") : PACKAGE_SIZE;
        byte[] line = ("quaroren " + release.getString("newVersionName") + " (" + release.getIntValue("newVersionCode")
                + ")\n").getBytes(StandardCharsets.UTF_8);
        byte[] apk = new byte[size];
        for (int i = 0; i < size; i++) {
            apk[i] = line[i % line.length];
        }
        c.contentType = "application/vnd.android.package-archive";
        String range = c.header("Range");
        if (range.startsWith("bytes=") && range.contains("-")) {
            String[] ends = range.substring(6).split("-", -1);
            int from = Math.min(Integer.parseInt(ends[0].trim()), size);
            int to = ends[1].trim().isEmpty() ? size - 1 : Math.min(Integer.parseInt(ends[1].trim()), size - 1);
            return Arrays.copyOfRange(apk, from, Math.max(from, to + 1));
        }
        return apk;
    }
}
