/*
 * Shares one OkHttpClient across all requests so calls reuse its connection pool and threads; the
 * helpers start request builders and create calls on that client.
 */
package hk.com.quaroren.client.business.http;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * The app's shared OkHttp client.
 */
public class OkHttpUtil {

    public static final MediaType APPLICATION_JSON = MediaType.parse("application/json; charset=utf-8");

    private static final OkHttpClient CLIENT = new OkHttpClient();

    public static Request.Builder reqBuilder(String url) {
        return new Request.Builder().url(url);
    }

    public static Call newCall(Request request) {
        return CLIENT.newCall(request);
    }
}
