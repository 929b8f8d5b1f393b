package hk.com.quaroren.client.business.model;

/**
 * Response whose payload is one order.
 */
public class ResponseOrderModel extends ResponseBaseModel {

    private Order data;

    public Order getData() {
        return data;
    }

    public void setData(Order data) {
        this.data = data;
    }
}
