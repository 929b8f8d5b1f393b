package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Response whose payload is the list of hot search words.
 */
public class ResponseSearchHotKeyListData extends ResponseBaseModel {

    private List<String> data;

    public List<String> getData() {
        return data;
    }

    public void setData(List<String> data) {
        this.data = data;
    }
}
