package hk.com.quaroren.client.business.model;

import java.util.List;

/**
 * Response whose payload is a page of orders.
 */
public class ResponseOrderListData extends ResponseBaseModel {

    private List<Order> data;

    public List<Order> getData() {
        return data;
    }

    public void setData(List<Order> data) {
        this.data = data;
    }
}
