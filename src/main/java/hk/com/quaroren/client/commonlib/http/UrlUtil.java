/*
 * Builds a URL by appending a query string of key/value pairs to a prefix, and can URL-encode each
 * value first. When encoding is asked for, generateUrl calls urlencodeParams on the caller's own
 * map before reading it. The values are then replaced in place, so the caller's map holds the
 * encoded strings afterward.
 */
package hk.com.quaroren.client.commonlib.http;

import android.util.Log;

import hk.com.quaroren.client.commonlib.StringUtil;

import java.net.URLEncoder;
import java.util.Map;
import java.util.Set;

public class UrlUtil {

    private static final String TAG = UrlUtil.class.getSimpleName();

    /**
     * Blank keys are skipped, and null values become empty strings. Keys are trimmed but never
     * encoded. The first pair gets '?' only when the prefix has none; every other pair gets '&'.
     * Example: prefix "a/b?x=1" with {k=v} gives "a/b?x=1&k=v", and prefix "a/b" gives "a/b?k=v".
     * Pairs follow the map's iteration order.
     */
    public static final String generateUrl(final String urlPrefix, final Map<String, String> paramsMap, boolean urlencodeParamValue) {
        StringBuffer sbRet = new StringBuffer();
        String tmpUrlPrefix = urlPrefix == null ? "" : urlPrefix;
        sbRet.append(tmpUrlPrefix.trim());
        if (paramsMap != null && !paramsMap.isEmpty()) {

            if (urlencodeParamValue) {
                urlencodeParams(paramsMap);
            }

            int paramCount = 0;
            Set<String> paramKeySet = paramsMap.keySet();
            for (String paramKey : paramKeySet) {
                if (StringUtil.isBlank(paramKey)) {
                    continue;
                }
                String paramVal = paramsMap.get(paramKey);
                if (paramVal == null) {
                    paramVal = "";
                }
                if (paramCount == 0 && tmpUrlPrefix.indexOf("?") < 0) {
                    sbRet.append("?");
                } else {
                    sbRet.append("&");
                }
                sbRet.append(paramKey.trim() + "=");
                sbRet.append(paramVal);
                paramCount += 1;
            }
        }

        return sbRet.toString();
    }

    /**
     * Replaces each value with its UTF-8 form encoding, in which spaces become '+'. A null value
     * is stored back as an empty string. If encoding throws, the error is logged and the unencoded
     * value is put back. A null map is ignored.
     */
    public static void urlencodeParams(Map<String, String> businessParams) {
        if (businessParams != null) {
            Set<String> paramKeySet = businessParams.keySet();
            for (String paramKey : paramKeySet) {
                String paramVal = businessParams.get(paramKey);
                if (paramVal == null) {
                    paramVal = "";
                }
                try {
                    paramVal = URLEncoder.encode(paramVal, "UTF-8");
                } catch (Exception e) {
                    Log.e(TAG, " URLEncoder(" + paramVal + ") error: ", e);
                }
                businessParams.put(paramKey, paramVal);
            }
        }
    }

}
