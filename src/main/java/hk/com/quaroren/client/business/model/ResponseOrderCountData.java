/*
 * Wraps an OrderCountInfo in a ResponseBaseModel response. data is null until set, even though
 * OrderCountInfo itself defaults to zeros.
 */
package hk.com.quaroren.client.business.model;

/**
 * 订单数量信息
 * 
 */
public class ResponseOrderCountData extends ResponseBaseModel {

    private OrderCountInfo data = null;

    public ResponseOrderCountData() {

    }

    public OrderCountInfo getData() {
        return data;
    }

    public void setData(OrderCountInfo data) {
        this.data = data;
    }
}
