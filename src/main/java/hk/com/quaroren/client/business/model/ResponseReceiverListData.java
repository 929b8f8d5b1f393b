package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Response whose payload is the list of delivery addresses.
 */
public class ResponseReceiverListData extends ResponseBaseModel {

    private List<Receiver> data;

    public List<Receiver> getData() {
        return data;
    }

    public void setData(List<Receiver> data) {
        this.data = data;
    }
}
