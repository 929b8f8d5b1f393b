/*
 * The server replacement's upload storage: takes the uploads that go to cloud storage in the real world (Qiniu's
 * form upload: token, optional key, file) and serves every stored file back by URL (the server's address, '/', the
 * key), and the static pages the app opens (seed.json's pages). Part of the server replacement (StubServer).
 */
package stubserver;

import com.alibaba.fastjson.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import stubserver.StubServer.ApiError;
import stubserver.StubServer.Call;

final class FilesApi {
    /** Stored files by path ("/" + key), with their content types. */
    private static final Map<String, byte[]> FILES = new ConcurrentHashMap<>();
    private static final Map<String, String> TYPES = new ConcurrentHashMap<>();

    private FilesApi() {
    }

    static void register(final StubServer s) {
        s.route("POST /qiniu/upload", c -> {
            Map<String, byte[]> form = multipart(c);
            String token = text(form.get("token"));
            if (!s.issuedUploadToken(token)) {
                throw new ApiError(401, "bad token", 401);
            }
            byte[] file = form.get("file");
            if (file == null || file.length == 0) {
                throw new ApiError(400, "no file", 400);
            }
            String key = form.containsKey("key") ? text(form.get("key")) : "u" + s.randomDigits(12) + ".jpg";
            // Every upload is stored with the content type image/jpeg, whatever the file holds,
            // unlike Qiniu, which records the MIME type of the uploaded file.
            store(key, file, "image/jpeg");
            // The reply carries only the key, while Qiniu's default form-upload reply also holds
            // the stored file's hash.
            JSONObject reply = new JSONObject();
            reply.put("key", key);
            c.contentType = "application/json; charset=utf-8";
            return reply.toJSONString().getBytes(StandardCharsets.UTF_8);
        });
        s.route("GET /*", c -> {
            byte[] file = FILES.get(c.path);
            if (file != null) {
                c.contentType = TYPES.get(c.path);
                return file;
            }
            JSONObject release = s.store.first("releases", "downloadUrl", c.path);
            if (release != null) {
                return AppApi.updatePackage(c, release);
            }
            JSONObject page = s.store.first("pages", "path", c.path);
            if (page == null) {
                throw new ApiError(-404, "not found", 404);
            }
            c.contentType = "text/html; charset=utf-8";
            return ("<html><head><meta charset=\"utf-8\"><title>" + page.getString("title") + "</title></head><body><h1>"
                    + page.getString("title") + "</h1><p>" + page.getString("body") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
        });
    }

    static void store(String key, byte[] content, String contentType) {
        FILES.put("/" + key, content);
        TYPES.put("/" + key, contentType);
    }

    private static String text(byte[] b) {
        return b == null ? "" : new String(b, StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by field name. */
    private static Map<String, byte[]> multipart(Call c) throws ApiError {
        String type = c.header("Content-Type");
        int at = type.indexOf("boundary=");
        if (at < 0) {
            throw new ApiError(400, "not multipart", 400);
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "")).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, byte[]> parts = new HashMap<>();
        byte[] raw = c.raw;
        int start = indexOf(raw, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int next = indexOf(raw, boundary, headersStart);
            if (next < 0) {
                break;
            }
            int bodyStart = indexOf(raw, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart) + 4;
            String headers = new String(raw, headersStart, bodyStart - headersStart, StandardCharsets.UTF_8);
            int name = headers.indexOf("name=\"");
            if (name >= 0 && bodyStart < next) {
                String field = headers.substring(name + 6, headers.indexOf('"', name + 6));
                parts.put(field, Arrays.copyOfRange(raw, bodyStart, next - 2));
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        outer:
        for (int i = from; i <= data.length - what.length; i++) {
            for (int j = 0; j < what.length; j++) {
                if (data[i + j] != what[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
