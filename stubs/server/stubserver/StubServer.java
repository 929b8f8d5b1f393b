/*
 * The server replacement: a small HTTP server standing in for the shop's real API server, which can't be had
 * here. It speaks the client's protocol (query/form parameters or a JSON body with the base params in headers,
 * the resultCode/returnMessage/data envelope, the RSA/DES key exchange, the encrypted ticket and sequence) and
 * does the real work on an in-memory store seeded from seed.json beside it. Verification codes that it would
 * send by SMS are written to its log. Uploaded files are kept in memory and served back by URL.
 */
package stubserver;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class StubServer {

    /** A route's work: returns the envelope's data (null for none) or throws ApiError. */
    public interface Handler {
        Object handle(Call call) throws Exception;
    }

    /** An error answered in the envelope; httpStatus other than 200 for the endpoints whose client reads errors so. */
    public static class ApiError extends Exception {
        final int code;
        final int httpStatus;

        public ApiError(int code, String message) {
            this(code, message, 200);
        }

        public ApiError(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    public static final int CODE_NEED_LOGIN = -10100001;
    /** In the client's login-invalid range (-10109999..-10109000): never answered for an anonymous ticket. */
    public static final int CODE_TICKET_INVALID = -10109001;

    public final Store store;
    private final String desKey;
    private final Map<String, Handler> routes = new HashMap<>();
    private final Map<String, Handler> prefixRoutes = new LinkedHashMap<>();
    private final List<String> log = Collections.synchronizedList(new ArrayList<String>());
    private final SecureRandom random = new SecureRandom();
    private final AtomicInteger inFlight = new AtomicInteger();
    private HttpServer http;

    public StubServer() throws IOException {
        store = Store.seeded();
        desKey = randomDigits(8);
        AccountApi.register(this);
        HomeApi.register(this);
        FilesApi.register(this);
        GoodsApi.register(this);
        ChatApi.register(this);
        AppApi.register(this);
        LiveApi.register(this);
        SellerApi.register(this);
        BrowseApi.register(this);
        BuyerApi.register(this);
        SellerOrdersApi.register(this);
    }

    /** Starts on 127.0.0.1 and the given port (0: a free one); returns the base address, e.g. http://127.0.0.1:8130. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.start();
        return address();
    }

    public String address() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws IOException {
        StubServer server = new StubServer();
        System.out.println("server replacement on " + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8130));
    }

    /** "GET /api/1/x" for one method, "/api/1/x" for any; a key ending in '/' + '*' matches every path below it. */
    public void route(String key, Handler handler) {
        if (key.endsWith("*")) {
            prefixRoutes.put(key.substring(0, key.length() - 1), handler);
        } else {
            routes.put(key, handler);
        }
    }

    /** The handler that route registered under the key: for a test that wraps it. */
    public Handler handler(String key) {
        return key.endsWith("*") ? prefixRoutes.get(key.substring(0, key.length() - 1)) : routes.get(key);
    }

    /** What the server wrote to its log, SMS codes included. */
    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    void log(String line) {
        log.add(line);
        System.out.println("[server] " + line);
    }

    String randomDigits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    private Handler find(String method, String path) {
        Handler h = routes.get(method + " " + path);
        if (h == null) {
            h = routes.get(path);
        }
        if (h != null) {
            return h;
        }
        int longest = -1;
        for (Map.Entry<String, Handler> e : prefixRoutes.entrySet()) {
            String k = e.getKey();
            String target = k.contains(" ") ? method + " " + path : path;
            if (target.startsWith(k) && k.length() > longest) {
                longest = k.length();
                h = e.getValue();
            }
        }
        return h;
    }

    /** True while a request is being answered. */
    public boolean busy() {
        return inFlight.get() > 0;
    }

    private void serve(HttpExchange ex) throws IOException {
        inFlight.incrementAndGet();
        try {
            answer(ex);
        } finally {
            inFlight.decrementAndGet();
        }
    }

    private void answer(HttpExchange ex) throws IOException {
        int status = 200;
        Object body;
        String contentType = "application/json; charset=utf-8";
        try {
            Call call = new Call(this, ex);
            Handler h = find(ex.getRequestMethod(), ex.getRequestURI().getPath());
            if (h == null) {
                status = 404;
                body = envelope(-404, "not found", null);
            } else {
                Object data = h.handle(call);
                if (data instanceof byte[]) {
                    contentType = call.contentType;
                    body = data;
                } else {
                    body = envelope(0, "成功", data);
                }
            }
        } catch (ApiError e) {
            status = e.httpStatus;
            body = envelope(e.code, e.getMessage(), null);
        } catch (Exception e) {
            log("error on " + ex.getRequestURI() + ": " + e);
            status = 500;
            body = envelope(-500, "服务器异常", null);
        }
        byte[] bytes = body instanceof byte[] ? (byte[]) body : ((String) body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", contentType);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static String envelope(int code, String message, Object data) {
        JSONObject o = new JSONObject(true);
        o.put("resultCode", code);
        o.put("returnMessage", message);
        o.put("data", data);
        return JSON.toJSONString(o, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
    }

    // ---- crypto: the deployment's one DES key, handed out by the RSA key exchange ----

    String rsaEncrypt(String publicKeyBase64, String text) throws Exception {
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKeyBase64))));
        return Base64.getEncoder().encodeToString(rsa.doFinal(text.getBytes(StandardCharsets.UTF_8)));
    }

    /** Upload tokens handed out by the token endpoint. */
    private final Set<String> uploadTokens = ConcurrentHashMap.newKeySet();

    String newUploadToken(String token) {
        uploadTokens.add(token);
        return token;
    }

    boolean issuedUploadToken(String token) {
        return uploadTokens.contains(token);
    }

    String desKey() {
        return desKey;
    }

    String encrypt(String plain) throws Exception {
        return Base64.getEncoder().encodeToString(des(Cipher.ENCRYPT_MODE).doFinal(plain.getBytes(StandardCharsets.UTF_8)));
    }

    /** The plain text, or null when the value is not ours (blank, bad Base64, wrong key). */
    String decrypt(String cipherText) {
        if (cipherText == null || cipherText.isEmpty()) {
            return null;
        }
        try {
            return new String(des(Cipher.DECRYPT_MODE).doFinal(Base64.getDecoder().decode(cipherText)), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return null;
        }
    }

    private Cipher des(int mode) throws Exception {
        byte[] key = desKey.getBytes(StandardCharsets.UTF_8);
        Cipher c = Cipher.getInstance("DES/CBC/PKCS5Padding");
        c.init(mode, SecretKeyFactory.getInstance("DES").generateSecret(new DESKeySpec(key)), new IvParameterSpec(key, 0, 8));
        return c;
    }

    /** One request: its parameters (query, form, or JSON body with the base params as headers) and its caller. */
    public static class Call {
        final StubServer server;
        final String path;
        final Map<String, String> params = new HashMap<>();
        String contentType = "application/octet-stream";
        private final HttpExchange exchange;
        byte[] raw = new byte[0];

        Call(StubServer server, HttpExchange ex) throws IOException {
            this.server = server;
            exchange = ex;
            path = ex.getRequestURI().getPath();
            parseQuery(ex.getRequestURI().getRawQuery());
            raw = readAll(ex.getRequestBody());
            String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseQuery(new String(raw, StandardCharsets.UTF_8));
            } else if (type.startsWith("application/json")) {
                for (String h : new String[] {"version", "source", "appVersion", "deviceId", "sequence", "ticket"}) {
                    String v = ex.getRequestHeaders().getFirst(h);
                    if (v != null) {
                        params.put(h, v);
                    }
                }
            }
        }

        private void parseQuery(String q) throws IOException {
            if (q == null || q.isEmpty()) {
                return;
            }
            if (path.startsWith(SellerApi.VOD_UPLOAD)) {
                return; // the video cloud's slice upload: the body is the raw slice, whatever its content type says
            }
            for (String pair : q.split("&")) {
                int i = pair.indexOf('=');
                String k = URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8");
                params.put(k, i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }

        private static byte[] readAll(InputStream in) throws IOException {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toByteArray();
        }

        public String header(String name) {
            String v = exchange.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }

        public String param(String name) {
            String v = params.get(name);
            return v == null ? "" : v.trim();
        }

        public long longParam(String name) throws ApiError {
            try {
                return Long.parseLong(param(name));
            } catch (NumberFormatException e) {
                throw new ApiError(-1, "参数错误: " + name);
            }
        }

        /** A DES-encrypted parameter in plain text. */
        public String secret(String name) throws ApiError {
            String plain = server.decrypt(params.get(name));
            if (plain == null) {
                throw new ApiError(-10100002, "通信密钥无效，请重启应用");
            }
            return plain;
        }

        /** The path segment after the given prefix, e.g. the id in /api/1/userInfo/{id}/summary. */
        public String pathPart(String prefix) {
            String rest = path.substring(prefix.length());
            int i = rest.indexOf('/');
            return i < 0 ? rest : rest.substring(0, i);
        }

        /** The caller by ticket, or null when anonymous (no ticket, or a blank original ticket). */
        public JSONObject userOrNull() throws ApiError {
            String ticket = params.get("ticket");
            if (ticket == null || ticket.isEmpty()) {
                return null;
            }
            String plain = server.decrypt(ticket);
            if (plain == null) {
                throw new ApiError(CODE_TICKET_INVALID, "您的登录状态已失效，请重新登录！");
            }
            String original = plain.substring(0, Math.max(0, plain.lastIndexOf('_')));
            if (original.isEmpty()) {
                return null;
            }
            JSONObject user = server.store.userByTicket(original);
            if (user == null) {
                throw new ApiError(CODE_TICKET_INVALID, "您的登录状态已失效，请重新登录！");
            }
            return user;
        }

        /** The logged-in caller; an anonymous one is asked to log in (outside the login-invalid range). */
        public JSONObject user() throws ApiError {
            JSONObject user = userOrNull();
            if (user == null) {
                throw new ApiError(CODE_NEED_LOGIN, "请先登录");
            }
            return user;
        }
    }
}
