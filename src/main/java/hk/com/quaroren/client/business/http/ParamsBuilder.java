/*
 * Fluent builder for request parameter maps. build returns the same live map, not a copy, so later
 * param calls, and the version and base keys the request methods add, change it.
 */
package hk.com.quaroren.client.business.http;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {

    private Map<String, String> params = new HashMap<>(1);

    public static ParamsBuilder create() {
        return new ParamsBuilder();
    }

    public static Map<String, String> singleParam(String key, String value) {
        return create().param(key, value).build();
    }

    public ParamsBuilder param(String key, String value) {
        params.put(key, value);
        return this;
    }

    public Map<String, String> build() {
        return params;
    }
}
