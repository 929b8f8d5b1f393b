package hk.com.quaroren.client.business.model.mine;

import hk.com.quaroren.client.business.model.ResponseBaseModel;
import java.util.Map;

/**
 * Response whose payload is the map of user feature flags.
 */
public class ResponseUserFlagsData extends ResponseBaseModel {

    private Map<String, Object> data;

    public Map<String, Object> getData() {
        return data;
    }

    public void setData(Map<String, Object> data) {
        this.data = data;
    }
}
